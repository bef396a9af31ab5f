/*
 * Checks ObjectWrapper's plain-JVM behaviours: record-to-map conversion, barcode value reads,
 * class header visiting, HTTP callback forwarding and text splitting, a software video decoder
 * factory, menu preparation, task failure and waiting, rope balancing and module state steps. Each
 * test constructs the wrapper with a kind number or a typed argument and asserts on the wrapped
 * target or on the answers it gives.
 */
package unnamed

import android.graphics.Point
import android.graphics.Rect
import androidx.appcompat.widget.Toolbar
import expo.modules.kotlin.records.Record
import java.io.IOException
import java.util.ArrayDeque
import java.util.Stack
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.webrtc.VideoCodecInfo

class ObjectWrapperTest {
    class Inner(val n: Int) : Record
    class Outer(val text: String, val number: Int, val inner: Inner) : Record

    @Test
    fun convertsRecordToNestedMap() {
        val converter = ObjectWrapper(RecordContext())
        val map = converter.convert(Outer("a", 2, Inner(3))) as Map<*, *>
        // Keys follow field declaration order, and the nested record becomes its own map.
        assertEquals(listOf("text", "number", "inner"), map.keys.toList())
        assertEquals(mapOf("text" to "a", "number" to 2, "inner" to mapOf("n" to 3)), map)
        assertNull(converter.convert(null))
        assertEquals(ReturnKind.MAP, converter.getReturnType())
    }

    @Test
    fun readsBarcodeValues() {
        // The null phone entry is skipped and the null url array is read as an empty list.
        val contact = ContactData(null, "Org", null, arrayOf(PhoneData("1", 2), null), null, null, null)
        val source: BarcodeValueSource = ObjectWrapper(
            0, BarcodeData(wifi = WifiData("net", "pw", 2), cornerPoints = arrayOf(Point(1, 5), Point(4, 2)), contactInfo = contact)
        )
        assertEquals(listOf("net", "pw"), source.getWifi()!!.let { listOf(it.ssid, it.password) })
        // Corners (1, 5) and (4, 2) give left 1, top 2, right 4, bottom 5.
        assertEquals(Rect(1, 2, 4, 5), source.getBoundingBox())
        val info = source.getContactInfo()!!
        assertEquals(listOf("1"), info.phones.map { it.number })
        assertEquals(emptyList<String>(), info.urls)

        val empty: BarcodeValueSource = ObjectWrapper(0, BarcodeData())
        val parts = listOf(empty.getDriverLicense(), empty.getUrl(), empty.getEmail(), empty.getGeoPoint(), empty.getWifi(), empty.getPhone(),
            empty.getCalendarEvent(), empty.getSms(), empty.getContactInfo(), empty.getBoundingBox())
        // An empty barcode yields null for every part, bounding box included.
        assertTrue(parts.all { it == null })
    }

    @Test
    fun readsClassHeader() {
        val reader = HeaderReader()
        val visitor: AnnotationArgVisitor = ObjectWrapper(0, reader)
        visitor.visit(SymbolName("version"), intArrayOf(1, 9, 0))
        visitor.visit(SymbolName("multifileClassName"), "A")
        visitor.visitArray(SymbolName("data"))!!.apply { visit("d1"); visit("d2"); visitEnd() }
        visitor.visitArray(SymbolName("strings"))!!.apply { visit("s"); visitEnd() }
        // Names other than data and strings get no collector.
        assertNull(visitor.visitArray(SymbolName("other")))
        // A version that is not an int array is ignored, so the earlier value stays.
        visitor.visit(SymbolName("version"), "2.0")
        assertArrayEquals(intArrayOf(1, 9, 0), reader.version)
        assertEquals("A", reader.multifileClassName)
        assertEquals(listOf("d1", "d2"), reader.data!!.toList())
        assertEquals(listOf("s"), reader.strings!!.toList())
    }

    @Test
    fun handsOnHttpResultAndSplitsText() {
        val got = ArrayList<Any?>()
        val callback: HttpCallback = ObjectWrapper(0, object : ResponseHandler {
            override fun handleResponse(response: HttpResponse?) { got.add(response) }
            override fun handleFailure(e: IOException?) { got.add(e) }
        })
        val response = HttpResponse()
        val failure = IOException()
        callback.onResponse(HttpCall(), response)
        callback.onCallFailure(HttpCall(), failure)
        // The response and the exception arrive in call order; the calls themselves are not passed
        // on.
        assertEquals(listOf(response, failure), got)

        val pieces = ObjectWrapper(0, ",").iterator(null, "a,b,,c").asSequence().toList()
        assertEquals(listOf("a", "b", "", "c"), pieces)
    }

    @Test
    fun decodesThroughSoftwareFactory() {
        val factory = ObjectWrapper(0, true)
        // VP8 is supported and decodes; H265 gets no decoder.
        assertTrue(factory.getSupportedCodecs().any { it.name == "VP8" })
        assertNotNull(factory.createDecoder(VideoCodecInfo("VP8")))
        val delegate = factory.getDelegateFactory()
        assertNull(factory.createDecoder(VideoCodecInfo("H265")))
        // Later calls return the same delegate factory instance.
        assertSame(delegate, factory.getDelegateFactory())
    }

