/*
 * Unchecked exception that carries any throwable as its cause.
 */
package app.offline;

public class UncheckedExecutionFailure extends RuntimeException
{
    public UncheckedExecutionFailure(Throwable cause)
    {
        super(cause);
    }
}
