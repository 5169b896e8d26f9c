/*
 * Holds a fixed size given at construction and nothing else.
 */
package app.offline;

public final class ResourcePool
{
    public final int size;

    public ResourcePool(int size)
    {
        this.size = size;
    }
}
