/*
 * Fixes UTF-8 as the default charset for streams.
 */
package app.offline;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class StreamCharsets
{
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
