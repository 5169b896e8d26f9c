/*
 * A future that already holds the given failure once it is constructed.
 */
package app.offline;

public class FailedFuture extends FutureBase
{
    public FailedFuture(Throwable error)
    {
        completeExceptionally(error);
    }
}
