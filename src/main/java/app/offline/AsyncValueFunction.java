/*
 * Maps a value to a future of the result, and may throw.
 */
package app.offline;

public interface AsyncValueFunction
{
    ObservableFuture apply(Object value)
            throws Exception;
}
