package com.brinonex.Solncetur;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brinonex.Solncetur.databinding.MainLayoutBinding;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as its home-screen icon does and prints what the screen holds.
 * Not a test (the ordinary test run skips it): mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /** Launches MainActivity with the intent of its home-screen icon, plus a "url" extra when url isn't null. */
    static ActivityController<MainActivity> launch(String url) {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the package has no launcher activity, and then putExtra throws
        // NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (url != null) {
            intent.putExtra("url", url);
        }
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // views exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void start() {
        MainLayoutBinding binding = MainActivity.getBinding(launch(null).get());
        // Runs main-looper tasks due within the next three seconds, such as delayed loads, before
        // the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("webView loaded: " + shadowOf(binding.webView).getLastLoadedUrl());
        System.out.println("menuWebView loaded: " + shadowOf(binding.menuWebView).getLastLoadedUrl());
        // views and names are matched by index, so both arrays must keep the same order and
        // length.
        View[] views = {binding.webView, binding.menuWebView, binding.loadingImage, binding.noConnectionView};
        String[] names = {"webView", "menuWebView", "loadingImage", "noConnectionView"};
        for (int i = 0; i < views.length; i++) {
            System.out.println(names[i] + (views[i].getVisibility() == View.VISIBLE ? ": visible" : ": hidden"));
        }
    }
}
