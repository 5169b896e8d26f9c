package app.offline;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import com.google.common.util.concurrent.Uninterruptibles;

/**
 * The base of every future here: CompletableFuture holds the outcome, and each listener runs on
 * its executor once the outcome is set.
 */
public class FutureBase extends CompletableFuture implements ObservableFuture
{
    @Override
    public void addListener(Runnable listener, Executor executor)
    {
        // Fires for a value, a failure and a cancellation alike, and runs at once on the calling
        // thread when the future is already done.
        whenComplete((value, error) -> executor.execute(listener));
    }

    /**
     * Takes the outcome of done, which must be done: its value, its failure's cause or its
     * cancellation.
     */
    public void setFrom(Future done)
    {
        try
        {
            // Waits if done has not finished yet; an interrupt does not abort the wait and stays
            // set on the thread.
            complete(Uninterruptibles.getUninterruptibly(done));
        }
        catch(ExecutionException e)
        {
            completeExceptionally(e.getCause());
        }
        catch(CancellationException e)
        {
            cancel(false);
        }
    }

    /**
     * Takes the outcome of other once it is done.
     */
    public void setFuture(ObservableFuture other)
    {
        // Only the first outcome sticks, so if this future is already done, the copied outcome is
        // ignored.
        other.addListener(() -> setFrom(other), DirectExecutor.INSTANCE);
    }
}
