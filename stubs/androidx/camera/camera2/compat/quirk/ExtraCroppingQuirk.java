// Stand-in for camera-camera2's ExtraCroppingQuirk: camera-camera2 is not served.
package androidx.camera.camera2.compat.quirk;

import android.os.Build;

public class ExtraCroppingQuirk {
    /** Whether the quirk applies to this device: Samsung devices, whatever the case of the name. */
    public static boolean load() {
        // Any Samsung here; CameraX matches listed models.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
