/*
 * Supplies work that finishes later: call returns a future rather than a value, and may throw.
 */
package app.offline;

public interface AsyncSupplier
{
    ObservableFuture call()
            throws Exception;
}
