/*
 * Keeps the joints in an ObjectList. Each joint is a GameRules, such as RopeJoint, so its prepare
 * and solve can be reached by index.
 */
package unnamed;

import main.ObjectList;

/**
 * Holds the joints of a PhysicsWorld.
 */
public final class JointList
{
    private ObjectList items = new ObjectList();

    public final void add(GameRules item)
    {
        items.add(item);
    }

    public final boolean remove(GameRules item)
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
     * The cast holds because add takes only a GameRules.
     */
    public final GameRules get(int index)
    {
        return (GameRules) items.get(index);
    }
}
