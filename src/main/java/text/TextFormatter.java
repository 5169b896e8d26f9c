package text;

import com.google.common.base.Strings;

public final class TextFormatter
{
    /**
     * Each %s in template takes the next argument. A %s with no argument left stays as it is.
     */
    public static String format(String template, Object... args)
    {
        // Arguments left over are appended in square brackets, and null prints as null.
        return Strings.lenientFormat(template, args);
    }
}
