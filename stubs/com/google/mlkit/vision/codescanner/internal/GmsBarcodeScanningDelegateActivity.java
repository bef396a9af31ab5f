// Stand-in for ML Kit's scanning delegate activity: the served AAR's class extends androidx's ComponentActivity, whose
// chain of AARs Maven cannot put on a class path, and Google Play services' scanner that it fronts is not here.
package com.google.mlkit.vision.codescanner.internal;

import android.app.Activity;

/**
 * Empty: it starts no scanner.
 */
public class GmsBarcodeScanningDelegateActivity extends Activity {
}
