/*
 * Holds a fixed size given at construction and nothing else.
 */
package app.offline;

public final class HandlePool
{
    public final int size;

    public HandlePool(int size)
    {
        this.size = size;
    }
}
