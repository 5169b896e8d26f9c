/*
 * A single action that takes no argument and returns nothing.
 */
package app.offline;

public interface SimpleAction
{
    void noop();
}
