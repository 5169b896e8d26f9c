/*
 * A combination in which any input's failure or cancellation decides the outcome.
 */
package app.offline;

public class ListCollectingFuture extends FutureCombination
{
    public ListCollectingFuture(FrozenList futures)
    {
        super(true, futures);
    }
}
