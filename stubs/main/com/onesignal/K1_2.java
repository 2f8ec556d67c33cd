// Stand-in for the push SDK under the names MainActivity calls: F1 keeps the handler of opened
// notifications, and notificationOpened, the push side, hands it each notification opened with its data.
package com.onesignal;

import org.json.JSONObject;

public final class K1_2 {
    private static y_2 handler;

    public interface y_2 {
        void a(d1_2 result);
    }

    public static void F1(y_2 openedHandler) {
        handler = openedHandler;
    }

    public static void notificationOpened(JSONObject additionalData) {
        if (handler != null) {
            handler.a(new d1_2(new d1_2.Notification(additionalData)));
        }
    }
}
