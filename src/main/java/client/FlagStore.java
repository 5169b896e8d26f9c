package client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.offline.ConfigFlags;

/**
 * Flag values by key, filled by the store's owner.
 */
public final class FlagStore
{
    public final Map values = new ConcurrentHashMap();

    /**
     * The value set for the flag's key, else the flag's default.
     */
    public Object read(ConfigFlags flag)
    {
        Object value = values.get(flag.key);
        // ConcurrentHashMap refuses null values, so only a missing key yields the default.
        return value != null ? value : flag.defaultValue;
    }
}
