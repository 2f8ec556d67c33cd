// Stand-in for the analytics tracker: it logs each tracked event.
package tracking;

import android.util.Log;

import trackingevent.TrackerEvent;

public final class Tracker {
    public static void track(TrackerEvent event) {
        Log.i("Tracker", event.toString());
    }
}
