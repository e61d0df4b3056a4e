/*
 * Keeps the bodies in an ObjectList and hands them back as Body, so that Grid.findPairs can walk
 * them by index with size and get.
 */
package unnamed;

import main.ObjectList;

/**
 * Holds the bodies of a Simulation.
 */
public final class BodyList
{
    private ObjectList items = new ObjectList();

    public final void add(Body item)
    {
        items.add(item);
    }

    public final boolean remove(Body item)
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
     * The cast holds because add is the only way in and takes only a Body.
     */
    public final Body get(int index)
    {
        return (Body) items.get(index);
    }
}
