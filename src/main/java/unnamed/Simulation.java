package unnamed;

import main.ObjectList;
import main.ObjectPool;

/**
 * The bodies of a world and the pairs of them that touch. collide finds the contacts of a step.
 */
public strictfp class Simulation
{
    protected BodyList bodies = new BodyList();
    protected ContactList contacts = new ContactList();
    private Grid grid;
    private ContactList touching = new ContactList();

    public Simulation(Grid grid)
    {
        this.grid = grid;
    }

    public void addBody(Body body)
    {
        bodies.add(body);
    }

    public void removeBody(Body body)
    {
        bodies.remove(body);
    }

    public void reset()
    {
        // touching is left as it is, because collide clears it before use.
        bodies.clear();
        contacts.clear();
    }

    /**
     * Every pair that the grid names is collided. A pair with points keeps its node from the last
     * step, with the points updated, or gets a new one; a pair without points, or one the grid no
     * longer names, leaves contacts.
     */
    public final void collide(float dt)
    {
        // Points from the pool are only held within a step, so the last step's all go back.
        ObjectPool.releaseAllPoints();
        ObjectList pairs = grid.findPairs(bodies);
        touching.clear();
        for (int i = 0; i < pairs.size(); i += 2)
        {
            Body a = (Body) pairs.get(i);
            Body b = (Body) pairs.get(i + 1);
            PoolNode node = ObjectPool.obtainNode(a, b);
            // Whether the pair touches is judged only by the point count after preSolve.
            node.preSolve(dt);
            if (node.getPointCount() > 0)
            {
                PoolNode kept = null;
                for (int j = 0; j < contacts.size(); j++)
                {
                    if (contacts.get(j).equals(node))
                        kept = contacts.get(j);
                }
                // Pool nodes are all freed at the end of a step, so a pair that stays in contacts
                // gets a node of its own.
                if (kept == null)
                {
                    kept = new PoolNode(a, b);
                    kept.updatePoints(node.getPoints(), node.getPointCount());
                    // updateFriction runs only for a new node; a kept one keeps what it was given
                    // when it was made.
                    kept.updateFriction();
                }
                else
                {
                    kept.updatePoints(node.getPoints(), node.getPointCount());
                }
                touching.add(kept);
            }
            // Every pool node goes back here, touching or not.
            ObjectPool.releaseNode(node);
        }
        // Swapping reuses the old list for the next step. collide clears it first, so the nodes it
        // holds are dropped then.
        ContactList last = contacts;
        contacts = touching;
        touching = last;
    }
}
