package com.brinonex.Solncetur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import databinding.MainLayoutBinding;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private static final String TUTORIAL = "file:///android_asset/www/index.html";

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firstLaunchLoadsTutorialAndDecodesLoadingImage() throws InterruptedException {
        MainLayoutBinding binding = MainActivity.getBinding(LaunchApp.launch(null));
        idle(1);
        assertEquals(TUTORIAL, shadowOf(binding.webView).getLastLoadedUrl());
        Drawable drawable = null;
        for (int i = 0; i < 100 && !(drawable instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            drawable = binding.loadingImage.getDrawable();
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(0xFFF59E0B, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }
}
