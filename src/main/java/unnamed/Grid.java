package unnamed;

import java.util.Hashtable;

import main.ObjectList;

/**
 * The broad phase: a grid of square cells over the plane. Each body is put in every cell its bounds
 * cover, and two bodies in one cell whose bounds meet make a pair.
 */
public final strictfp class Grid
{
    private int cellSize;
    private Hashtable cells = new Hashtable();
    private ObjectList pairs = new ObjectList();

    public Grid(int cellSize)
    {
        this.cellSize = cellSize;
    }

    /**
     * Returns the pairs as a list of bodies taken two at a time. A pair of bodies that never move
     * is left out.
     */
    public final ObjectList findPairs(BodyList bodies)
    {
        cells.clear();
        // The same list comes back from every call and is cleared by the next one, so a caller
        // must be done with it first.
        pairs.clear();
        for (int i = 0; i < bodies.size(); i++)
        {
            Body body = bodies.get(i);
            float[] b = body.bounds;
            for (int cx = cell(b[0]); cx <= cell(b[2]); cx++)
            {
                for (int cy = cell(b[1]); cy <= cell(b[3]); cy++)
                {
                    // cx fills the high 32 bits and cy the low 32. Without the mask a negative cy
                    // would overwrite cx: cx 0, cy -1 would key like cx -1, cy -1.
                    Long key = new Long(((long) cx << 32) | (cy & 0xFFFFFFFFL));
                    ObjectList inCell = (ObjectList) cells.get(key);
                    if (inCell == null)
                    {
                        inCell = new ObjectList();
                        cells.put(key, inCell);
                    }
                    // Only bodies placed earlier are compared, so each pair is tried once for each
                    // cell they share.
                    for (int j = 0; j < inCell.size(); j++)
                    {
                        Body other = (Body) inCell.get(j);
                        float[] o = other.bounds;
                        if (o[0] > b[2] || b[0] > o[2] || o[1] > b[3] || b[1] > o[3])
                            continue;
                        if (!body.isDynamic() && !other.isDynamic())
                            continue;
                        // Two bodies share every cell of the overlap of their bounds; the pair is
                        // named once, in the overlap's first cell.
                        if (cx != cell(Math.max(b[0], o[0])) || cy != cell(Math.max(b[1], o[1])))
                            continue;
                        // other was placed earlier, so it always comes first of the two.
                        pairs.add(other);
                        pairs.add(body);
                    }
                    inCell.add(body);
                }
            }
        }
        return pairs;
    }

    private int cell(float coordinate)
    {
        // Uses floor rather than a cast, so -5 with cells of 32 falls in cell -1 and not in cell 0
        // with 5.
        return (int) Math.floor(coordinate / cellSize);
    }
}
