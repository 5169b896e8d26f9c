/*
 * Maps one value to another synchronously, with no checked exceptions.
 */
package app.offline;

public interface ValueFunction
{
    Object apply(Object value);
}
