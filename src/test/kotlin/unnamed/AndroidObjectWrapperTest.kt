/*
 * Checks ObjectWrapper against Android classes under Robolectric: RecyclerView child bounds and
 * removal, stream configuration reads, the scanner flow with its module check, scan start,
 * pending-scan cancel and binder call, camera provider shutdown, and quirk choice by manufacturer.
 * Each test builds real framework objects, wraps them with a kind number, and asserts on their
 * state afterwards, with shadows supplying the package manager, broadcasts, started activities and
 * logs.
 */
package unnamed

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.ImageFormat
import android.util.Size
import android.view.View
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import androidx.recyclerview.widget.RecyclerView
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity
import com.google.mlkit.vision.codescanner.internal.ScannerServiceStandIn
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.StreamConfigurationMapBuilder

@RunWith(RobolectricTestRunner::class)
class AndroidObjectWrapperTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun boundsAndRemovesListChildren() {
        val list = RecyclerView(context)
        list.setPadding(0, 10, 0, 16)
        val children = List(3) { View(context).also { list.addView(it) } }
        // The first child gets decor insets of 8 and margins of 4 above and below.
        children[0].layoutParams = ItemLayoutParams(100, 100).apply { decorInsets.set(0, 8, 0, 8); setMargins(0, 4, 0, 4) }
        list.layout(0, 0, 100, 500)
        children[0].layout(0, 100, 100, 200)
        val bounds: ChildBoundsCallback = ObjectWrapper(0, ItemLayoutManager(list))
        val child = bounds.getChildAt(0)!!
        // Start is 100 - 8 - 4 = 88, end is 200 + 8 + 4 = 212, and the parent runs from the top
        // padding 10 to 500 - 16 = 484.
        assertEquals(listOf(88, 212, 10, 484), listOf(bounds.getChildStart(child), bounds.getChildEnd(child), bounds.getParentStart(), bounds.getParentEnd()))

        // Removing index 1 drops the middle child and keeps the others in order.
        ObjectWrapper(0, list).removeViewAt(1)
        assertEquals(listOf(children[0], children[2]), List(list.childCount) { list.getChildAt(it) })
    }

    @Test
    fun readsStreamConfiguration() {
        val sizes = arrayOf(Size(640, 480), Size(320, 240))
        val builder = StreamConfigurationMapBuilder.newBuilder()
        sizes.forEach { builder.addOutputSize(ImageFormat.YUV_420_888, it) }
        val configured = ObjectWrapper(0, builder.build())
        assertEquals(sizes.toSet(), configured.getOutputSizes(ImageFormat.YUV_420_888)!!.toSet())
        assertTrue(configured.getOutputFormats()!!.contains(ImageFormat.YUV_420_888))

        // A wrapper over a null map answers null lists and a zero frame duration instead of
        // throwing.
        val missing = ObjectWrapper(0, null)
        assertNull(missing.getOutputSizes(ImageFormat.YUV_420_888))
        assertEquals(0L, missing.getOutputMinFrameDuration(ImageFormat.YUV_420_888, sizes[0]))
        assertNull(missing.getOutputFormats())
    }

    /**
     * Runs one scan through kind 26 with the module reported available or not and returns its
     * task; the options carry 256 as supportedFormats.
     */
    private fun scan(available: Boolean) =
        ObjectWrapper(26, BarcodeScannerClient(context, ScanOptionsParcel(256))).then(ModuleAvailability(available)) as TaskImpl<*>

    @Test
    fun requestsModuleOnceWhenScannerIsMissing() {
        // The flag is static and shared across tests, so it is reset before broadcasts are
        // counted.
        BarcodeScannerClient.installRequested = false
        val task = scan(false)
        assertEquals(200, (task.failure as ScannerException).code)
        scan(true)
        // Two scans send one broadcast, asking for barcode_ui.
        assertEquals(1, shadowOf(context).broadcastIntents.size)
        assertEquals("barcode_ui", shadowOf(context).broadcastIntents[0].getStringExtra("com.google.android.gms.vision.DEPENDENCIES"))
    }

    @Test
    fun startsScanAndCancelsThePendingOne() {
        val probe = Intent().setPackage("com.google.android.gms").setAction("com.google.android.gms.mlkit.ACTION_SCAN_BARCODE")
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.google.android.gms"; name = "Scanner" } }
        // Registering an activity for the scan intent lets the scan go ahead and start the
        // delegate activity.
        shadowOf(context.packageManager).addResolveInfoForIntent(probe, info)
        val first = scan(true)
        assertFalse(first.completed)
        val started = shadowOf(context).nextStartedActivity
        assertEquals(GmsBarcodeScanningDelegateActivity::class.java.name, started.component!!.className)
        assertEquals(256, started.getIntExtra("extra_supported_formats", 0))

        val second = scan(true)
        // A second scan cancels the first and starts its own; the cancel shows in the log as code
        // 201 through MultiListener.
        assertTrue(first.canceled)
        assertFalse(second.completed)
        assertTrue(ShadowLog.getLogsForTag("BarcodeScannerClient").any { it.msg.contains("code 201") })
    }

    @Test
    fun sendsOptionsToScannerService() {
        val service = ScannerClientImpl(ScannerServiceStandIn())
        val answered = TaskSource<Any?>(CancellationSource().token)
        // With options the service's answer completes the task; with null options the task fails
        // with code 13.
        ObjectWrapper(ScannerApiClient(), ScanOptionsParcel(256)).accept(service, answered)
        assertTrue(answered.task.completed)
        assertNull(answered.task.failure)

        val refused = TaskSource<Any?>(CancellationSource().token)
        ObjectWrapper(ScannerApiClient(), null).accept(service, refused)
        assertEquals(13, (refused.task.failure as ScannerException).code)
    }

    @Test
    fun shutsCameraProviderDown() {
        val holder = CameraProviderHolder()
        val runtime = CameraRuntime(RuntimeConfig()).apply { initState = 4 }
        val other = Any()
        // Only the holder is removed from the listeners; other keeps its place.
        runtime.config.listeners.addAll(listOf(holder, other))
        holder.configure(runtime, context)
        holder.cameraMap["camera"] = Any()
        holder.cameraKeys += "camera"
        ObjectWrapper(0, holder).onError(null)
        assertEquals(5, runtime.initState)
        assertTrue(runtime.executor.isShutdown)
        assertEquals(listOf(other), runtime.config.listeners)
        assertSame(runtime.shutdownFuture, holder.shutdownFuture)
        // Waits up to five seconds for shutdown to finish before checking the cleared state.
        holder.shutdownFuture!!.get(5, TimeUnit.SECONDS)
        assertTrue(holder.cameraMap.isEmpty() && holder.cameraKeys.isEmpty())
        assertNull(holder.cameraRuntime)

        val initializing = CameraProviderHolder()
        initializing.configure(CameraRuntime(RuntimeConfig()).apply { initState = 2 }, context)
        // A runtime still initializing (2) cannot be shut down this way.
        assertThrows(IllegalStateException::class.java) { ObjectWrapper(0, initializing).onError(null) }
    }

    @Test
    fun picksDeviceQuirkByManufacturer() {
        // The first manufacturer yields an ExtraCroppingQuirk from kind 4; the second yields null.
        ShadowBuild.setManufacturer("Samsung")
        assertTrue(ObjectWrapper(4).target is ExtraCroppingQuirk)
        ShadowBuild.setManufacturer("Google")
        assertNull(ObjectWrapper(4).target)
    }
}
