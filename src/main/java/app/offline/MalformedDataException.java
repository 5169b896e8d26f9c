/*
 * Checked exception for malformed input data, with a message and a cause; create builds the same
 * thing as the constructor.
 */
package app.offline;

public class MalformedDataException extends Exception
{
    public MalformedDataException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public static MalformedDataException create(String message, Throwable cause)
    {
        return new MalformedDataException(message, cause);
    }
}
