package app.offline;

import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.common.util.concurrent.Uninterruptibles;

/**
 * A FrozenList of the inputs' values, in input order, once every input is done. When all must
 * succeed, the first failure or cancellation decides the outcome; otherwise a failed input gives
 * null in its place.
 */
public class FutureCombination extends FutureBase
{
    public final boolean allMustSucceed;
    public final FrozenList futures;
    private final Object[] values;
    private final AtomicInteger remaining;

    public FutureCombination(boolean allMustSucceed, FrozenList futures)
    {
        this.allMustSucceed = allMustSucceed;
        this.futures = futures;
        values = new Object[futures.size()];
        // Counts the inputs still to report. It is atomic because inputs may complete on different
        // threads.
        remaining = new AtomicInteger(futures.size());
        // With no inputs no listener ever runs, so the future completes now with the empty list
        // itself.
        if(futures.isEmpty())
        {
            complete(futures);
        }
        for(int i = 0; i < futures.size(); i++)
        {
            // Each listener gets its own index copy and writes its own slot, so order follows the
            // inputs, not completion.
            int index = i;
            ObservableFuture future = (ObservableFuture) futures.get(i);
            future.addListener(() -> collect(index, future), DirectExecutor.INSTANCE);
        }
    }

    private void collect(int index, ObservableFuture future)
    {
        try
        {
            values[index] = Uninterruptibles.getUninterruptibly(future);
        }
        catch(ExecutionException | CancellationException e)
        {
            if(allMustSucceed)
            {
                // This returns without counting down, so the list is never built and the first
                // failed input's outcome stands.
                setFrom(future);
                return;
            }
        }
        // Without allMustSucceed a failed input still counts down and leaves null in its slot.
        if(remaining.decrementAndGet() == 0)
        {
            complete(FrozenList.copyOf(Arrays.asList(values)));
        }
    }
}
