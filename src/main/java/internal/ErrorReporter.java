package internal;

import android.util.Log;

/**
 * Logs errors with the place they came from. No reporting service stands behind it here.
 */
public final class ErrorReporter
{
    public static final String TAG = "ErrorReporter";

    public void report(Throwable error, String place)
    {
        // place becomes the log message, and error is attached as its stack trace.
        Log.e(TAG, place, error);
    }
}
