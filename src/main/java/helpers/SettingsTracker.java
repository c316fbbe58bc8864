package helpers;

import android.content.Context;
import android.util.Log;

/**
 * Notes each opening of the settings screen in the log.
 */
public class SettingsTracker {

    private static final SettingsTracker INSTANCE = new SettingsTracker();

    public static SettingsTracker getInstance() {
        return INSTANCE;
    }

    public void track(final Context context) {
        Log.v("settings", "settings opened from " + context.getClass().getSimpleName());
    }
}
