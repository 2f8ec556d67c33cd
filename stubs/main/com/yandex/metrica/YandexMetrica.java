// Stand-in for AppMetrica's YandexMetrica, which no registry serves here: it logs each reported event.
package com.yandex.metrica;

import android.util.Log;

public final class YandexMetrica {
    public static void reportEvent(String eventName, String json) {
        Log.i("YandexMetrica", eventName + " " + json);
    }
}
