// Stand-in for the OneSignal push SDK's opened-notification result: getNotification() gives the notification,
// whose getAdditionalData() is its additional data.
package com.onesignal;

import org.json.JSONObject;

public final class OSNotificationOpenedResult {
    private final Notification notification;

    OSNotificationOpenedResult(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final JSONObject additionalData;

        Notification(JSONObject additionalData) {
            this.additionalData = additionalData;
        }

        public JSONObject getAdditionalData() {
            return additionalData;
        }
    }
}
