/*
 * Describes a scanned barcode twice: BarcodeData and its *Data classes hold the parts as the
 * scanner reports them, and BarcodeValueSource hands out matching *Value classes, several carrying
 * an extra kind or flag int and using lists where the data side uses nullable arrays. The tests
 * read a BarcodeData through ObjectWrapper(0, barcode) as a BarcodeValueSource: each absent part
 * comes back null, contact arrays become lists with null entries dropped and null arrays empty,
 * and the bounding box is built from the corner points, so corners (1, 5) and (4, 2) give Rect(1,
 * 2, 4, 5).
 */
package unnamed

import android.graphics.Point
import android.graphics.Rect

/**
 * getBoundingBox has no matching field in BarcodeData; the tests show it derived from the corner
 * points and null when there are none.
 */
interface BarcodeValueSource {
    fun getFormat(): Int
    fun getValueType(): Int
    fun getRawValue(): String?
    fun getDisplayValue(): String?
    fun getRawBytes(): ByteArray?
    fun getCornerPoints(): Array<Point>?
    fun getBoundingBox(): Rect?
    fun getDriverLicense(): LicenseValue?
    fun getUrl(): UrlValue?
    fun getEmail(): EmailValue?
    fun getGeoPoint(): GeoPointValue?
    fun getWifi(): MultiRecord?
    fun getPhone(): PhoneValue?
    fun getCalendarEvent(): EventRecord?
    fun getSms(): SmsValue?
    fun getContactInfo(): ContactValue?
}

// A scanned barcode as the scanner gives it; a part is null when the barcode has none.
class BarcodeData(
    val format: Int = 0, val valueType: Int = 0, val rawValue: String? = null, val displayValue: String? = null,
    val rawBytes: ByteArray? = null, val cornerPoints: Array<Point>? = null, val driverLicense: LicenseData? = null,
    val url: UrlData? = null, val email: EmailData? = null, val geoPoint: GeoPointData? = null, val wifi: WifiData? = null,
    val phone: PhoneData? = null, val calendarEvent: CalendarEventData? = null, val sms: SmsData? = null,
    val contactInfo: ContactData? = null
)

class LicenseData(
    val documentType: String?, val firstName: String?, val middleName: String?, val lastName: String?, val gender: String?,
    val addressStreet: String?, val addressCity: String?, val addressState: String?, val addressZip: String?
)

class UrlData(val url: String?)

class EmailData(val address: String?, val subject: String?, val body: String?)

class GeoPointData(val latitude: Double, val longitude: Double)

class WifiData(val ssid: String?, val password: String?, val encryptionType: Int)

class PhoneData(val number: String?, val type: Int)

class CalendarEventData(val summary: String?, val description: String?, val location: String?, val start: String?, val end: String?)

class SmsData(val message: String?, val phoneNumber: String?)

class PersonNameData(val givenName: String?, val middleName: String?, val familyName: String?)

class AddressData(val addressLines: Array<String>?)

/**
 * Both an array and its entries may be null; the tests show a null entry skipped and a null array
 * read as an empty list on the value side.
 */
class ContactData(
    val name: PersonNameData?, val organization: String?, val title: String?, val phones: Array<PhoneData?>?,
    val emails: Array<EmailData?>?, val urls: Array<String>?, val addresses: Array<AddressData?>?
)

class LicenseValue(
    val documentType: String?, val firstName: String?, val middleName: String?, val lastName: String?, val gender: String?,
    val addressStreet: String?, val addressCity: String?, val addressState: String?, val addressZip: String?
)

class UrlValue(val url: String?, val flag: Boolean)

class EmailValue(val address: String?, val subject: String?, val body: String?)

class GeoPointValue(val latitude: Double, val longitude: Double)

class MultiRecord(val ssid: String?, val password: String?, val encryptionType: Int, val kind: Int)

class PhoneValue(val number: String?, val type: Int)

class EventRecord(val summary: String?, val description: String?, val location: String?, val start: DateRecord?, val end: DateRecord?, val kind: Int)

class DateRecord(val kind: Int)

class SmsValue(val kind: Int, val message: String?, val phoneNumber: String?)

/**
 * The lists are never null, unlike the arrays in ContactData.
 */
class ContactValue(
    val name: PersonNameValue?, val organization: String?, val title: String?, val phones: List<PhoneValue>,
    val emails: List<EmailValue>, val urls: List<String>, val addresses: List<AddressValue>
)

/**
 * kind sits between middleName and familyName, so positional construction must keep that order.
 */
class PersonNameValue(val givenName: String?, val middleName: String?, val kind: Int, val familyName: String?)

class AddressValue(val addressLines: Array<String>?)
