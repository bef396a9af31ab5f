/*
 * Models byte ropes in two parallel shapes: leaves wrap arrays, and concatenation nodes cache
 * their total length and depth, leaves counting as depth 0. A node is balanced when its length
 * reaches the table's minimum for its depth. The tests show ObjectWrapper(15).balanceBytes and
 * ObjectWrapper(28).balanceChunks splitting a left-leaning rope into balanced pieces that keep
 * leaf order.
 */
package unnamed

abstract class ByteSequence {
    abstract fun size(): Int

    abstract fun isBalanced(): Boolean
}

class LeafBytes(@JvmField val bytes: ByteArray) : ByteSequence() {
    override fun size() = bytes.size

    override fun isBalanced() = true
}

class ConcatenatedBytes(@JvmField val left: ByteSequence, @JvmField val right: ByteSequence) : ByteSequence() {
    @JvmField val totalLength = left.size() + right.size()
    /**
     * Two leaves give depth 1; that node joined with another leaf gives depth 2.
     */
    @JvmField val depth: Int = 1 + maxOf((left as? ConcatenatedBytes)?.depth ?: 0, (right as? ConcatenatedBytes)?.depth ?: 0)

    override fun size() = totalLength

    override fun isBalanced() = totalLength >= minLengthByDepth[depth]

    /**
     * takeWhile stops once the sum overflows Int and turns negative, and Int.MAX_VALUE closes the
     * table.
     */
    companion object {
        // The least length of a balanced rope of each depth: 1, 1, 2, 3, 5, 8, ..., closed by Int.MAX_VALUE.
        @JvmField val minLengthByDepth: IntArray = generateSequence(Pair(1, 1)) { (a, b) -> Pair(b, a + b) }
            .map { it.first }.takeWhile { it > 0 }.plus(Int.MAX_VALUE).toList().toIntArray()
    }
}

abstract class ByteChunk {
    abstract fun length(): Int

    abstract fun isBalanced(): Boolean
}

class LeafChunk(@JvmField val bytes: ByteArray) : ByteChunk() {
    override fun length() = bytes.size

    override fun isBalanced() = true
}

class ConcatenatedChunk(@JvmField val left: ByteChunk, @JvmField val right: ByteChunk) : ByteChunk() {
    @JvmField val totalLength = left.length() + right.length()
    private val depth: Int = 1 + maxOf((left as? ConcatenatedChunk)?.depth ?: 0, (right as? ConcatenatedChunk)?.depth ?: 0)

    override fun length() = totalLength

    override fun isBalanced() = totalLength >= minLengthAt(depth)

    companion object {
        @JvmField val minLengthByDepth = ConcatenatedBytes.minLengthByDepth

        // Past the table's end a node counts as balanced only at length Int.MAX_VALUE.
        fun minLengthAt(depth: Int) = if (depth < minLengthByDepth.size) minLengthByDepth[depth] else Int.MAX_VALUE
    }
}

object ArgumentErrors {
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)
}
