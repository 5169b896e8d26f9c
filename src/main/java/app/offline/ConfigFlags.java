package app.offline;

/**
 * A flag that a flag store reads: its key and the value it has while nothing is set for it.
 */
public final class ConfigFlags
{
    /**
     * Off unless the store holds TRUE under this key; ad unit patterns then match regardless of
     * case.
     */
    public static final ConfigFlags REGEX_CASE_INSENSITIVE =
            new ConfigFlags("rtb_adapter_map_regex_case_insensitive", Boolean.FALSE);

    public final String key;
    public final Object defaultValue;

    public ConfigFlags(String key, Object defaultValue)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
