/*
 * Hosts the travel site in a full-screen WebView, surrounded by an optional local menu WebView, a
 * loading image and a no-connection view. onCreate reads a launch counter from preferences, sets
 * up the menu on later launches, puts the screen into the loading state and calls
 * configureWebView. configureWebView installs the WebView clients and schedules the first page:
 * the bundled tutorial on the first launch and homeUrl afterwards. AppWebViewClient sends each
 * navigation either to another app or back into the WebView, and drives the shared state
 * (currentUrl, timeOut) through the static helpers, which switch views via updateLoadingState and
 * updateSplashVisibility. Page script reaches native code through the two bridge classes.
 */
package com.brinonex.Solncetur;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.brinonex.Solncetur.databinding.MainLayoutBinding;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private MainLayoutBinding binding;
    /**
     * Ten-second fallback timer for the loading state. At most one runs, because startTimeoutTimer
     * cancels the previous one and leaving the loading state cancels it.
     */
    private CountDownTimer timeoutTimer;
    /**
     * Pending WebView file-chooser callback. onShowFileChooser sets it, and onActivityResult
     * answers and clears it for request code 100, so the page gets one reply per request.
     */
    public ValueCallback fileChooserCallback;
    /**
     * Start page for every launch after the first. onCreate replaces it with a network URL passed
     * as the url intent extra.
     */
    private String homeUrl = "https://travel-agency.example/tours?utm_source=android-rus&utm_medium=app";
    private SharedPreferences prefs;
    /**
     * True only when onCreate found a nonzero launch count and set up the menu WebView.
     * getMenuVisibility also needs a network before the menu shows.
     */
    private boolean hasMenu = false;
    /**
     * Last URL seen by shouldOverrideUrlLoading. The retry button reloads it, and it survives
     * activity recreation through the saved instance state.
     */
    private String currentUrl = "https://travel-agency.example/tours?utm_source=android-rus&utm_medium=app";
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity is started. The result handler ignores the answer.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onNotificationPermissionResult(result));
    /**
     * True from onPageStarted until onPageFinished. The 20-second load timeout only acts while
     * this is still true, so a finished page is never stopped.
     */
    private boolean timeOut = true;

    /**
     * Exposed to page script under the name SOLNCE by configureWebView. Its annotated methods are
     * called on a WebView background thread, not on the UI thread.
     */
    public class AppJsBridge {
        Activity activity;
        Context context;

        AppJsBridge(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
        }

        /**
         * The argument must be a JSON object string with an event field, for example
         * {"event":"buy","sum":"10"}. The event name is the key for every analytics call, and the
         * raw string or its flattened map is the payload. Malformed JSON, or a missing event
         * field, throws JSONException before any analytics call; the exception is only printed.
         */
        @JavascriptInterface
        public void pushEvent(String str) {
            Log.e("EVENT IS PASSED", str);
            try {
                JSONObject jSONObject = new JSONObject(str);
                String string = jSONObject.getString("event");
                YandexMetrica.reportEvent(string, str);
                // jsonToMap flattens each top-level value to a string, so nested objects arrive as
                // JSON text.
                AppsFlyerLib.getInstance().logEvent(MainActivity.this.getApplicationContext(), string, jsonToMap(jSONObject));
                tracking.Tracker.track(trackingevent.TrackerEvent.builder(string, str).build());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts a new task rooted at this activity's component and clears the current back stack.
         * onCreate therefore runs again, including the launch counter logic.
         */
        @JavascriptInterface
        public void restartApp() {
            MainActivity.this.startActivity(Intent.makeRestartActivityTask(this.activity.getIntent().getComponent()));
        }

        /**
         * Copies each top-level key with getString, which turns numbers, booleans and nested JSON
         * into strings; {"a":1} becomes a -> "1".
         */
        public Map jsonToMap(JSONObject jSONObject) throws JSONException {
            JSONArray names = jSONObject.names();
            HashMap map = new HashMap();
            for (int i = 0; i < names.length(); i++) {
                String string = names.getString(i);
                map.put(string, jSONObject.getString(string));
            }
            return map;
        }
    }

    /**
     * Registered on the menu WebView as MenuInterface. Both calls are posted to the UI thread,
     * because the main WebView must be driven from there and bridge calls arrive on a background
     * thread.
     */
    public class MenuJsBridge {
        Activity activity;
        Context context;

        MenuJsBridge(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
        }

        @JavascriptInterface
        public void launchApplyForm() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The main WebView is hidden while the new page loads. onPageStarted and
                    // onPageFinished bring it back through updateLoadingState.
                    MainActivity.this.binding.webView.setVisibility(View.GONE);
                    MainActivity.this.binding.webView.loadUrl("https://travel-agency.example/order");
                }
            });
        }

        @JavascriptInterface
        public void launchTutorial() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.binding.webView.setVisibility(View.GONE);
                    MainActivity.this.binding.webView.loadUrl("file:///android_asset/www/index.html");
                }
            });
        }
    }

    /**
     * Keeps the loading flags in step with the main WebView's page events. onPageStarted enters
     * the loading state and arms a 20-second timeout; onPageCommitVisible and onPageFinished leave
     * that state; shouldOverrideUrlLoading decides which links stay inside the app.
     */
    private class AppWebViewClient extends WebViewClient {
        /**
         * Holds only the pending load-timeout runnable, so clearing all its callbacks in
         * onPageStarted cancels the previous page's timeout.
         */
        private final Handler loadTimeoutHandler = new Handler(Looper.getMainLooper());

        /**
         * Hands an intent to another app. If no app handles it, the exception is swallowed and the
         * tap does nothing.
         */
        private void startOutside(Context context, Intent intent) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException unused) {
            }
        }

        /**
         * Leaves the loading state one second after a page first becomes visible, even if
         * onPageFinished has not arrived yet.
         */
        private void onTimeout() {
            MainActivity.setLoadingState(MainActivity.this, false);
        }

        /**
         * Runs 20 seconds after the latest page start. If onPageFinished has not cleared timeOut
         * by then, the load is stopped and the no-connection view with its retry button is shown.
         */
        private void onLoadTimeout(WebView webView) {
            Log.e("MainActivity", "onPageStarted: time out!!!");
            if (MainActivity.isTimeOut(MainActivity.this)) {
                webView.stopLoading();
                MainActivity.setSplashState(MainActivity.this, true);
            }
        }

        @Override
        public void onLoadResource(WebView webView, String str) {
            super.onLoadResource(webView, str);
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String str, boolean isReload) {
            // Redirects the bare site root to the tours page once it reaches history. This also
            // covers loadUrl calls and server redirects, which do not pass through
            // shouldOverrideUrlLoading. The query string is dropped before comparing, so the root
            // with any query is redirected, while the tours path with a query is left alone.
            if (str.contains("travel-agency.example")) {
                String baseUrl = str.split("\\?")[0];
                if (baseUrl.equals("https://travel-agency.example") || baseUrl.equals("https://travel-agency.example/")) {
                    Log.d("MainActivity", "doUpdateVisitedHistory: " + str);
                    Log.d("MainActivity", "doUpdateVisitedHistory: check " + baseUrl);
                    MainActivity.setLoadingState(MainActivity.this, true);
                    webView.loadUrl("https://travel-agency.example/tours");
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // Every branch returns true, so the WebView never navigates by itself. Each link
            // either goes to another app or is reloaded with loadUrl, which lets the root be
            // rewritten.
            String string = webResourceRequest.getUrl().toString();
            // Recorded before routing, so even a link handed to another app becomes the retry
            // target.
            MainActivity.setCurrentUrl(MainActivity.this, string);
            Log.d("MainActivity", string);
            // Phone links open the dialer with the number filled in; no call is placed.
            if (string.startsWith("tel:")) {
                startOutside(MainActivity.this, new Intent("android.intent.action.DIAL", Uri.parse(string)));
                return true;
            }
            // The listed messaging and social links go to whichever installed app handles them.
            if (string.startsWith("https://api.whatsapp.com") || string.startsWith("vk://") || string.startsWith("https://vk.com") || string.startsWith("https://www.instagram.com") || string.startsWith("https://ok.ru")) {
                startOutside(webView.getContext(), new Intent("android.intent.action.VIEW", Uri.parse(string)));
                return true;
            }
            if (string.startsWith("viber://")) {
                Toast.makeText(MainActivity.this, "Открываем...", Toast.LENGTH_LONG).show();
                // Plus signs are removed from the link, and the intent is bound to a single
                // package, so no other app is offered. Without that package the link does nothing.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string.replace("+", "")));
                intent.setPackage("com.viber.voip");
                startOutside(webView.getContext(), intent);
                return true;
            }
            // Any link that is not https on the site's own host, or that contains the listed
            // payment domain, leaves the app for the system browser or another handler.
            if (!"https".equals(webResourceRequest.getUrl().getScheme()) || !"travel-agency.example".equals(webResourceRequest.getUrl().getHost()) || string.contains("rbk.money")) {
                startOutside(webView.getContext(), new Intent("android.intent.action.VIEW", Uri.parse(string)));
                return true;
            }
            // Applies the same root-to-tours rewrite as doUpdateVisitedHistory, but before the
            // page loads.
            String baseUrl = string.split("\\?")[0];
            if (baseUrl.equals("https://travel-agency.example") || baseUrl.equals("https://travel-agency.example/")) {
                webView.loadUrl("https://travel-agency.example/tours");
            } else {
                webView.loadUrl(string);
            }
            return true;
        }

        @Override
        public void onPageCommitVisible(WebView webView, String str) {
            super.onPageCommitVisible(webView, str);
            Log.d("MainActivity", "onPageCommitVisible: " + str);
            // Each commit posts its own one-second exit from the loading state. A page whose
            // onPageFinished arrives late still becomes visible.
            new Handler(Looper.getMainLooper()).postDelayed(() -> onTimeout(), 1000L);
        }

        @Override
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            super.onPageStarted(webView, str, bitmap);
            Log.d("MainActivity", "onPageStarted: " + str);
            // Shows the no-connection view when there is no network at page start and hides it
            // otherwise. Showing it also hides the loading image.
            MainActivity.setSplashState(MainActivity.this, !MainActivity.isNetworkConnected(MainActivity.this).booleanValue());
            // Starting the home page does not enter the loading state again, so the ten-second
            // timer started in onCreate keeps running rather than restarting.
            if (!str.equals(MainActivity.getHomeUrl(MainActivity.this))) {
                MainActivity.setLoadingState(MainActivity.this, true);
            }
            // timeOut is raised before the timeout is armed, so onLoadTimeout sees it. Clearing
            // the handler first keeps only one pending timeout: a redirect 5 seconds in moves the
            // deadline to 25 seconds after the first start.
            MainActivity.setTimeOut(MainActivity.this, true);
            // Give up on the page after 20 seconds if it has not finished loading
            this.loadTimeoutHandler.removeCallbacksAndMessages(null);
            this.loadTimeoutHandler.postDelayed(() -> onLoadTimeout(webView), 20000L);
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            // Clears timeOut first, so a pending load timeout does nothing. It then shows the page
            // and re-checks the menu, which hides if the network has dropped.
            MainActivity.setTimeOut(MainActivity.this, false);
            Log.d("MainActivity", "onPageFinished: " + str);
            MainActivity.setLoadingState(MainActivity.this, false);
            MainActivity.this.binding.menuWebView.setVisibility(MainActivity.getMenuVisibility(MainActivity.this));
        }
    }

    /**
     * Static helpers that take the activity explicitly. The nested client uses them to read and
     * change the activity's private state.
     */
    static String getHomeUrl(MainActivity mainActivity) {
        return mainActivity.homeUrl;
    }

    static boolean isTimeOut(MainActivity mainActivity) {
        return mainActivity.timeOut;
    }

    static MainLayoutBinding getBinding(MainActivity mainActivity) {
        return mainActivity.binding;
    }

    static void setCurrentUrl(MainActivity mainActivity, String str) {
        mainActivity.currentUrl = str;
    }

    static void setTimeOut(MainActivity mainActivity, boolean value) {
        mainActivity.timeOut = value;
    }

    static int getMenuVisibility(MainActivity mainActivity) {
        return mainActivity.getMenuVisibility();
    }

    static Boolean isNetworkConnected(MainActivity mainActivity) {
        return mainActivity.isNetworkAvailable();
    }

    static void setSplashState(MainActivity mainActivity, boolean show) {
        mainActivity.updateSplashVisibility(show);
    }

    static void setLoadingState(MainActivity mainActivity, boolean loading) {
        mainActivity.updateLoadingState(loading);
    }

    /**
     * A network that is still connecting counts as available. With no active network the result is
     * false.
     */
    private Boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        return Boolean.valueOf(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * The menu is VISIBLE only if onCreate set it up and a network is present; otherwise it is
     * GONE and frees its layout space.
     */
    private int getMenuVisibility() {
        return (this.hasMenu && isNetworkAvailable().booleanValue()) ? View.VISIBLE : View.GONE;
    }

    /**
     * Must run after onCreate has set binding and prefs. Besides configuring the WebView, it
     * increments the launch counter and schedules the first page load.
     */
    private void configureWebView() {
        this.binding.webView.getSettings().setJavaScriptEnabled(true);
        this.binding.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        this.binding.webView.getSettings().setDomStorageEnabled(true);
        this.binding.webView.getSettings().setDatabaseEnabled(true);
        this.binding.webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; TravelApp v1.5; SM-T555 Build/NMF26X; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/83.0.4103.96 Safari/537.36");
        WebView.setWebContentsDebuggingEnabled(true);
        this.binding.webView.addJavascriptInterface(new AppJsBridge(this, this), "SOLNCE");
        // Database storage goes into an app-private directory named database, which getDir creates
        // if it is absent.
        String path = getApplicationContext().getDir("database", 0).getPath();
        this.binding.webView.getSettings().setDatabasePath(path);
        this.binding.webView.getSettings().setUseWideViewPort(true);
        this.binding.webView.setWebViewClient(new AppWebViewClient());
        this.binding.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.binding.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.binding.webView.getSettings().setAllowContentAccess(true);
        this.binding.webView.getSettings().setAllowFileAccess(true);
        // -1 is WebSettings.LOAD_DEFAULT, the normal cache behaviour.
        this.binding.webView.getSettings().setCacheMode(-1);
        this.binding.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String str, String str2, String str3, String str4, long contentLength) {
                DownloadManager.Request request;
                // From API 23 the storage permission is requested at run time. Without it the
                // download is dropped, and the user must start it again after the result for
                // request code 101 arrives.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (MainActivity.this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(MainActivity.this.getApplicationContext(), "Разрешите сохранение файлов на ваше устройство", Toast.LENGTH_LONG).show();
                        MainActivity.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
                        return;
                    } else {
                        request = new DownloadManager.Request(Uri.parse(str));
                    }
                } else {
                    request = new DownloadManager.Request(Uri.parse(str));
                }
                request.allowScanningByMediaScanner();
                // Visibility 1 keeps the system notification visible after the download completes.
                request.setNotificationVisibility(1);
                // The file name is derived from the URL, content disposition and MIME type, and
                // the file is saved to the public Downloads folder.
                String fileName = URLUtil.guessFileName(str, str3, str4);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                ((DownloadManager) MainActivity.this.getSystemService("download")).enqueue(request);
                Toast.makeText(MainActivity.this.getApplicationContext(), "Скачиваем файл", Toast.LENGTH_LONG).show();
            }
        });
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.binding.webView, true);
        this.binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Only one chooser can be open at a time. An earlier unanswered callback is
                // answered with null first, so its page is not left waiting.
                ValueCallback previousCallback = MainActivity.this.fileChooserCallback;
                if (previousCallback != null) {
                    previousCallback.onReceiveValue(null);
                    MainActivity.this.fileChooserCallback = null;
                }
                MainActivity.this.fileChooserCallback = valueCallback;
                // The intent reflects the page's accepted types and its multiple-selection flag;
                // the result returns in onActivityResult under request code 100.
                Intent intent = fileChooserParams.createIntent();
                try {
                    MainActivity.this.startActivityForResult(intent, 100);
                    return true;
                } catch (ActivityNotFoundException unused) {
                    // The field is cleared before returning false, because false tells the WebView
                    // that no chooser opened and the callback must not be used.
                    MainActivity.this.fileChooserCallback = null;
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        });
        // The first launch shows the bundled tutorial, later launches open the site
        if (this.prefs.getInt("launch_count", 0) == 0) {
            Log.e("c", "no");
            // The counter goes from 0 to 1 here, so the tutorial appears only once and the later
            // branch starts counting from 1.
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("launch_count", 1);
            editor.apply();
            // The tutorial loads after one second and the method returns, so the first launch gets
            // neither a review prompt nor the home page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.binding.webView.loadUrl("file:///android_asset/www/index.html");
                }
            }, 1000L);
            return;
        }
        Log.e("c", "yes");
        // launchCount is the value before this launch is counted, and launchCount + 1 is stored.
        // Trace: the first launch stores 1, the second reads 1 and stores 2, and the third reads 2
        // and requests a review.
        int launchCount = this.prefs.getInt("launch_count", 1);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("launch_count", launchCount + 1);
        editor.apply();
        // Ask for an in-app review on the third launch
        if (launchCount == 2) {
            final ReviewManager reviewManager = ReviewManagerFactory.create(this);
            // The review request is asynchronous; the review flow is launched only if the request
            // succeeds.
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewTaskComplete(reviewManager, task));
        }
        // The home page loads after a two-second delay. homeUrl is read only when the runnable
        // runs, after onCreate has applied any url extra.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.binding.webView.loadUrl(MainActivity.this.homeUrl);
            }
        }, 2000L);
    }

    private void onReviewTaskComplete(ReviewManager reviewManager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(this, task.getResult());
        }
    }

    private static void onNotificationPermissionResult(Object result) {
    }

    /**
     * Reloads the last recorded URL only when a network is present; otherwise a short
     * no-connection toast appears and the views stay as they are.
     */
    private void onRetryClicked(View view) {
        if (isNetworkAvailable().booleanValue()) {
            this.binding.webView.loadUrl(this.currentUrl);
        } else {
            Toast.makeText(this, getString(R.string.noConnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Showing the no-connection view also hides the loading image. Hiding the view leaves the
     * loading image as it is.
     */
    private void updateSplashVisibility(boolean show) {
        if (show) {
            this.binding.loadingImage.setVisibility(View.GONE);
        }
        this.binding.noConnectionView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Entering the loading state hides the menu and makes the WebView INVISIBLE, so it keeps its
     * layout size while the page renders, and shows the loading image. The no-connection view is
     * hidden only if a network is present. Leaving the state reverses this and cancels the
     * fallback timer.
     */
    private void updateLoadingState(boolean loading) {
        this.binding.menuWebView.setVisibility(loading ? View.GONE : getMenuVisibility());
        this.binding.webView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        if (loading) {
            this.binding.loadingImage.setVisibility(View.VISIBLE);
        } else {
            this.binding.loadingImage.setVisibility(View.GONE);
        }
        if (loading && isNetworkAvailable().booleanValue()) {
            this.binding.noConnectionView.setVisibility(View.GONE);
        }
        if (loading) {
            // Each entry into the loading state restarts the ten-second fallback.
            startTimeoutTimer();
            return;
        }
        CountDownTimer countDownTimer = this.timeoutTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Cancels any earlier timer so only one fallback runs. After 10 seconds, onFinish leaves the
     * loading state even if the page never finished; the one-second ticks do nothing.
     */
    private void startTimeoutTimer() {
        CountDownTimer countDownTimer = this.timeoutTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.timeoutTimer = new CountDownTimer(10000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                MainActivity.this.updateLoadingState(false);
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only file-chooser results (request code 100) that have a pending callback.
        // parseResult turns the result into URIs, or null on cancel, and the callback is cleared
        // so it is answered once.
        if (requestCode != 100 || this.fileChooserCallback == null) {
            return;
        }
        this.fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        this.fileChooserCallback = null;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // no earlier page.
        if (this.binding.webView.canGoBack()) {
            this.binding.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MainLayoutBinding inflated = MainLayoutBinding.inflate(getLayoutInflater());
        this.binding = inflated;
        setContentView(inflated.getRoot());
        // From API 33, posting notifications needs a run-time permission; it is requested on every
        // creation.
        if (Build.VERSION.SDK_INT >= 33) {
            this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
        // getPreferences(0) returns this activity's private preference file, the same one
        // configureWebView updates.
        SharedPreferences preferences = getPreferences(0);
        this.prefs = preferences;
        // The menu is only set up after the first launch
        if (preferences.getInt("launch_count", 0) != 0) {
            this.hasMenu = true;
            this.binding.menuWebView.setVisibility(getMenuVisibility());
            this.binding.menuWebView.getSettings().setJavaScriptEnabled(true);
            this.binding.menuWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            this.binding.menuWebView.getSettings().setDomStorageEnabled(true);
            this.binding.menuWebView.loadUrl("file:///android_asset/www/menu.html");
            this.binding.menuWebView.addJavascriptInterface(new MenuJsBridge(this, this), "MenuInterface");
        }
        this.binding.noConnectionView.findViewById(R.id.retryButton).setOnClickListener(view -> onRetryClicked(view));
        // Starts in the loading state, which also starts the ten-second fallback timer, before any
        // page is requested.
        updateLoadingState(true);
        com.bumptech.glide.Glide.with(this).load(R.drawable.loading).into(this.binding.loadingImage);
        configureWebView();
        Intent intent = getIntent();
        // With no url extra, tapping a push notification loads the url from its additional data.
        // With a url extra, a network URL replaces homeUrl before the delayed first load reads it.
        if (!intent.hasExtra("url")) {
            OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
                @Override
                public void notificationOpened(OSNotificationOpenedResult result) {
                    JSONObject data = result.getNotification().getAdditionalData();
                    try {
                        // A notification without a url key throws JSONException, which is printed
                        // and leaves the page unchanged.
                        MainActivity.this.binding.webView.loadUrl(data.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            String url = intent.getExtras().getString("url");
            if (URLUtil.isNetworkUrl(url)) {
                this.homeUrl = url;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the storage request from the download listener (code 101). The download is
        // not retried; the toast asks the user to try again.
        if (requestCode != 101) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Без этого разрашения вы не сможете скачивать файлы...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Теперь попробуйте скачать файл ещё раз", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // When a value is absent, currentUrl falls back to homeUrl and timeOut to true.
        this.currentUrl = bundle.getString("curr_url", this.homeUrl);
        this.timeOut = bundle.getBoolean("time_out", true);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("curr_url", this.currentUrl);
        bundle.putBoolean("time_out", this.timeOut);
    }
}
