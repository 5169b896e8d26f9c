package app.offline;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import com.google.common.util.concurrent.Uninterruptibles;

/**
 * Runs as a listener of input: input's value goes through the function, while its failure passes
 * on and its cancellation cancels this future.
 */
public abstract class TransformingFutureBase extends FutureBase implements Runnable
{
    public final ObservableFuture input;
    public final Object function;

    protected TransformingFutureBase(ObservableFuture input, Object function)
    {
        this.input = input;
        this.function = function;
    }

    @Override
    public void run()
    {
        Object value;
        try
        {
            // Run as input's listener, so input is done and this does not wait.
            value = Uninterruptibles.getUninterruptibly(input);
        }
        catch(ExecutionException | CancellationException e)
        {
            // Failure and cancellation are both copied from input, and the function is skipped.
            setFrom(input);
            return;
        }
        try
        {
            transform(value);
        }
        catch(Throwable e)
        {
            // A throwing function, or one of the wrong interface, fails this future rather than
            // the listener's thread.
            completeExceptionally(e);
        }
    }

    protected abstract void transform(Object value)
            throws Exception;
}
