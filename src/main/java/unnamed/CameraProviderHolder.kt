/*
 * Keeps the state a camera provider shares and the small pieces used to shut it down.
 * CameraProviderHolder holds the runtime, context, futures and the camera map and key set;
 * CameraRuntime owns a scheduler HandlerThread, a single-thread executor and the initState int.
 * The tests show ObjectWrapper(0, holder).onError(null) moving an initialized runtime (4) to 5,
 * shutting its executor, dropping the holder from the runtime's listeners, sharing the runtime's
 * shutdownFuture, clearing the map and keys and nulling cameraRuntime, and throwing
 * IllegalStateException while the runtime is initializing (2).
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.function.Predicate

class CameraProviderHolder {
    @JvmField val lock = Any()
    @JvmField var cameraRuntime: CameraRuntime? = null
    @JvmField var context: Context? = null
    @JvmField var initializeFuture: FutureResult? = null
    @JvmField var shutdownFuture: FutureResult? = null
    @JvmField val cameraMap = HashMap<Any?, Any?>()
    @JvmField val cameraKeys = HashSet<Any?>()

    fun configure(runtime: CameraRuntime?, context: Context?) {
        cameraRuntime = runtime
        this.context = context
    }
}

class RuntimeConfig {
    @JvmField val listeners: MutableList<Any?> = ArrayList()
}

class CameraRuntime(@JvmField val config: RuntimeConfig) {
    @JvmField val lock = Any()
    /**
     * Started at construction because a HandlerThread has no looper until it runs, and the Handler
     * below needs one.
     */
    @JvmField val schedulerThread = HandlerThread("CameraRuntime").apply { start() }
    @JvmField val schedulerHandler = Handler(schedulerThread.looper)
    // 1 uninitialized, 2 initializing, 3 initializing failed, 4 initialized, 5 shut down.
    @JvmField var initState = 1
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField var shutdownFuture: FutureResult = ImmediateFutures.EMPTY

    companion object {
        fun shutdownExecutor(executor: ExecutorService) = executor.shutdown()
    }
}

class DispatchRunnable(@JvmField val kind: Int, private val holder: CameraProviderHolder) : Runnable {
    override fun run() {
        // Only kind 21 acts, clearing the map under the holder's lock; any other kind does
        // nothing.
        if (kind == 21) synchronized(holder.lock) { holder.cameraMap.clear() }
    }
}

class LatchedRunnable(@JvmField val kind: Int, private val runnable: Runnable, private val latch: CountDownLatch) : Runnable {
    override fun run() {
        try {
            runnable.run()
        } finally {
            // Counting down in finally releases a waiter even when the runnable throws; the
            // exception still propagates.
            latch.countDown()
        }
    }
}

object Threads {
    fun isMainThread() = Looper.getMainLooper().thread === Thread.currentThread()
}

object Checks {
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}

class WrappedException(cause: Throwable) : RuntimeException(cause)

object CollectionOps {
    fun <T> removeMatching(list: MutableList<T>, predicate: Predicate<in T>, removeWhen: Boolean) {
        // Removes the elements whose test equals removeWhen: [holder, other] with a HolderFilter
        // on holder and true leaves [other].
        list.removeAll { predicate.test(it) == removeWhen }
    }
}

class HolderFilter(@JvmField val kind: Int, private val holder: CameraProviderHolder) : Predicate<Any?> {
    override fun test(t: Any?) = t === holder
}

object Ordinals {
    fun indexOf(state: Int) = state - 1
}

class FutureResult : CompletableFuture<Any?>()

object ImmediateFutures {
    @JvmField val EMPTY = FutureResult().apply { complete(null) }
}

object FutureAdapters {
    fun create(resolver: FutureResolver) = FutureResult().also { resolver.resolve(it) }
}

class FutureResolver(@JvmField val kind: Int, private val runtime: CameraRuntime) {
    fun resolve(future: FutureResult) {
        if (kind == 7) {
            // Only kind 7 quits the scheduler thread and completes the future; other kinds leave
            // it pending. quitSafely still handles messages already due.
            runtime.schedulerThread.quitSafely()
            future.complete(null)
        }
    }
}

class DeviceQuirkSet(private val quirks: List<Any>) {
    fun find(type: Class<*>) = quirks.firstOrNull { type.isInstance(it) }

    companion object {
        fun current() = DeviceQuirkSet(if (ExtraCroppingQuirk.load()) listOf(ExtraCroppingQuirk()) else emptyList())
    }
}

object ObjectFactories {
    fun create() = Any()
}
