package app.offline;

import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

/**
 * Takes input's outcome if input is done when fire runs; otherwise fails with TimeoutException
 * and cancels input. fire runs both when input completes and when timeoutTask goes off.
 */
public class TimeoutFuture extends FutureBase
{
    public final ObservableFuture input;
    public volatile Future timeoutTask;

    public TimeoutFuture(ObservableFuture input)
    {
        this.input = input;
    }

    public void fire()
    {
        // fire may run twice, once from input's completion and once from the timer; the second run
        // finds this future done and changes nothing.
        if(input.isDone())
        {
            setFrom(input);
        }
        else if(completeExceptionally(new TimeoutException("Timed out waiting for " + input)))
        {
            // Only the call that set the timeout cancels input, with interruption allowed.
            input.cancel(true);
        }
        Future task = timeoutTask;
        // timeoutTask may still be unset, in which case there is no timer to stop.
        if(task != null)
        {
            task.cancel(false);
        }
    }
}
