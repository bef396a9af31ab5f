/*
 * Passes a warning and an optional throwable to Android's log under the given tag.
 */
package unnamed

import android.util.Log

object CameraLog {
    fun warn(tag: String, message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }
}
