/*
 * Takes back a resource handed to it as a plain object.
 */
package app.offline;

public interface ResourceConsumer
{
    void releaseValue(Object resource);
}
