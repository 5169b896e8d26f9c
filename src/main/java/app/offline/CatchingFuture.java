package app.offline;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import com.google.common.util.concurrent.Uninterruptibles;

/**
 * Runs as a listener of input: a value passes on, and so does a failure whose cause is not an
 * instance of exceptionType. Any other failure's cause goes to the fallback.
 */
public class CatchingFuture extends FutureBase implements Runnable
{
    public final ObservableFuture input;
    public final Class exceptionType;
    public final Object fallback;

    public CatchingFuture(ObservableFuture input, Class exceptionType, Object fallback)
    {
        this.input = input;
        this.exceptionType = exceptionType;
        this.fallback = fallback;
    }

    /**
     * Meant to run as input's listener once input is done; if called earlier, it blocks until
     * then.
     */
    @Override
    public void run()
    {
        Throwable cause;
        try
        {
            complete(Uninterruptibles.getUninterruptibly(input));
            return;
        }
        catch(ExecutionException e)
        {
            cause = e.getCause();
        }
        catch(CancellationException e)
        {
            // A cancelled input cancels this future, and the fallback never sees it.
            cancel(false);
            return;
        }
        // A cause of another type passes on untouched, and the fallback is not called.
        if(!exceptionType.isInstance(cause))
        {
            completeExceptionally(cause);
            return;
        }
        try
        {
            // Whatever recover throws becomes this future's failure, including a cast error from a
            // fallback of the wrong interface.
            recover(cause);
        }
        catch(Throwable e)
        {
            completeExceptionally(e);
        }
    }

    protected void recover(Throwable cause)
            throws Exception
    {
        // Subclasses override this; AsyncCatchingFuture expects a future from its fallback
        // instead.
        complete(((ValueFunction) fallback).apply(cause));
    }
}
