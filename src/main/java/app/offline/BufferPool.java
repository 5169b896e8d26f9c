/*
 * Holds a fixed size given at construction and nothing else.
 */
package app.offline;

public final class BufferPool
{
    public final int size;

    public BufferPool(int size)
    {
        this.size = size;
    }
}
