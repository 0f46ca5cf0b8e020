// Stand-in for the zxing capture module's base scan screen (module not served by any registry).
// No camera: decode(String) delivers a code to dealDecode exactly as a scan would, so a test or a
// person can feed one.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public abstract class BaseCaptureActivity extends Activity {

    protected CameraManager cameraManager = new CameraManager();

    public abstract SurfaceView getSurfaceView();

    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    /** A QR code with this text was read. */
    public void decode(String text) {
        dealDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null, 1f);
    }

    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        Log.i("BaseCaptureActivity", "beep=" + playBeep + " vibrate=" + vibrate);
    }

    /** Ready for the next code. */
    public void reScan() {
        Log.i("BaseCaptureActivity", "reScan");
    }
}
