// Stand-in for the zxing capture module's camera manager (module not served by any registry).
// There is no camera here; this only carries the type the capture screen hands to its overlay.
package com.google.zxing.client.android.camera;

public class CameraManager {
}
