/*
 * Talks to the scanner service over a binder: ScannerClientImpl wraps the IBinder in a proxy,
 * BinderProxyBase sends a parcel and rethrows any exception the reply carries, and
 * TaskBinderCallback turns the service's answer into the task's outcome. The test shows valid
 * options completing the task and null options failing it with code 13.
 */
package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

class ScannerApiClient

class ScannerClientImpl(private val service: IBinder) {
    fun getService(): BinderProxyBase = ScannerServiceProxy(service)
}

open class BinderProxyBase(private val remote: IBinder, @JvmField val descriptor: String) {
    fun transact(data: Parcel, code: Int) {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            // Both parcels are recycled even on failure, so callers must not touch data after the
            // call.
            data.recycle()
            reply.recycle()
        }
    }
}

class ScannerServiceProxy(remote: IBinder) : BinderProxyBase(remote, DESCRIPTOR) {
    companion object {
        const val DESCRIPTOR = "com.google.mlkit.vision.codescanner.internal.IScannerService"
    }
}

// The service answers with one int, the status: 0 completes the task, any other fails it.
class TaskBinderCallback(private val source: TaskSource<*>?, @JvmField val kind: Int) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val status = data.readInt()
        val task = source!!.task
        if (status == 0) task.setResult(null) else ObjectWrapper(21, task).setException(ScannerException("Scanner service status $status", status))
        return true
    }
}

object ParcelWriter {
    fun writeParcelable(parcel: Parcel, value: Parcelable?) = parcel.writeTypedObject(value, 0)
}
