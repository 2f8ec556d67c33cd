// Stand-in for the OneSignal push SDK, which needs Firebase messaging and a push server: setNotificationOpenedHandler
// keeps the handler of opened notifications, and notificationOpened, the push side, hands it each notification
// opened with its data.
package com.onesignal;

import org.json.JSONObject;

public final class OneSignal {
    private static OSNotificationOpenedHandler handler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler openedHandler) {
        handler = openedHandler;
    }

    public static void notificationOpened(JSONObject additionalData) {
        if (handler != null) {
            handler.notificationOpened(new OSNotificationOpenedResult(new OSNotificationOpenedResult.Notification(additionalData)));
        }
    }
}
