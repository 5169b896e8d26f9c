/*
 * Applies a plain function to the input's value and completes with its return; an exception the
 * function throws fails this future instead.
 */
package app.offline;

public class TransformingFuture extends TransformingFutureBase
{
    public TransformingFuture(ObservableFuture input, ValueFunction function)
    {
        super(input, function);
    }

    @Override
    protected void transform(Object value)
    {
        complete(((ValueFunction) function).apply(value));
    }
}
