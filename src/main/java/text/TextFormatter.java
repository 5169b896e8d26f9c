package text;

public final class TextFormatter
{
    /**
     * Each %s in template takes the next argument. A %s with no argument left stays as it is.
     */
    public static String format(String template, Object... args)
    {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for(Object arg : args)
        {
            int at = template.indexOf("%s", start);
            if(at < 0)
            {
                break;
            }
            sb.append(template, start, at).append(arg);
            start = at + 2;
        }
        return sb.append(template, start, template.length()).toString();
    }
}
