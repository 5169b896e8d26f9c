package app.offline;

/**
 * Input that is not a well-formed protocol buffer message.
 */
public class ProtoFormatException extends Exception
{
    public ProtoFormatException(String message)
    {
        super(message);
    }

    /**
     * Each call builds a new exception, so the stack trace shows the caller.
     */
    public static ProtoFormatException invalidUtf8()
    {
        return new ProtoFormatException("Message holds a string that is not valid UTF-8.");
    }
}
