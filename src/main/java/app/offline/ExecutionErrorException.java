/*
 * Unchecked exception that carries an Error as its cause.
 */
package app.offline;

public class ExecutionErrorException extends RuntimeException
{
    public ExecutionErrorException(Error cause)
    {
        super(cause);
    }
}
