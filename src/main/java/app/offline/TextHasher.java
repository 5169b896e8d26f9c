package app.offline;

public final class TextHasher
{
    /**
     * String.hashCode is fixed by the language, so the hash is the same on every run and device.
     */
    public static int hash(String text)
    {
        // A null text throws NullPointerException here.
        return text.hashCode();
    }
}
