package app.offline;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * FutureBase implements this on CompletableFuture; listeners run for every outcome.
 */
public interface ObservableFuture extends Future
{
    /**
     * Runs listener on executor once this future is done, or at once when it is done already.
     */
    void addListener(Runnable listener, Executor executor);
}
