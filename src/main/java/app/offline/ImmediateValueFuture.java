/*
 * A future completed with its value at construction; NULL_FUTURE is one shared instance that holds
 * null.
 */
package app.offline;

public class ImmediateValueFuture extends FutureBase
{
    public static final ImmediateValueFuture NULL_FUTURE = new ImmediateValueFuture(null);

    public ImmediateValueFuture(Object value)
    {
        complete(value);
    }
}
