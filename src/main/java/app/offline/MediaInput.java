package app.offline;

import java.io.EOFException;

/**
 * Media data that the caller hands in.
 */
public interface MediaInput
{
    /**
     * Copies length bytes into buffer at offset without consuming them. Returns false, or throws
     * EOFException when allowEndOfInput is false, if the input ends first.
     */
    boolean peekFully(byte[] buffer, int offset, int length, boolean allowEndOfInput)
            throws EOFException;
}
