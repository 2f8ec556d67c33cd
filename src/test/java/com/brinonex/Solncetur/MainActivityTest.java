/*
 * Robolectric tests that start MainActivity through LaunchApp.launch and check what its views load
 * and show: the tutorial on a first launch, the menu and home page on later ones, the review
 * request, both JavaScript bridges, opened pushes, back navigation and state kept across
 * recreation. Robolectric gives each test a fresh app, so the first launch in a test counts as the
 * app's first and each further launch in that test counts as a later one. Delayed main-thread work
 * runs only when a test advances the looper with idle.
 */
package com.brinonex.Solncetur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.onesignal.OneSignal;

import com.brinonex.Solncetur.databinding.MainLayoutBinding;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * NATIVE graphics makes Robolectric decode bitmaps for real, which the pixel check of the loading
 * image needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The tutorial page that a first launch loads from the app's assets.
     */
    static final String TUTORIAL = "file:///android_asset/www/index.html";
    /**
     * The page a later launch loads, and what it loads instead of a url extra that is not
     * accepted.
     */
    static final String HOME = "https://travel-agency.example/tours?utm_source=android-rus&utm_medium=app";

    /**
     * Runs the main-looper tasks due within the given seconds and moves Robolectric's clock on,
     * which is how the delayed loads and timers fire.
     */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static MainLayoutBinding binding(ActivityController<MainActivity> controller) {
        return MainActivity.getBinding(controller.get());
    }

    /**
     * Gives the URL last passed to loadUrl on that view, or null when nothing was loaded.
     */
    static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void firstLaunchLoadsTutorialAndDecodesLoadingImage() throws InterruptedException {
        MainLayoutBinding binding = binding(LaunchApp.launch(null));
        idle(1);
        assertEquals(TUTORIAL, loaded(binding.webView));
        assertNull(loaded(binding.menuWebView));
        assertFalse(binding.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(binding.webView.getSettings().getAllowFileAccessFromFileURLs());
        Drawable drawable = null;
        // The drawable shows up only after real time passes, so each turn sleeps 50 ms and then
        // runs what was posted to the main thread, for at most 100 turns (5 s); if no
        // BitmapDrawable arrives, the cast below throws.
        for (int i = 0; i < 100 && !(drawable instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            drawable = binding.loadingImage.getDrawable();
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel must be exactly this opaque ARGB value, which holds only if the image
        // was really decoded.
        assertEquals(0xFFF59E0B, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void laterLaunchesSetUpMenuAndLoadHomeUrlOrNetworkUrlExtra() {
        // The first launch is used up here so that the next one counts as a later launch.
        LaunchApp.launch(null);
        MainLayoutBinding second = binding(LaunchApp.launch(null));
        // The menu loads during setup, while the page load waits: nothing after 1 s, HOME after 2
        // s.
        assertEquals("file:///android_asset/www/menu.html", loaded(second.menuWebView));
        idle(1);
        assertNull(loaded(second.webView));
        idle(1);
        assertEquals(HOME, loaded(second.webView));
        // An https url extra is loaded instead of HOME.
        MainLayoutBinding withUrl = binding(LaunchApp.launch("https://travel-agency.example/tours/7"));
        idle(2);
        assertEquals("https://travel-agency.example/tours/7", loaded(withUrl.webView));
        // An ftp or javascript: extra is not loaded; HOME comes instead.
        for (String url : new String[] {"ftp://travel-agency.example/tours/7", "javascript:alert(1)"}) {
            MainLayoutBinding rejected = binding(LaunchApp.launch(url));
            idle(2);
            assertEquals(HOME, loaded(rejected.webView));
        }
    }

    @Test
    public void reviewIsRequestedOnThirdLaunchOnly() {
        for (int launch = 1; launch <= 4; launch++) {
            LaunchApp.launch(null);
            // The PlayCore log keeps the lines of every launch in the test, so a count that stays
            // at 1 on the fourth launch shows the review is asked for once, on the third.
            assertEquals(launch >= 3 ? 1 : 0, ShadowLog.getLogsForTag("PlayCore").stream().filter(log -> log.msg.contains("requestInAppReview")).count());
        }
    }

    @Test
    public void menuButtonsHideSiteAndOpenOrderFormOrTutorial() {
        LaunchApp.launch(null);
        MainLayoutBinding binding = binding(LaunchApp.launch(null));
        // The menu page's bridge is registered as MenuInterface on the menu web view; the test
        // calls it directly, as the page's script would.
        MainActivity.MenuJsBridge menu = (MainActivity.MenuJsBridge) shadowOf(binding.menuWebView).getJavascriptInterface("MenuInterface");
        menu.launchApplyForm();
        assertEquals(View.GONE, binding.webView.getVisibility());
        assertEquals("https://travel-agency.example/order", loaded(binding.webView));
        // Shown again so that the next GONE can only come from launchTutorial.
        binding.webView.setVisibility(View.VISIBLE);
        menu.launchTutorial();
        assertEquals(View.GONE, binding.webView.getVisibility());
        assertEquals(TUTORIAL, loaded(binding.webView));
    }

    @Test
    public void restartAppRestartsOwnTask() {
        MainActivity activity = LaunchApp.launch(null).get();
        // The page bridge is registered as SOLNCE on the main web view.
        MainActivity.AppJsBridge solnce = (MainActivity.AppJsBridge) shadowOf(MainActivity.getBinding(activity).webView).getJavascriptInterface("SOLNCE");
        solnce.restartApp();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getComponentName(), started.getComponent());
        // The flags must be exactly these two, so the old task is cleared and the activity starts
        // in a new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void openedPushLoadsItsUrlAndIgnoresDataWithoutOne() throws Exception {
        MainLayoutBinding binding = binding(LaunchApp.launch(null));
        // The stub hands this data to the handler that the activity registered; data with no url
        // key loads nothing.
        OneSignal.notificationOpened(new JSONObject("{\"tour\":\"42\"}"));
        assertNull(loaded(binding.webView));
        OneSignal.notificationOpened(new JSONObject("{\"url\":\"https://travel-agency.example/tours/42\"}"));
        assertEquals("https://travel-agency.example/tours/42", loaded(binding.webView));
    }

    @Test
    public void backGoesBackInHistoryThenFinishes() {
        MainActivity activity = LaunchApp.launch(null).get();
        WebView webView = MainActivity.getBinding(activity).webView;
        // History holds the tutorial and then a tour page, so the first back returns to the
        // tutorial and keeps the activity, and the second, with nothing left to go back to,
        // finishes it.
        shadowOf(webView).pushEntryToHistory(TUTORIAL);
        shadowOf(webView).pushEntryToHistory("https://travel-agency.example/tours/1");
        activity.onBackPressed();
        assertEquals(TUTORIAL, webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentUrlAndTimeoutSurviveRecreation() {
        ActivityController<MainActivity> controller = LaunchApp.launch(null);
        WebView webView = binding(controller).webView;
        // Following a link and finishing its page makes tours/5 the current page that retry
        // reloads; recreate destroys the activity and builds a new one, so that page and the
        // timeout flag must be carried across.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WebClientTest.request("https://travel-agency.example/tours/5"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://travel-agency.example/tours/5");
        MainActivity recreated = controller.recreate().get();
        assertFalse(MainActivity.isTimeOut(recreated));
        MainLayoutBinding binding = MainActivity.getBinding(recreated);
        binding.noConnectionView.findViewById(R.id.retryButton).performClick();
        assertEquals("https://travel-agency.example/tours/5", loaded(binding.webView));
    }
}
