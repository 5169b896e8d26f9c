/*
 * Logs a message at error level under the fixed OfflineSignals tag.
 */
package app.offline;

import android.util.Log;

public final class SdkLog
{
    public static final String TAG = "OfflineSignals";

    public static void report(String message)
    {
        Log.e(TAG, message);
    }
}
