/*
 * Implements a small task: TaskImpl records one outcome under its lock, queues listeners added
 * before it ends and dispatches each once afterwards, outside the lock; listeners added later run
 * at once on the caller's thread. TaskSource ties a task to a cancellation token so that canceling
 * the token cancels the task.
 */
package unnamed

interface SuccessListener<T> {
    fun onSuccess(result: T)
}

interface FailureListener {
    fun onFailure(e: Exception?)
}

interface CancelListener {
    fun onCanceled()
}

interface TaskContinuation<A, B> {
    fun then(output: A): PendingTask<B>
}

interface ServiceCall<A, B> {
    fun accept(client: A, completion: B)
}

interface ErrorCallback {
    fun onError(error: Throwable?)
}

abstract class PendingTask<T> {
    // A listener implements any of SuccessListener, FailureListener and CancelListener.
    abstract fun addListener(listener: Any)
}

class TaskImpl<T> : PendingTask<T>() {
    @JvmField val lock: Any = Any()
    @JvmField var completed = false
    @JvmField var canceled = false
    @JvmField var failure: Exception? = null
    @JvmField var result: T? = null
    private val listeners = ArrayList<Any>()

    override fun addListener(listener: Any) {
        synchronized(lock) {
            if (!completed) {
                listeners.add(listener)
                return
            }
        }
        dispatchTo(listener)
    }

    fun setResult(value: T?) = complete { result = value }

    // Canceling a task that has already ended does nothing.
    fun cancel() = complete { canceled = true }

    private fun complete(outcome: () -> Unit) {
        synchronized(lock) {
            // Only the first outcome counts; later calls return without dispatching.
            if (completed) return
            completed = true
            outcome()
            (lock as Object).notifyAll()
        }
        dispatchCompletion()
    }

    fun dispatchCompletion() {
        // Copying and clearing under the lock keeps a second call from dispatching a listener
        // twice.
        val pending = synchronized(lock) { ArrayList(listeners).also { listeners.clear() } }
        pending.forEach { dispatchTo(it) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun dispatchTo(listener: Any) {
        when {
            // Cancellation is checked before failure, and a listener gets only the call for an
            // interface it implements, or none.
            canceled -> (listener as? CancelListener)?.onCanceled()
            failure != null -> (listener as? FailureListener)?.onFailure(failure)
            else -> (listener as? SuccessListener<T?>)?.onSuccess(result)
        }
    }
}

object TaskResults {
    fun <T> failed(e: Exception): PendingTask<T> = TaskImpl<T>().also { ObjectWrapper(21, it).setException(e) }

    fun <T> succeeded(value: T?): PendingTask<T> = TaskImpl<T>().also { it.setResult(value) }
}

object StateErrors {
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}

class ListResultClient

class CancellationSource {
    /**
     * A task used only as a signal: cancel ends it and its CancelListeners hear of it.
     */
    @JvmField val token = TaskImpl<Any?>()

    fun cancel() = token.cancel()
}

class TaskSource<T>(token: PendingTask<*>) {
    @JvmField val task = TaskImpl<T>()

    init {
        // If the token was already canceled, addListener dispatches at once, so the task starts
        // out canceled.
        token.addListener(object : CancelListener {
            override fun onCanceled() = task.cancel()
        })
    }
}
