/*
 * Passes the input's value to a function that returns a future, and completes with that future's
 * outcome rather than with the function's return.
 */
package app.offline;

public class AsyncTransformingFuture extends TransformingFutureBase
{
    public AsyncTransformingFuture(ObservableFuture input, AsyncValueFunction function)
    {
        super(input, function);
    }

    @Override
    protected void transform(Object value)
            throws Exception
    {
        setFuture(((AsyncValueFunction) function).apply(value));
    }
}
