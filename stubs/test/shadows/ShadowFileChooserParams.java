// Stand-in for the device's WebView provider, which Robolectric doesn't have: FileChooserParams.parseResult
// gives the result's data Uri for RESULT_OK and null otherwise. Registered in robolectric.properties.
package shadows;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        // Unlike the WebView provider, a null data Uri gives {null}, not null.
        return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
    }
}
