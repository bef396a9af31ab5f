/*
 * Prints three values of one hand-built Wi-Fi barcode.
 */
package unnamed

import android.graphics.Point

// Reads a scanned Wi-Fi barcode's values through ObjectWrapper, as a caller of the library does.
fun main() {
    val barcode = BarcodeData(
        rawValue = "WIFI:S:home;T:WPA;P:secret;;",
        wifi = WifiData("home", "secret", 2),
        cornerPoints = arrayOf(Point(10, 40), Point(60, 5), Point(35, 70))
    )
    val values: BarcodeValueSource = ObjectWrapper(0, barcode)
    // The !! throws if the barcode carries no Wi-Fi part.
    val wifi = values.getWifi()!!
    println("raw value: ${values.getRawValue()}")
    println("wifi: ssid=${wifi.ssid} password=${wifi.password} encryption=${wifi.encryptionType}")
    // The box is derived from cornerPoints, since BarcodeData stores none.
    println("bounding box: ${values.getBoundingBox()}")
}
