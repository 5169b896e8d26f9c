/*
 * Something that frees what it holds when release is called.
 */
package client;

public interface Releasable
{
    void release();
}
