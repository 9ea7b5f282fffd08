package app.amap.util;

import android.util.Log;

public class FluttifyDebug {

    /**
     * Debug logging follows Android's own switch for the callbacks' tag, off by default:
     * adb shell setprop log.tag.java-callback DEBUG
     */
    public static boolean isDebugEnabled() {
        // The 13-character tag stays under the 23-character limit older Android enforces.
        return Log.isLoggable("java-callback", Log.DEBUG);
    }
}
