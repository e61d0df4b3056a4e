/*
 * Keeps touching pairs in an ObjectList. Simulation.collide fills one list each step and then
 * swaps it with the last, so two instances take turns.
 */
package unnamed;

import main.ObjectList;

/**
 * Holds the touching body pairs of a Simulation.
 */
public final class ContactList
{
    private ObjectList items = new ObjectList();

    public final void add(PoolNode item)
    {
        items.add(item);
    }

    public final boolean remove(PoolNode item)
    {
        return items.remove(item);
    }

    public final void clear()
    {
        items.clear();
    }

    public final int size()
    {
        return items.size();
    }

    /**
     * The cast holds because add takes only a PoolNode.
     */
    public final PoolNode get(int index)
    {
        return (PoolNode) items.get(index);
    }
}
