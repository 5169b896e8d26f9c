/*
 * Stand-in for the FLAC extension's FlacExtractor, which can't be had here. It is on the test
 * classpath only and never goes into the library's jar. It keeps its flags and extracts nothing.
 */
package androidx.media3.decoder.flac;

import app.offline.ContainerExtractor;

public final class FlacExtractor implements ContainerExtractor
{
    public final int flags;

    public FlacExtractor(int flags)
    {
        this.flags = flags;
    }
}
