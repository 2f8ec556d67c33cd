// Stand-in for the push SDK's opened-notification result: e() gives the notification, whose d() is its additional data.
package com.onesignal;

import org.json.JSONObject;

public final class d1_2 {
    private final Notification notification;

    d1_2(Notification notification) {
        this.notification = notification;
    }

    public Notification e() {
        return notification;
    }

    public static final class Notification {
        private final JSONObject additionalData;

        Notification(JSONObject additionalData) {
            this.additionalData = additionalData;
        }

        public JSONObject d() {
            return additionalData;
        }
    }
}
