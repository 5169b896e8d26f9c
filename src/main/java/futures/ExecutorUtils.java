package futures;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import app.offline.FutureBase;

public final class ExecutorUtils
{
    /**
     * Hands each task on to executor. When executor rejects it, future fails with the rejection
     * instead of waiting for a task that never runs.
     */
    public static Executor propagatingExecutor(Executor executor, FutureBase future)
    {
        return task ->
        {
            try
            {
                executor.execute(task);
            }
            catch(RejectedExecutionException e)
            {
                // Only rejection is caught, and a future already done ignores it; other exceptions
                // reach the caller.
                future.completeExceptionally(e);
            }
        };
    }
}