    @Test
    fun preparesMenuProvidersUnlessOverflowShows() {
        val toolbar = Toolbar()
        var prepared = 0
        repeat(2) { toolbar.menuHost.menuProviders.add(MenuProviderEntry(object : MenuProvider { override fun prepareMenu() { prepared++ } })) }
        val callback: MenuCallback = ObjectWrapper(0, toolbar)
        callback.onMenuModeChange(MenuModel())
        // Each of the two providers is prepared once.
        assertEquals(2, prepared)
        toolbar.menuView.presenter.overflowShowing = true
        callback.onMenuModeChange(MenuModel())
        // With the overflow showing, a mode change prepares nothing.
        assertEquals(2, prepared)
    }

    @Test
    fun failsWaitsOnAndPassesTasks() {
        // Kind 21 wraps a new TaskImpl and kind 25 a CountDownLatch, which the task's end counts
        // down once the waiter is added as a listener.
        val failing = ObjectWrapper(21)
        val waiter = ObjectWrapper(25)
        (failing.target as TaskImpl<*>).addListener(waiter)
        failing.setException(IOException())
        assertEquals(0L, (waiter.target as CountDownLatch).count)
        // A second failure on the same task throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { failing.setException(IOException()) }

        // The list passes straight through as an already completed task's result.
        val listed = ObjectWrapper(ListResultClient(), 0, 0).then(listOf(1, 2)) as TaskImpl<*>
        assertTrue(listed.completed)
        assertEquals(listOf(1, 2), listed.result)
        val ignoring = CountDownLatch(1)
        listed.addListener(ObjectWrapper(2, ignoring))
        // A kind 2 listener leaves its latch untouched after success.
        assertEquals(1L, ignoring.count)
        val late = ObjectWrapper(25)
        listed.addListener(late)
        // A listener added after completion is dispatched at once.
        assertEquals(0L, (late.target as CountDownLatch).count)
    }

    /**
     * Lists a rope's leaves from left to right.
     */
    private fun flatten(node: ByteSequence): List<ByteSequence> =
        if (node is ConcatenatedBytes) flatten(node.left) + flatten(node.right) else listOf(node)

    private fun flatten(node: ByteChunk): List<ByteChunk> =
        if (node is ConcatenatedChunk) flatten(node.left) + flatten(node.right) else listOf(node)

    @Suppress("UNCHECKED_CAST")
    @Test
    fun balancesRopes() {
        val leaves = List(8) { LeafBytes(byteArrayOf(it.toByte())) }
        val bytes = ObjectWrapper(15)
        // Folding builds a left-leaning chain of depth 7 and length 8, below the 21 that depth 7
        // needs, so the input is unbalanced.
        bytes.balanceBytes(leaves.drop(1).fold<ByteSequence, ByteSequence>(leaves[0]) { left, leaf -> ConcatenatedBytes(left, leaf) })
        val stack = bytes.target as Stack<ByteSequence>
        // The pieces keep leaf order, cover all 8 bytes and are each balanced.
        assertEquals(leaves, stack.flatMap { flatten(it) })
        assertEquals(8, stack.sumOf { it.size() })
        assertTrue(stack.all { it.isBalanced() })

        val chunkLeaves = List(8) { LeafChunk(byteArrayOf(it.toByte())) }
        val chunks = ObjectWrapper(28)
        chunks.balanceChunks(chunkLeaves.drop(1).fold<ByteChunk, ByteChunk>(chunkLeaves[0]) { left, leaf -> ConcatenatedChunk(left, leaf) })
        // The deque is reversed before the check, so its pieces sit in reverse leaf order.
        val deque = (chunks.target as ArrayDeque<ByteChunk>).reversed()
        assertEquals(chunkLeaves, deque.flatMap { flatten(it) })
        assertEquals(8, deque.sumOf { it.length() })
        assertTrue(deque.all { it.isBalanced() })

        val stranger = object : ByteSequence() {
            override fun size() = 1
            override fun isBalanced() = false
        }
        // A ByteSequence that is neither a leaf nor a concatenation is refused.
        val refused = assertThrows(IllegalArgumentException::class.java) { ObjectWrapper(15).balanceBytes(stranger) }
        assertTrue(refused.message!!.startsWith("Has a new type of ByteString been created? Found "))
    }

    @Test
    fun movesModuleThroughStates() {
        val module = ObjectWrapper(ModuleEntry())
        val cell = module.target as StateCell
        val caller = object : Resumable {}
        assertEquals(ModuleState.PENDING, cell.state)
        // Each step moves the cell one state forward; repeating it throws NullPointerException.
        module.markCreating(caller)
        assertEquals(ModuleState.CREATING, cell.state)
        assertThrows(NullPointerException::class.java) { module.markCreating(caller) }
        module.markCreated()
        assertEquals(ModuleState.CREATED, cell.state)
        assertThrows(NullPointerException::class.java) { module.markCreated() }
    }
}
