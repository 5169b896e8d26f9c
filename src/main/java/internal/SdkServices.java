/*
 * Shared instance that gives access to one ErrorReporter.
 */
package internal;

public final class SdkServices
{
    public static final SdkServices INSTANCE = new SdkServices();

    public final ErrorReporter errorReporter = new ErrorReporter();
}
