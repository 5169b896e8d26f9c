/*
 * Logs a message at info level under the DebugLog tag.
 */
package util;

import android.util.Log;

public final class DebugLog
{
    public static final String TAG = "DebugLog";

    public static void info(String message)
    {
        Log.i(TAG, message);
    }
}
