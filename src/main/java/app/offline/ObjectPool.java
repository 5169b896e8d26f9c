/*
 * Holds a fixed size given at construction and nothing else.
 */
package app.offline;

public final class ObjectPool
{
    public final int size;

    public ObjectPool(int size)
    {
        this.size = size;
    }
}
