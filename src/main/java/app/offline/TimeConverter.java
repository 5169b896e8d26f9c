/*
 * Declares identityLong, which takes a long and returns a long.
 */
package app.offline;

public interface TimeConverter
{
    long identityLong(long value);
}
