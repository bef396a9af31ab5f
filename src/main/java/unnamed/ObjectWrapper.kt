/*
 * Wraps one object in target and exposes it through many callback and adapter interfaces. The kind
 * value, fixed at construction, decides what type target holds, and most methods cast target to
 * the type they expect, so each method only works for matching kinds. Barcode getters copy fields
 * from a BarcodeData into value records, layout methods measure children against an
 * ItemLayoutManager, and latch callbacks release a CountDownLatch. then() drives a scan: it checks
 * module availability, then either requests an install or launches the scanning activity, and
 * returns a task. The balance methods build ropes on a stack or deque target, and markCreating()
 * then markCreated() move a shared state cell from PENDING through CREATING to CREATED in that
 * order.
 */
package unnamed

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.util.Pair
import android.util.Size
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import androidx.recyclerview.widget.RecyclerView
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity
import expo.modules.kotlin.records.Record
import java.io.IOException
import java.util.ArrayDeque
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.Stack
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoDecoder
import org.webrtc.VideoDecoderFactory

// Multi-purpose adapter; [kind] selects what [target] holds and which callbacks are meaningful.
class ObjectWrapper : ValueConverter<Any?>, BarcodeValueSource, ChildBoundsCallback, AnnotationArgVisitor,
    HttpCallback, VideoDecoderFactory, SplitStrategy, MenuCallback, ErrorCallback, SuccessListener<Any?>,
    FailureListener, CancelListener, TaskContinuation<Any?, Any?>, ServiceCall<Any?, Any?> {
    /**
     * Fixed at construction; it selects the branch taken in then(), initDefaultTarget() and
     * onSuccess(), and decides which casts of target can succeed.
     */
    @JvmField
    val kind: Int
    /**
     * Shared by every method; a cast to the wrong type throws, and the casts to non-null types
     * throw on null as well.
     */
    @JvmField
    var target: Any? = null

    /**
     * Stores target as given, with no check that it matches kind.
     */
    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Lets initDefaultTarget() pick a fresh object for this kind.
     */
    constructor(kind: Int) {
        this.kind = kind
        initDefaultTarget()
    }

    /**
     * The flag is never read; target stays null, which getDelegateFactory() later fills lazily.
     */
    constructor(kind: Int, isEmptyConstructor: Boolean) {
        this.kind = kind
    }

    /**
     * Only options is kept, as the parcelable that accept() writes; client is not stored.
     */
    constructor(client: ScannerApiClient?, options: ScanOptionsParcel?) {
        kind = 24
        target = options
    }

    /**
     * Keeps client as target; the two ints are ignored.
     */
    constructor(client: ListResultClient?, first: Int, second: Int) {
        kind = 27
        target = client
    }

    /**
     * Starts the cell at PENDING, the only state markCreating() accepts; entry itself is not kept.
     */
    constructor(entry: ModuleEntry) {
        kind = 16
        target = StateCells.create(ModuleState.PENDING)
    }

    /**
     * The context is what convert() passes to RecordConversion.toMap.
     */
    constructor(context: RecordContext) {
        kind = 0
        target = context
    }

    /**
     * Copies the nine license fields into a LicenseValue in a fixed order; a barcode with no
     * license yields null.
     */
    override fun getDriverLicense(): LicenseValue? {
        val barcodeValue = (target as BarcodeData).driverLicense

        return if (barcodeValue != null) {
            LicenseValue(
                barcodeValue.documentType,
                barcodeValue.firstName,
                barcodeValue.middleName,
                barcodeValue.lastName,
                barcodeValue.gender,
                barcodeValue.addressStreet,
                barcodeValue.addressCity,
                barcodeValue.addressState,
                barcodeValue.addressZip
            )
        } else {
            null
        }
    }

    /**
     * For kind 26, output must be a ModuleAvailability and the result is the scan task; any other
     * kind treats output as a list and returns it in an already succeeded task.
     */
    override fun then(output: Any?): PendingTask<Any?> {
        if (this.kind == 26) {
            val client = target as BarcodeScannerClient

            val optionalModuleIsAvailable = (output as ModuleAvailability).available

            var closestMLKitBarcodeScannerViewIsAvailable = false
            // The activity lookup only runs when the optional module reports available, so an
            // unavailable module always takes the install branch below.
            if (optionalModuleIsAvailable) {
                val packageManager: PackageManager = client.context.applicationContext.packageManager
                // resolveActivity returns null when no activity in that package handles the scan
                // action, which leaves the flag false.
                closestMLKitBarcodeScannerViewIsAvailable = Intent()
                    .setPackage("com.google.android.gms")
                    .setAction("com.google.android.gms.mlkit.ACTION_SCAN_BARCODE")
                    .resolveActivity(packageManager) != null
            }

            // The shared lock serialises the install request and the swap of pendingScan across
            // clients, so two concurrent calls cannot both keep a pending pair.
            val task: PendingTask<Any?> = synchronized(BarcodeScannerClient.lock) {
                val activityStartRealtime = SystemClock.elapsedRealtime()
                val activityStartTimeMillis = System.currentTimeMillis()

                if (!closestMLKitBarcodeScannerViewIsAvailable) {
                    // installRequested is static and is not reset here, so the install request is
                    // sent at most once per process even if scans keep failing.
                    if (!BarcodeScannerClient.installRequested) {
                        val features = arrayOf<Any?>("barcode_ui")
                        ArrayChecks.checkElementsNotNull(1, features)
                        OptionalModules.requestInstall(client.context, ArrayBackedList(1, features))

                        BarcodeScannerClient.installRequested = true
                    }

                    // The event is logged with code 200, the same code carried by the returned
                    // ScannerException.
                    client.logEvent(activityStartRealtime, activityStartTimeMillis, 200)

                    TaskResults.failed<Any?>(
                        ScannerException("Waiting for the Barcode UI module to be downloaded.", 200)
                    )
                } else {
                    val pendingScan = BarcodeScannerClient.pendingScan
                    // getAndSet(null) takes the earlier pending scan out of the shared slot, so
                    // only this call cancels it.
                    val oldScannerInfo = pendingScan.getAndSet(null) as Pair<*, *>?

                    if (oldScannerInfo != null) {
                        (oldScannerInfo.second as CancellationSource).cancel()
                    }

                    // A fresh source for each scan, so cancelling the previous scan leaves this
                    // one untouched.
                    val cancellationSource = CancellationSource()

                    // The task source is bound to the cancellation token, so cancelling
                    // cancellationSource later also cancels this scan's task.
                    val newBarcodeScannerTaskCompletionSource = TaskSource<Any?>(cancellationSource.token)
                    // Stored before startActivity, so the pair is already in place when the
                    // activity runs, and the next then() call finds it and cancels it.
                    pendingScan.set(
                        Pair(
                            newBarcodeScannerTaskCompletionSource,
                            cancellationSource
                        )
                    )

                    // The delegate activity receives the configured formats, with manual input and
                    // auto-zoom turned off.
                    val intent = Intent(client.context, GmsBarcodeScanningDelegateActivity::class.java)
                    intent.putExtra(
                        "extra_supported_formats",
                        client.options.supportedFormats
                    )
                    intent.putExtra("extra_allow_manual_input", false)
                    intent.putExtra("extra_enable_auto_zoom", false)
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // non-Activity context, which client.context may be.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    client.context.startActivity(intent)

                    val scanTask = newBarcodeScannerTaskCompletionSource.task
                    // The listener carries the client and both start times taken before the
                    // launch.
                    val completionListener = MultiListener(0)
                    completionListener.owner = client
                    completionListener.startRealtime = activityStartRealtime
                    completionListener.startWallTime = activityStartTimeMillis
                    scanTask.addListener(completionListener)
                    // The returned task is the one bound to cancellationSource, so a later scan
                    // cancels it.
                    scanTask
                }
            }
            return task
        } else {
            val resultClient = target as ListResultClient
            // A null list is passed through, giving a succeeded task with a null result.
            val items = output as List<*>?

            return TaskResults.succeeded<Any?>(items)
        }
    }

    /**
     * Kinds not listed get whatever ObjectFactories.create() returns.
     */
    private fun initDefaultTarget() {
        when (this.kind) {
            // Kinds 15 and 28 start with the empty stack and deque that balanceBytes() and
            // balanceChunks() build on.
            15 -> target = Stack<ByteSequence>()
            // A count of one means the first of onSuccess, onFailure or onCanceled releases all
            // waiters, and later countDown calls have no effect.
            25 -> target = CountDownLatch(1)
            // Access order true makes iteration run from the least recently accessed entry to the
            // most recently accessed one.
            3 -> target = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            // The cast is nullable, so target is null when the device has no such quirk.
            4 -> target = DeviceQuirkSet.current().find(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
            21 -> target = TaskImpl<Any?>()
            28 -> target = ArrayDeque<ByteChunk>()
            else -> target = ObjectFactories.create()
        }
    }

    /**
     * Measurements are vertical: the parent's usable range starts below its top padding and ends
     * at layoutHeight minus bottom padding.
     */
    override fun getParentStart(): Int = (target as ItemLayoutManager).getPaddingTop()

    /**
     * Synchronized so that concurrent first calls create a single SoftwareVideoDecoderFactory;
     * later calls return that same instance.
     */
    @Synchronized
    fun getDelegateFactory(): VideoDecoderFactory {
        if (target == null) {
            target = SoftwareVideoDecoderFactory()
        }
        return target as SoftwareVideoDecoderFactory
    }

    /**
     * Both VideoDecoderFactory methods go through the lazily created software factory.
     */
    override fun createDecoder(info: VideoCodecInfo?): VideoDecoder? {
        return getDelegateFactory().createDecoder(info)
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        return getDelegateFactory().supportedCodecs
    }

    /**
     * A null map gives null sizes here and 0 from getOutputMinFrameDuration, instead of throwing.
     */
    fun getOutputSizes(format: Int): Array<Size>? {
        val map = target as StreamConfigurationMap?
        if (map != null) {
            return map.getOutputSizes(format)
        }
        return null
    }

    fun getOutputMinFrameDuration(format: Int, size: Size): Long {
        val map = target as StreamConfigurationMap?
        if (map != null) {
            return map.getOutputMinFrameDuration(format, size)
        }
        return 0L
    }

    /**
     * NullPointerException and IllegalArgumentException from the platform map are logged and
     * treated as no formats, so callers get null rather than an exception.
     */
    fun getOutputFormats(): Array<Int?>? {
        var integers: Array<Int?>? = null
        var formats: IntArray?
        try {
            val map = target as StreamConfigurationMap?
            formats = map?.outputFormats
        } catch (e: NullPointerException) {
            CameraLog.warn("StreamConfigurationMapCompatBaseImpl", "Failed to get output formats from StreamConfigurationMap", e)
            formats = null
        } catch (e: IllegalArgumentException) {
            CameraLog.warn("StreamConfigurationMapCompatBaseImpl", "Failed to get output formats from StreamConfigurationMap", e)
            formats = null
        }
        // Each int is boxed into an array of the same length; a null map or a caught failure
        // leaves the result null.
        if (formats != null) {
            integers = arrayOfNulls(formats.size)
            for (i in formats.indices) {
                integers[i] = formats[i]
            }
        }
        return integers
    }

    override fun getFormat(): Int {
        return (target as BarcodeData).format
    }

    override fun getRawBytes(): ByteArray? {
        return (target as BarcodeData).rawBytes
    }

    /**
     * A child's extent includes its decoration insets and margins: with top 100, inset 4 and top
     * margin 8, the start is 88.
     */
    override fun getChildStart(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.top - layoutParams.decorInsets.top - layoutParams.topMargin
    }

    override fun getChildEnd(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        // Mirrors getChildStart on the bottom edge: bottom 300, inset 2 and margin 6 give 308.
        return view.bottom + layoutParams.decorInsets.bottom + layoutParams.bottomMargin
    }

    override fun getParentEnd(): Int {
        val manager = target as ItemLayoutManager
        return manager.layoutHeight - manager.getPaddingBottom()
    }

    override fun getChildAt(child: Int): View? {
        return (target as ItemLayoutManager).getChildAt(child)
    }

    override fun getReturnType(): ReturnKind {
        return ReturnKind.MAP
    }

    /**
     * Failure, success and cancellation all count the latch down, so a thread waiting on it is
     * released whatever the outcome.
     */
    override fun onFailure(e: Exception?) {
        (target as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        // Kind 2 ignores success and leaves any latch untouched.
        when (this.kind) {
            2 -> {
            }
            else -> (target as CountDownLatch).countDown()
        }
    }

    /**
     * Class literals, enums, nested annotations and the end event are ignored; only plain values
     * and certain arrays are recorded.
     */
    override fun visitClassLiteral(name: SymbolName?, value: ClassLiteral?) {
    }

    /**
     * The providers are not asked to prepare again while the overflow menu is showing.
     */
    override fun onMenuModeChange(menu: MenuModel?) {
        val toolbar = target as Toolbar
        val presenter = toolbar.menuView.presenter
        if (presenter != null && presenter.isOverflowShowing()) {
            return
        }

        // Iterating a CopyOnWriteArrayList walks a snapshot, so providers added or removed during
        // prepareMenu do not disturb the loop.
        for (entry in toolbar.menuHost.menuProviders as CopyOnWriteArrayList<MenuProviderEntry>) {
            entry.provider.prepareMenu()
        }
    }

    /**
     * Returning false leaves the selection unhandled here.
     */
    override fun onMenuItemSelected(menu: MenuModel?, item: MenuItem?): Boolean {
        return false
    }

    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Both HTTP outcomes are forwarded to the ResponseHandler; the call object is not used.
     */
    override fun onCallFailure(call: HttpCall?, e: IOException?) {
        (target as ResponseHandler).handleFailure(e)
    }

    override fun onResponse(call: HttpCall?, response: HttpResponse?) {
        (target as ResponseHandler).handleResponse(response)
    }

    override fun getDisplayValue(): String? {
        return (target as BarcodeData).displayValue
    }

    override fun getRawValue(): String? {
        return (target as BarcodeData).rawValue
    }

    override fun getValueType(): Int {
        return (target as BarcodeData).valueType
    }

    /**
     * The iterator is handed this wrapper, the splitter and the text, starting at offset 0.
     */
    override fun iterator(splitter: MultiRecord?, sequence: CharSequence?): Iterator<*> {
        return SplitIterator(this, splitter, sequence, 0)
    }

    /**
     * A null record converts to null; otherwise the map is built with the RecordContext held since
     * construction.
     */
    override fun convert(input: Any?): Any? {
        val record = input as Record?
        if (record != null) {
            return RecordConversion.toMap(record, target as RecordContext)
        }
        return null
    }

    override fun visitAnnotation(classId: ClassIdentifier?, name: SymbolName?): AnnotationArgVisitor? {
        return null
    }

    /**
     * A version that is not an IntArray is ignored and the previous value is kept; a
     * multifileClassName that is not a String sets the stored name to null.
     */
    override fun visit(name: SymbolName, any: Any?) {
        val metadata = target as HeaderReader
        val identifier = name.asString()

        if ("version" == identifier) {
            if (any is IntArray) {
                metadata.version = any
                return
            }
        } else if ("multifileClassName" == identifier) {
            metadata.multifileClassName = if (any is String) any else null
        }
    }

    /**
     * The names data and filePartClassNames share collector mode 0, strings gets mode 1, and any
     * other array name returns null, so its elements are skipped.
     */
    override fun visitArray(name: SymbolName): AnnotationArrayVisitor? {
        val identifier = name.asString()
        if ("data" != identifier && "filePartClassNames" != identifier) {
            if ("strings" == identifier) {
                return ArrayCollector(this, 1)
            }
            return null
        }
        return ArrayCollector(this, 0)
    }

    /**
     * Only url.url is copied, with false as the second argument.
     */
    override fun getUrl(): UrlValue? {
        val url = (target as BarcodeData).url

        return if (url != null) {
            UrlValue(
                url.url, false
            )
        } else null
    }

    override fun visitEnum(name: SymbolName?, enumClassId: ClassIdentifier?, entryName: SymbolName?) {
    }

    override fun visitEnd() {
    }

    /**
     * A CreationContinuation whose label has the sign bit set is reused after that bit is cleared;
     * anything else is wrapped in a new CreationContinuation around info.
     */
    fun markCreating(info: Resumable): Any? {
        val continuation = if (info is CreationContinuation && (info.label and Int.MIN_VALUE) != 0) {
            info.label -= Int.MIN_VALUE
            info
        } else CreationContinuation(
            this,
            info
        )

        val result = continuation.result

        // Labels 0 and 1 first rethrow a failed resume result, then attempt the single PENDING to
        // CREATING move; any other label is an invalid resume.
        when (continuation.label) {
            0, 1 -> {
                ResultChecks.throwOnFailure(result)

                // compareAndSet fails once the cell has left PENDING, so a second markCreating on
                // the same cell throws.
                if (!(target as StateCell).compareAndSet(ModuleState.PENDING, ModuleState.CREATING)) {
                    throw NullPointerException()
                }
                // Returning Unit means the step finished without suspending.
                return Unit
            }

            else -> StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
        return null
    }

    /**
     * Must follow a successful markCreating(). getAndSet stores CREATED before the check, so the
     * cell reads CREATED even when the previous state was wrong and the exception is thrown.
     */
    fun markCreated() {
        val cell = target as StateCell
        if (StateCell.stateUpdater.getAndSet(cell, ModuleState.CREATED) != ModuleState.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * The email, geo point, Wi-Fi, phone and SMS getters each copy a fixed set of fields into a
     * value record, or return null when the barcode lacks that part.
     */
    override fun getEmail(): EmailValue? {
        val email = (target as BarcodeData).email ?: return null

        return EmailValue(
            email.address,
            email.subject,
            email.body
        )
    }

    override fun getGeoPoint(): GeoPointValue? {
        val geoPoint = (target as BarcodeData).geoPoint
        if (geoPoint != null) {
            return GeoPointValue(geoPoint.latitude, geoPoint.longitude)
        }
        return null
    }

    override fun getWifi(): MultiRecord? {
        val wifi = (target as BarcodeData).wifi
        if (wifi != null) {
            return MultiRecord(wifi.ssid, wifi.password, wifi.encryptionType, 3)
        }
        return null
    }

    override fun getPhone(): PhoneValue? {
        val phone = (target as BarcodeData).phone
        if (phone != null) {
            return PhoneValue(phone.number, phone.type)
        }
        return null
    }

    override fun getCalendarEvent(): EventRecord? {
        val calendarEvent = (target as BarcodeData).calendarEvent

        return if (calendarEvent != null) {
            // Only whether start and end exist is carried over: each present one becomes
            // DateRecord(9) and each absent one null.
            EventRecord(
                calendarEvent.summary,
                calendarEvent.description,
                calendarEvent.location,
                if (calendarEvent.start == null) null else DateRecord(9),
                if (calendarEvent.end != null) DateRecord(9) else null,
                3
            )
        } else null
    }

    override fun getSms(): SmsValue? {
        val sms = (target as BarcodeData).sms

        return if (sms != null) {
            // The SMS record takes 0, then the message, then the phone number.
            SmsValue(
                0,
                sms.message,
                sms.phoneNumber
            )
        } else null
    }

    override fun getContactInfo(): ContactValue? {
        // A barcode without contact info yields null; missing lists become empty lists, and null
        // phone, email and address entries are skipped.
        val contact = (target as BarcodeData).contactInfo ?: return null

        val nameData = contact.name
        val name = if (nameData != null) PersonNameValue(nameData.givenName, nameData.middleName, 8, nameData.familyName) else null
        val organization = contact.organization
        val title = contact.title

        val phonesData = contact.phones
        val phones = ArrayList<PhoneValue>()
        if (phonesData != null) {
            for (phone in phonesData) {
                if (phone != null) {
                    phones.add(PhoneValue(phone.number, phone.type))
                }
            }
        }

        val emailsData = contact.emails
        val emails = ArrayList<EmailValue>()
        if (emailsData != null) {
            for (email in emailsData) {
                if (email != null) {
                    emails.add(EmailValue(email.address, email.subject, email.body))
                }
            }
        }

        val urlsData = contact.urls
        // asList wraps the array as a view rather than copying it.
        val urls: List<String> = if (urlsData != null) urlsData.asList() else ArrayList<String>()

        val addressesData = contact.addresses
        val addresses = ArrayList<AddressValue>()
        if (addressesData != null) {
            for (address in addressesData) {
                if (address != null) {
                    addresses.add(AddressValue(address.addressLines))
                }
            }
        }

        return ContactValue(name, organization, title, phones, emails, urls, addresses)
    }

    /**
     * Runs a DispatchRunnable for the holder on the main thread, stops the runtime according to
     * its state, clears the holder's cached futures and cameras, and finally reconfigures it with
     * nulls.
     */
    override fun onError(error: Throwable?) {
        val internal = target as CameraProviderHolder
        val initExecutor = DispatchRunnable(21, internal)

        // On the main thread the runnable runs inline; on any other thread it is posted and this
        // thread blocks until it finishes.
        if (Threads.isMainThread()) {
            initExecutor.run()
        } else {
            val countDownLatch = CountDownLatch(1)

            // post returns false when the main looper cannot take the message, and checkState
            // turns that into a failure.
            Checks.checkState(
                "Unable to post to main thread",
                Handler(Looper.getMainLooper()).post(LatchedRunnable(24, initExecutor, countDownLatch))
            )

            try {
                // Waits at most 30000 ms; if the latch has not been counted down by then, an
                // IllegalStateException is thrown, and an interrupt is rethrown wrapped.
                if (!countDownLatch.await(30000L, TimeUnit.MILLISECONDS)) {
                    throw IllegalStateException("Timeout to wait main thread execution")
                }
            } catch (e: InterruptedException) {
                throw WrappedException(e)
            }
        }

        val runtime = internal.cameraRuntime
        val cameraDeinitListenableFuture: FutureResult
        if (runtime != null) {
            val listeners = runtime.config.listeners
            // Listeners matching this holder are removed before the runtime is shut down.
            CollectionOps.removeMatching(listeners, HolderFilter(2, internal), true)
            cameraDeinitListenableFuture = synchronized(runtime.lock) {
                // Callbacks posted with the retry_token object are dropped before the state is
                // examined.
                runtime.schedulerHandler.removeCallbacksAndMessages("retry_token")
                // Index 0 moves straight to 5 and returns an already complete future; index 1
                // throws; indices 2 and 3 move to 5, shut the executor down and create the
                // shutdown future; any other index returns the existing shutdownFuture unchanged.
                val state = Ordinals.indexOf(runtime.initState)
                if (state != 0) {
                    if (state == 1) {
                        throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                    }
                    if (state == 2 || state == 3) {
                        runtime.initState = 5
                        CameraRuntime.shutdownExecutor(runtime.executor)
                        runtime.shutdownFuture = FutureAdapters.create(FutureResolver(7, runtime))
                    }
                    runtime.shutdownFuture
                } else {
                    runtime.initState = 5
                    ImmediateFutures.EMPTY
                }
            }
        } else {
            cameraDeinitListenableFuture = ImmediateFutures.EMPTY
        }

        // The init future is dropped and the new shutdown future is published under the holder's
        // lock, so later readers under the same lock see it.
        synchronized(internal.lock) {
            internal.initializeFuture = null
            internal.shutdownFuture = cameraDeinitListenableFuture
            internal.cameraMap.clear()
            internal.cameraKeys.clear()
        }

        // configure(null, null) runs after the lock is released.
        internal.configure(null, null)
    }

    /**
     * Takes the min and max over the corner points: (2,5), (7,1) and (4,9) give Rect(2, 1, 7, 9).
     * An empty array leaves the seed values, giving Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE,
     * MIN_VALUE).
     */
    override fun getBoundingBox(): Rect? {
        val points = (target as BarcodeData).cornerPoints ?: return null
        var x1 = Int.MAX_VALUE
        var y1 = x1
        var x2 = Int.MIN_VALUE
        var y2 = x2

        for (point in points) {
            x1 = Math.min(x1, point.x)
            x2 = Math.max(x2, point.x)
            y1 = Math.min(y1, point.y)
            y2 = Math.max(y2, point.y)
        }

        return Rect(x1, y1, x2, y2)
    }

    /**
     * Balanced nodes are pushed onto the stack target, merged first with shorter nodes on top.
     * Unbalanced concatenations are split and visited left then right, so the order of leaves is
     * kept.
     */
    fun balanceBytes(ropeNode: ByteSequence) {
        if (ropeNode.isBalanced()) {
            val leafLength = ropeNode.size()
            val minLengths = ConcatenatedBytes.minLengthByDepth
            // On a miss, binarySearch returns minus the insertion point minus one, and the two
            // steps turn that into insertion point minus one: -5 becomes -4, then 3, the last
            // entry below leafLength. An exact hit keeps its own index.
            var binarySearch = Arrays.binarySearch(minLengths, leafLength)
            if (binarySearch < 0) {
                binarySearch++
                binarySearch = -binarySearch - 1
            }
            // minLength is the next table entry; merging is needed only when the top of the stack
            // is shorter than it.
            val minLength = minLengths[binarySearch + 1]
            val rope = target as Stack<ByteSequence>

            if (!rope.isEmpty() && rope.peek().size() < minLength) {
                val minLength2 = minLengths[binarySearch]

                // Joins every adjacent top node shorter than the entry at the node's own index
                // into one left-leaning concatenation before adding ropeNode on the right.
                var node: ByteSequence = rope.pop()
                while (!rope.isEmpty() && rope.peek().size() < minLength2) {
                    val left = rope.pop()
                    node = ConcatenatedBytes(left, node)
                }

                var newNode = ConcatenatedBytes(node, ropeNode)

                // Keeps absorbing the stack top while it is shorter than the entry one above the
                // merged node's index, and stops once the top is at least that long.
                while (!rope.isEmpty()) {
                    var depth = Arrays.binarySearch(minLengths, newNode.totalLength)
                    if (depth < 0) {
                        depth++
                        depth = -depth - 1
                    }
                    depth++
                    val top = minLengths[depth]
                    if (rope.peek().size() >= top) {
                        break
                    }
                    val leftChild = rope.pop()
                    newNode = ConcatenatedBytes(leftChild, newNode)
                }
                // Exactly one node is pushed for each balanced input: either ropeNode or the
                // merged result.
                rope.push(newNode)
                return
            }

            rope.push(ropeNode)
            return
        }

        if (ropeNode is ConcatenatedBytes) {
            balanceBytes(ropeNode.left)
            balanceBytes(ropeNode.right)
            return
        }
        // Anything that is neither balanced nor a ConcatenatedBytes is rejected.
        ArgumentErrors.illegalArgument("Has a new type of ByteString been created? Found " + ropeNode.javaClass.toString())
    }

    /**
     * Follows the same algorithm as balanceBytes() over a deque target, reading entries through
     * ConcatenatedChunk.minLengthAt; ArrayDeque push, pop and peek all act at the head, so the
     * deque behaves as a stack.
     */
    fun balanceChunks(chunk: ByteChunk) {
        val deque = target as ArrayDeque<ByteChunk>
        if (chunk.isBalanced()) {
            val chunkLength = chunk.length()
            var binarySearch = Arrays.binarySearch(ConcatenatedChunk.minLengthByDepth, chunkLength)
            if (binarySearch < 0) {
                binarySearch++
                binarySearch = -binarySearch - 1
            }
            val minLength = ConcatenatedChunk.minLengthAt(binarySearch + 1)
            // An empty deque, or a head node at least minLength long, means the chunk is pushed as
            // is.
            if (!deque.isEmpty() && deque.peek().length() < minLength) {
                val minLength2 = ConcatenatedChunk.minLengthAt(binarySearch)
                var node: ByteChunk = deque.pop()
                while (!deque.isEmpty() && deque.peek().length() < minLength2) {
                    val left = deque.pop()
                    node = ConcatenatedChunk(left, node)
                }
                var newNode = ConcatenatedChunk(node, chunk)
                while (!deque.isEmpty()) {
                    val totalLength = newNode.totalLength
                    var depth = Arrays.binarySearch(ConcatenatedChunk.minLengthByDepth, totalLength)
                    if (depth < 0) {
                        depth++
                        depth = -depth - 1
                    }
                    depth++
                    val top = ConcatenatedChunk.minLengthAt(depth)
                    if (deque.peek().length() >= top) {
                        break
                    }
                    val leftChild = deque.pop()
                    newNode = ConcatenatedChunk(leftChild, newNode)
                }
                deque.push(newNode)
                return
            }
            deque.push(chunk)
            return
        }
        if (chunk is ConcatenatedChunk) {
            balanceChunks(chunk.left)
            balanceChunks(chunk.right)
            return
        }
        ArgumentErrors.illegalArgument("Has a new type of ByteString been created? Found " + chunk.javaClass.toString())
    }

    override fun getCornerPoints(): Array<Point>? {
        return (target as BarcodeData).cornerPoints
    }

    /**
     * Writes the request parcel in this order: interface token, the callback binder wrapping the
     * task source, the options parcelable, then a null binder. The order must match what the
     * receiving service reads.
     */
    override fun accept(client: Any?, completion: Any?) {
        val serviceClient = client as ScannerClientImpl
        val source = completion as TaskSource<*>?
        val callback = TaskBinderCallback(source, 1)
        val service = serviceClient.getService()
        val options = target as ScanOptionsParcel?
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.descriptor)
        parcel.writeStrongBinder(callback)
        ParcelWriter.writeParcelable(parcel, options)
        parcel.writeStrongBinder(null)
        // The parcel is sent with code 2 through the service's transact.
        service.transact(parcel, 2)
    }

    /**
     * Any running animation on the child is cleared before removal; an index with no child skips
     * that step and still calls removeViewAt.
     */
    fun removeViewAt(index: Int) {
        val recyclerView = target as RecyclerView
        val child = recyclerView.getChildAt(index)
        if (child != null) {
            child.clearAnimation()
        }
        recyclerView.removeViewAt(index)
    }

    /**
     * Completion happens once, under task.lock: the first call records the failure, wakes threads
     * waiting on the lock and dispatches completion. A call on a task that is already completed
     * reaches the illegal-state error after the lock is released.
     */
    fun setException(e: Exception?) {
        val task = target as TaskImpl<*>
        synchronized(task.lock) {
            if (!task.completed) {
                task.completed = true
                task.failure = e
                (task.lock as Object).notifyAll()
                task.dispatchCompletion()
                return
            }
        }
        StateErrors.illegalState("Cannot set the error on a completed task.")
    }
}
