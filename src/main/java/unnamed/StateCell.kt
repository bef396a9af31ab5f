/*
 * Tracks a module through PENDING, CREATING and CREATED with atomic updates; the test shows
 * ObjectWrapper(ModuleEntry()) moving its cell forward one step per call and throwing
 * NullPointerException when a step repeats.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

enum class ModuleState { PENDING, CREATING, CREATED }

class StateCell(@JvmField @Volatile var state: ModuleState) {
    fun compareAndSet(expect: ModuleState, update: ModuleState) = stateUpdater.compareAndSet(this, expect, update)

    companion object {
        // The updater needs a real volatile field named state, which @JvmField and @Volatile
        // provide.
        @JvmField val stateUpdater: AtomicReferenceFieldUpdater<StateCell, ModuleState> =
            AtomicReferenceFieldUpdater.newUpdater(StateCell::class.java, ModuleState::class.java, "state")
    }
}

object StateCells {
    fun create(initial: ModuleState) = StateCell(initial)
}

class ModuleEntry

// The caller's continuation.
interface Resumable

class CreationContinuation(@JvmField val owner: ObjectWrapper, @JvmField val completion: Resumable) : Resumable {
    @JvmField var label = 0
    @JvmField var result: Any? = null
}

object ResultChecks {
    fun throwOnFailure(result: Any?) {
        if (result is Throwable) throw result
    }
}
