package util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.google.common.util.concurrent.Uninterruptibles;

import app.offline.ResultCallback;

/**
 * Runs once future is done. kind tells what the listener is for; 6, the only one, is a result
 * callback: the value goes to callback.onCacheHitSuccess, and the cause of a failure, or a
 * cancellation, to callback.onCacheHitFailure.
 */
public final class ListenerRunnable implements Runnable
{
    public final Future future;
    public final ResultCallback callback;
    public final int kind;

    public ListenerRunnable(Future future, ResultCallback callback, int kind)
    {
        this.future = future;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        // run does not read kind; it always reports to callback.
        Object value;
        try
        {
            // Blocks if future is not done yet; meant to run as its listener.
            value = Uninterruptibles.getUninterruptibly(future);
        }
        catch(ExecutionException e)
        {
            // The cause is passed on, not the ExecutionException that wraps it.
            callback.onCacheHitFailure(e.getCause());
            return;
        }
        catch(CancellationException e)
        {
            // A cancellation has no cause, so the CancellationException itself is passed.
            callback.onCacheHitFailure(e);
            return;
        }
        callback.onCacheHitSuccess(value);
    }
}
