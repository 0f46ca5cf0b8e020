// Stand-in for the zxing capture module's scan overlay (module not served by any registry): a
// square frame in the middle with a hint below; textBottom is the hint's bottom edge in pixels.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public class AutoScannerView extends View {

    public int textBottom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frameLeft, frameTop, frameSize;

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCameraManager(CameraManager cameraManager) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frameSize = Math.min(w, h) * 2 / 3;
        frameLeft = (w - frameSize) / 2;
        frameTop = (h - frameSize) / 3;
        textBottom = frameTop + frameSize + (int) (paint.getTextSize() * 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), frameTop, paint);
        canvas.drawRect(0, frameTop + frameSize, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frameTop, frameLeft, frameTop + frameSize, paint);
        canvas.drawRect(frameLeft + frameSize, frameTop, getWidth(), frameTop + frameSize, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("将二维码放入框内，即可自动扫描", getWidth() / 2f, textBottom - paint.getTextSize(), paint);
    }
}
