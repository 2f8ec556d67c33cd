/*
 * Robolectric tests of the WebViewClient, WebChromeClient, download listener, JavaScript bridge
 * and permission and result callbacks that MainActivity sets up for its main web view. Before each
 * test a first launch is made and its parts are taken from the shadows, so the tests call the
 * client callbacks directly in the order a page load would and switch the network through
 * setNetwork. Started activities are read with nextStarted, toasts from ShadowToast and analytics
 * from the log tags of the stubs. checkActivities(true) makes starting an intent that nothing
 * resolves throw, which the failure paths use.
 */
package com.brinonex.Solncetur;

import static com.brinonex.Solncetur.MainActivityTest.HOME;
import static com.brinonex.Solncetur.MainActivityTest.idle;
import static com.brinonex.Solncetur.MainActivityTest.loaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinonex.Solncetur.databinding.MainLayoutBinding;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    /**
     * Set afresh by launch before each test; client is the WebViewClient that the activity
     * installed on webView.
     */
    private MainActivity activity;
    private MainLayoutBinding binding;
    private WebView webView;
    private WebViewClient client;

    /** The request that a page gives when a link to url is followed (the app asks it only for its URL). */
    static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so only getUrl works; a method with
        // another return type, such as isRedirect, would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Before
    public void launch() {
        activity = LaunchApp.launch(null).get();
        binding = MainActivity.getBinding(activity);
        webView = binding.webView;
        client = shadowOf(webView).getWebViewClient();
        nextStarted(); // the launch's request for the notification permission
    }

    /** Sets the network that activity sees (null: none) and gives the one it saw before. */
    private static NetworkInfo setNetwork(Activity activity, NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        // The shadow changes what getActiveNetworkInfo returns from now on; tests restore the
        // saved value by passing it back.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return before;
    }

    private static ValueCallback<Uri[]> callback(String name, List<String> answers) {
        // Records each delivered answer in order as name=value, where Arrays.toString gives null
        // for a null array, so a cancelled chooser shows as name=null.
        return value -> answers.add(name + "=" + Arrays.toString(value));
    }

    private Intent nextStarted() {
        // Takes the oldest intent from the application's queue of started activities, or null when
        // it is empty; each call removes one, so tests call it once per expected start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void retry() {
        // Clicks the retry button in the offline view, which reloads the current page when a
        // network is there.
        binding.noConnectionView.findViewById(R.id.retryButton).performClick();
    }

    @Test
    public void linksOpenOutsideOrLoadInWebView() {
        // true means the client handled the link itself; a tel: link opens the dialer.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:+79001234567")));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        // Retry reloads the last URL given to shouldOverrideUrlLoading, even the tel: link that
        // opened outside.
        retry();
        assertEquals("tel:+79001234567", loaded(webView));
        // Messenger and social links, whether matched by scheme or by host, open in a viewer app
        // with the URL unchanged.
        for (String url : new String[] {"https://api.whatsapp.com/send?phone=7900", "vk://club1", "https://vk.com/club1",
                "https://www.instagram.com/solnce", "https://ok.ru/group1"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)));
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // Viber links go to the Viber package with the plus dropped from the number, and show a
        // toast.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("viber://chat?number=+79001234567")));
        Intent viber = nextStarted();
        assertEquals("com.viber.voip", viber.getPackage());
        assertEquals("viber://chat?number=79001234567", viber.getDataString());
        assertEquals("Открываем...", ShadowToast.getTextOfLatestToast());
        // Other hosts open outside, as do site URLs whose query mentions rbk.money and foreign
        // URLs that name the site only in their query; the loaded URL stays the tel: one, so none
        // of them reached the web view.
        for (String url : new String[] {"https://example.org/page", "https://travel-agency.example/pay?via=rbk.money",
                "https://example.org/?from=https://travel-agency.example/tours"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)));
            assertEquals(url, nextStarted().getDataString());
            assertEquals("tel:+79001234567", loaded(webView));
        }
        // Site links load in the web view: the bare host and the root with a query become /tours,
        // and deeper paths stay as they are.
        String[][] siteLinks = {{"https://travel-agency.example", "https://travel-agency.example/tours"},
                {"https://travel-agency.example/tours/3", "https://travel-agency.example/tours/3"},
                {"https://travel-agency.example/?utm_source=x", "https://travel-agency.example/tours"}};
        for (String[] link : siteLinks) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(link[0])));
            assertEquals(link[1], loaded(webView));
        }
        // No site link started an outside activity.
        assertNull(nextStarted());
        // From here, a start that no activity resolves throws; the client must still return true
        // for each link, so the failure does not escape it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String url : new String[] {"tel:+7900", "vk://club1", "viber://chat?number=+7900", "market://details?id=ru.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)));
        }
    }

    @Test
    public void reachingSiteRootInHistoryLoadsTours() {
        client.onPageFinished(webView, HOME);
        // A deeper page in history leaves the page shown and loads nothing.
        client.doUpdateVisitedHistory(webView, "https://travel-agency.example/tours/3", false);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertNull(loaded(webView));
        // Reaching the site root, even with a query, hides the page behind the loading image and
        // loads /tours instead.
        client.doUpdateVisitedHistory(webView, "https://travel-agency.example/?from=menu", false);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, binding.loadingImage.getVisibility());
        assertEquals("https://travel-agency.example/tours", loaded(webView));
    }

    @Test
    public void pageStartShowsOfflineViewWithoutNetworkElseLoadingStateButForHomeUrl() {
        // Saved so that the network can be restored two steps later.
        NetworkInfo online = setNetwork(activity, null);
        // Without a network, a page start shows the offline view and not the loading image.
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, binding.noConnectionView.getVisibility());
        assertEquals(View.GONE, binding.loadingImage.getVisibility());
        setNetwork(activity, online);
        // With HOME finished, starting HOME again keeps the page visible, while starting any other
        // page hides it behind the loading image.
        client.onPageFinished(webView, HOME);
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.GONE, binding.noConnectionView.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        client.onPageStarted(webView, "https://travel-agency.example/tours/3", null);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, binding.loadingImage.getVisibility());
    }

    @Test
    public void timersEndLoadingStateOrShowOfflineViewForUnfinishedPage() {
        // The launch's loading state ends within 10 s, leaving the page shown and the loading
        // image gone.
        idle(10);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, binding.loadingImage.getVisibility());
        String page = "https://travel-agency.example/tours/3";
        client.onPageStarted(webView, page, null);
        // Once the page is committed visible, it is shown within 1 s, before it finishes.
        client.onPageCommitVisible(webView, page);
        idle(1);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // 1 + 19 = 20 s after its start, an unfinished page brings up the offline view.
        idle(19);
        assertEquals(View.VISIBLE, binding.noConnectionView.getVisibility());
        // An online page start hides the offline view again, and a finished page doesn't bring it
        // back: it stays hidden 19 + 1 = 20 s after this start, and 20 s after HOME finishes.
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);
        idle(19);
        client.onPageStarted(webView, HOME, null);
        idle(1);
        assertEquals(View.GONE, binding.noConnectionView.getVisibility());
        client.onPageFinished(webView, HOME);
        idle(20);
        assertEquals(View.GONE, binding.noConnectionView.getVisibility());
    }

    @Test
    public void pageFinishedShowsMenuOnLaterLaunchesWithNetwork() {
        // On the test's first launch, a finished page leaves the menu hidden.
        client.onPageFinished(webView, HOME);
        assertEquals(View.GONE, binding.menuWebView.getVisibility());
        // A second launch counts as a later one, where a finished page shows the menu along with
        // the page, but only while a network is there.
        MainActivity later = LaunchApp.launch(null).get();
        MainLayoutBinding laterBinding = MainActivity.getBinding(later);
        WebViewClient laterClient = shadowOf(laterBinding.webView).getWebViewClient();
        laterClient.onPageFinished(laterBinding.webView, HOME);
        assertEquals(View.VISIBLE, laterBinding.menuWebView.getVisibility());
        assertEquals(View.VISIBLE, laterBinding.webView.getVisibility());
        setNetwork(later, null);
        laterClient.onPageFinished(laterBinding.webView, HOME);
        assertEquals(View.GONE, laterBinding.menuWebView.getVisibility());
    }

    @Test
    public void retryWithoutNetworkShowsToastAndLoadsNothing() {
        setNetwork(activity, null);
        retry();
        assertEquals("Нет подключения к интернету", ShadowToast.getTextOfLatestToast());
        assertNull(loaded(webView));
    }

    @Test
    public void pushEventReportsToEveryAnalyticsAndNothingForBadJson() throws JSONException {
        MainActivity.AppJsBridge solnce = (MainActivity.AppJsBridge) shadowOf(webView).getJavascriptInterface("SOLNCE");
        // JSON without an event key and text that isn't JSON report nothing to either analytics
        // stub.
        solnce.pushEvent("{\"tour\":\"Sochi\"}");
        solnce.pushEvent("order Sochi");
        assertTrue(ShadowLog.getLogsForTag("YandexMetrica").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());
        // With an event key, both stubs get the event's value as the name and the whole JSON
        // string as the data, since each stub logs its name, a space and its JSON.
        String json = "{\"event\":\"order\",\"tour\":\"Sochi\"}";
        solnce.pushEvent(json);
        assertEquals("order " + json, ShadowLog.getLogsForTag("YandexMetrica").get(0).msg);
        assertEquals("order " + json, ShadowLog.getLogsForTag("Tracker").get(0).msg);
        // jsonToMap makes one map entry per key of the object, holding that key's value.
        assertEquals(Map.of("event", "order", "tour", "Sochi"), solnce.jsonToMap(new JSONObject(json)));
    }

    @Test
    public void downloadAsksForStoragePermissionThenQueuesFile() {
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        String url = "https://travel-agency.example/files/memo";
        // Without the storage permission, the download only shows a toast and asks for the
        // permission with request code 101.
        listener.onDownloadStart(url, "Mozilla", "attachment; filename=\"memo.pdf\"", "application/pdf", 1024);
        assertTrue(ShadowToast.showedToast("Разрешите сохранение файлов на ваше устройство"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Once granted, the same download is queued; one request in all shows that the first
        // attempt queued nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        listener.onDownloadStart(url, "Mozilla", "attachment; filename=\"memo.pdf\"", "application/pdf", 1024);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The file name comes from the Content-Disposition header, and the file goes into a
        // Downloads folder.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/memo.pdf"));
        assertEquals("Скачиваем файл", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionAnswerShowsGrantedOrDeniedToast() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // An answer to another request code, such as 102, shows nothing; only answers for 101 get
        // a denied or granted toast.
        activity.onRequestPermissionsResult(102, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(101, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Без этого разрашения вы не сможете скачивать файлы...", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(101, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Теперь попробуйте скачать файл ещё раз", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserHandsChosenFileOrNullToWaitingCallback() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Minimal chooser parameters; the started intent is the one createIntent gives, asking for
        // any file through ACTION_GET_CONTENT.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[] {"*/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
            }
        };
        List<String> answers = new ArrayList<>();
        // true tells the web view that the callback will be answered; the chooser starts with
        // request code 100.
        assertTrue(chrome.onShowFileChooser(webView, callback("first", answers), params));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // A second chooser opened while the first waits answers the first with null at once, as
        // the order of the answers shows.
        chrome.onShowFileChooser(webView, callback("second", answers), params);
        Uri file = Uri.parse("content://media/external/file/7");
        // A result with another request code is ignored; only the one for 100 hands the file to
        // the waiting callback, and only once.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(file));
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(file));
        chrome.onShowFileChooser(webView, callback("third", answers), params);
        // A cancelled chooser hands null to its callback.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("first=null", "second=[" + file + "]", "third=null"), answers);
        // With no activity to pick a file, onShowFileChooser gives false and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(webView, callback("fourth", answers), params));
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }
}
