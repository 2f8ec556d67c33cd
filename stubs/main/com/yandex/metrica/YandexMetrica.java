// Stand-in for AppMetrica's YandexMetrica: the served SDK throws on each event unless activated with an API key,
// which the app has none of. It logs each reported event.
package com.yandex.metrica;

import android.util.Log;

public final class YandexMetrica {
    public static void reportEvent(String eventName, String json) {
        Log.i("YandexMetrica", eventName + " " + json);
    }
}
