/*
 * Stand-in for the FLAC extension's FlacLibrary, which can't be had here. It is on the test
 * classpath only and never goes into the library's jar.
 */
package androidx.media3.decoder.flac;

public final class FlacLibrary
{
    /**
     * The real extension answers whether its native decoder loaded; this stand-in has none to
     * load and stands for an extension that is present.
     */
    public static boolean isAvailable()
    {
        return true;
    }
}
