package app.offline;

import java.util.logging.Logger;

public final class FipsMode
{
    public static final Logger logger = Logger.getLogger(FipsMode.class.getName());

    /**
     * False until the caller restricts the process to FIPS-validated crypto.
     */
    public static volatile boolean fipsOnly = false;

    /**
     * The field is volatile, so the next read sees a change made on any thread.
     */
    public static boolean useOnlyFips()
    {
        return fipsOnly;
    }
}
