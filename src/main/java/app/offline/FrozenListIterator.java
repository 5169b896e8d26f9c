package app.offline;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FrozenListIterator implements Iterator
{
    private final FrozenList list;
    private int index;

    public FrozenListIterator(FrozenList list)
    {
        this.list = list;
    }

    @Override
    public boolean hasNext()
    {
        return index < list.size();
    }

    @Override
    public Object next()
    {
        if(!hasNext())
        {
            throw new NoSuchElementException();
        }
        return list.get(index++);
    }
}
