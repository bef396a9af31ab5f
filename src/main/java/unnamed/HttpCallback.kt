/*
 * Adapts call callbacks to a ResponseHandler and splits text; the tests show ObjectWrapper(0,
 * handler) passing the response or the exception on and dropping the call.
 */
package unnamed

import java.io.IOException

interface HttpCallback {
    fun onCallFailure(call: HttpCall?, e: IOException?)

    fun onResponse(call: HttpCall?, response: HttpResponse?)
}

// Implemented by the library's caller.
interface ResponseHandler {
    fun handleResponse(response: HttpResponse?)

    fun handleFailure(e: IOException?)
}

class HttpCall

class HttpResponse

interface SplitStrategy {
    fun iterator(splitter: MultiRecord?, sequence: CharSequence?): Iterator<*>
}

// The pieces of the text between occurrences of the owner's target string, empty pieces kept.
class SplitIterator(owner: ObjectWrapper, splitter: MultiRecord?, sequence: CharSequence?, @JvmField val kind: Int) : Iterator<String> {
    /**
     * The owner's target must be a String, or construction throws ClassCastException.
     */
    private val separator = owner.target as String
    private val text = sequence ?: ""
    private var position = 0

    override fun hasNext() = position >= 0

    override fun next(): String {
        if (position < 0) throw NoSuchElementException()
        val end = text.indexOf(separator, position)
        val piece = text.substring(position, if (end < 0) text.length else end)
        // Splitting "a,b,,c" on a comma yields a, b, an empty piece and c; position -1 marks that
        // the last piece has been returned.
        position = if (end < 0) -1 else end + separator.length
        return piece
    }
}
