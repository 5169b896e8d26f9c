package app.offline;

/**
 * When run, calls the supplier and takes the outcome of the future it returns, or fails with what
 * it throws.
 */
public class RunnableFutureTask extends FutureBase implements Runnable
{
    public final AsyncSupplier supplier;

    public RunnableFutureTask(AsyncSupplier supplier)
    {
        this.supplier = supplier;
    }

    @Override
    public void run()
    {
        try
        {
            // A throwing supplier, or a null future it returns, fails this future instead of
            // leaving it pending.
            setFuture(supplier.call());
        }
        catch(Throwable e)
        {
            completeExceptionally(e);
        }
    }
}
