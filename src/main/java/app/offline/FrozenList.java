/*
 * Keeps the elements in one array taken by copyOf and reads only get and size from it.
 * AbstractList refuses add, set and remove, so the contents never change.
 */
package app.offline;

import java.util.AbstractList;
import java.util.Collection;

/**
 * A list that cannot change after it is made.
 */
public final class FrozenList extends AbstractList
{
    private final Object[] elements;

    private FrozenList(Object[] elements)
    {
        this.elements = elements;
    }

    public static FrozenList copyOf(Collection collection)
    {
        return new FrozenList(collection.toArray());
    }

    @Override
    public Object get(int index)
    {
        // An index out of range throws the array's ArrayIndexOutOfBoundsException, which is a kind
        // of IndexOutOfBoundsException.
        return elements[index];
    }

    @Override
    public int size()
    {
        return elements.length;
    }
}
