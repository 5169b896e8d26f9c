package app.offline;

import java.util.Objects;

/**
 * Ordered by hash, then position, so the head of a PriorityQueue is the smallest hash. Two
 * entries are equal when hash and text are equal, whatever their positions.
 */
public final class ShingleEntry implements Comparable
{
    public final long hash;
    public final String text;
    public final int position;

    public ShingleEntry(long hash, String text, int position)
    {
        this.hash = hash;
        this.text = text;
        this.position = position;
    }

    @Override
    public int compareTo(Object other)
    {
        ShingleEntry entry = (ShingleEntry) other;
        if(hash != entry.hash)
        {
            // Long.compare is used instead of subtraction, so hashes far apart cannot overflow
            // into the wrong sign.
            return Long.compare(hash, entry.hash);
        }
        return Integer.compare(position, entry.position);
    }

    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof ShingleEntry))
        {
            return false;
        }
        ShingleEntry entry = (ShingleEntry) other;
        return hash == entry.hash && Objects.equals(text, entry.text);
    }

    @Override
    public int hashCode()
    {
        // It uses the same two fields as equals, so equal entries hash alike; change both
        // together.
        return Objects.hash(hash, text);
    }
}
