package com.pelleza.ytly;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelleza.ytly.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the back-end replacement and the app from its launcher, then a
 * picture of the screen in target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
