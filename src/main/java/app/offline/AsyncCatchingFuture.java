/*
 * Recovers a caught failure through a fallback that returns a future, and completes with that
 * future's outcome instead of a plain value.
 */
package app.offline;

public class AsyncCatchingFuture extends CatchingFuture
{
    public AsyncCatchingFuture(ObservableFuture input, Class exceptionType, AsyncValueFunction fallback)
    {
        super(input, exceptionType, fallback);
    }

    @Override
    protected void recover(Throwable cause)
            throws Exception
    {
        setFuture(((AsyncValueFunction) fallback).apply(cause));
    }
}
