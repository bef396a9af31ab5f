/*
 * Supports launching the code scanner: BarcodeScannerClient carries the context and the
 * ScanOptionsParcel, while its companion holds a lock, an install flag and the pending scan, all
 * shared by every client. MultiListener reports a task's end through logEvent, OptionalModules
 * asks Google Play services for an unavailable module by broadcast, and ScanOptionsParcel carries
 * the supported-format int across a binder call. The tests show an unavailable module failing the
 * scan with code 200 and only one broadcast across repeated scans.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.atomic.AtomicReference

class BarcodeScannerClient(@JvmField val context: Context, @JvmField val options: ScanOptionsParcel) {
    fun logEvent(startRealtime: Long, startWallTime: Long, code: Int) {
        // The duration is elapsedRealtime now minus startRealtime: started at 1000 and logged at
        // 1250, it reads after 250 ms; the wall time is printed as given.
        Log.i("BarcodeScannerClient", "scan ended with code $code after ${SystemClock.elapsedRealtime() - startRealtime} ms, started at $startWallTime")
    }

    companion object {
        @JvmField val lock = Any()
        @JvmField var installRequested = false
        // Holds a Pair of the pending scan's TaskSource and its CancellationSource.
        @JvmField val pendingScan = AtomicReference<Any?>()
    }
}

class ModuleAvailability(@JvmField val available: Boolean)

class ScannerException(message: String, @JvmField val code: Int) : Exception(message)

object ArrayChecks {
    /**
     * Only the first count slots are checked; the exception names the first null index.
     */
    fun checkElementsNotNull(count: Int, array: Array<Any?>) {
        for (i in 0 until count) {
            if (array[i] == null) throw NullPointerException("at index $i")
        }
    }
}

class ArrayBackedList(override val size: Int, private val array: Array<Any?>) : AbstractList<Any?>() {
    override fun get(index: Int): Any? {
        if (index >= size) throw IndexOutOfBoundsException("$index")
        return array[index]
    }
}

object OptionalModules {
    fun requestInstall(context: Context, features: List<*>) {
        context.sendBroadcast(
            Intent("com.google.android.gms.vision.DEPENDENCY")
                .setPackage("com.google.android.gms")
                .putExtra("com.google.android.gms.vision.DEPENDENCIES", features.joinToString(","))
                .putExtra("requester_app_package", context.packageName)
        )
    }
}

class MultiListener(@JvmField val kind: Int) : SuccessListener<Any?>, FailureListener, CancelListener {
    @JvmField var owner: BarcodeScannerClient? = null
    @JvmField var startRealtime = 0L
    @JvmField var startWallTime = 0L

    override fun onSuccess(result: Any?) = log(0)

    /**
     * Exceptions other than ScannerException, a null one included, are logged as 13; cancellation
     * logs 201 and success 0.
     */
    override fun onFailure(e: Exception?) = log(if (e is ScannerException) e.code else 13)

    override fun onCanceled() = log(201)

    private fun log(code: Int) = owner!!.logEvent(startRealtime, startWallTime, code)
}

class ScanOptionsParcel(@JvmField val supportedFormats: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(supportedFormats)

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ScanOptionsParcel> {
            override fun createFromParcel(source: Parcel) = ScanOptionsParcel(source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<ScanOptionsParcel>(size)
        }
    }
}
