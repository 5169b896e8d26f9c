package androidx.activity;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class k_2
{
    /**
     * future.get() that keeps waiting when the thread is interrupted, and sets the interrupt flag
     * again before it returns or throws.
     */
    public static Object d0(Future future)
            throws ExecutionException
    {
        boolean interrupted = false;
        try
        {
            while(true)
            {
                try
                {
                    return future.get();
                }
                catch(InterruptedException e)
                {
                    interrupted = true;
                }
            }
        }
        finally
        {
            if(interrupted)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
}
