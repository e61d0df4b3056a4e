package unnamed;

import main.ObjectPool;

/**
 * A line from start to end, relative to its body's position. A line body sits at the line's start,
 * so that LineBoxCollider measures 0 at the start and 1 at the end.
 */
public final strictfp class Segment extends Shape
{
    private PoolPoint start;
    private PoolPoint end;

    /**
     * Keeps copies, so that moving this segment never moves the points it was made from.
     */
    public Segment(PoolPoint start, PoolPoint end)
    {
        this.start = new PoolPoint(start);
        this.end = new PoolPoint(end);
    }

    /**
     * The two ends in world space, as points from ObjectPool.
     */
    public final PoolPoint[] getVertices(FloatPoint pos, float angle)
    {
        // Ends are turned by angle about pos, and both must go back to ObjectPool.
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        return new PoolPoint[] {
            ObjectPool.obtainPoint(pos.x + cos * start.x - sin * start.y, pos.y + sin * start.x + cos * start.y),
            ObjectPool.obtainPoint(pos.x + cos * end.x - sin * end.y, pos.y + sin * end.x + cos * end.y)
        };
    }

    /**
     * x of the vector from the start to the end.
     */
    public final float normalX()
    {
        // normalX and normalY give the vector end minus start, whose length is the segment's
        // length.
        return end.x - start.x;
    }

    public final float normalY()
    {
        return end.y - start.y;
    }

    /**
     * The start of the segment.
     */
    public final PoolPoint getNormal()
    {
        return start;
    }

    /**
     * The end of the segment.
     */
    public final PoolPoint getOppositeNormal()
    {
        return end;
    }

    public final boolean canCollideForward()
    {
        return true;
    }

    public final boolean canCollideBackward()
    {
        return true;
    }

    /**
     * The point where the line through this segment, drawn on past both its ends, crosses the other
     * segment, from ObjectPool; null where it misses it or runs parallel to it.
     */
    public final PoolPoint intersect(Segment other)
    {
        // Uses start and end as stored, without any body's position or angle.
        float dx = normalX();
        float dy = normalY();
        float ox = other.normalX();
        float oy = other.normalY();
        // The cross product of the two directions; it is 0 when they are parallel or either
        // segment has length 0.
        float denominator = dx * oy - dy * ox;
        // Parallel segments never cross at a single point.
        if (denominator == 0.0f)
            return null;
        float sx = other.start.x - start.x;
        float sy = other.start.y - start.y;
        // t runs along this line and is not clamped; u runs along the other, and only 0..1 lies on
        // it. 0,0 to 2,0 against 5,-1 to 5,1 gives t 2.5, u 0.5 and the point 5,0.
        float t = (sx * oy - sy * ox) / denominator;
        float u = (sx * dy - sy * dx) / denominator;
        if (u < 0.0f || u > 1.0f)
            return null;
        return ObjectPool.obtainPoint(start.x + t * dx, start.y + t * dy);
    }

    /**
     * Puts into result the point of this segment nearest to p.
     */
    public final void intersect(PoolPoint p, PoolPoint result)
    {
        float dx = normalX();
        float dy = normalY();
        float lengthSquared = dx * dx + dy * dy;
        float t = 0.0f;
        // A segment of length 0 gives its start.
        if (lengthSquared != 0.0f)
            t = Math.max(0.0f, Math.min(1.0f, ((p.x - start.x) * dx + (p.y - start.y) * dy) / lengthSquared));
        result.x = start.x + t * dx;
        result.y = start.y + t * dy;
    }

    /**
     * Moves the segment by the given offset.
     */
    public final void setOrigin(FloatPoint origin)
    {
        // Both ends move by the same offset, so the direction and length stay the same.
        start.x += origin.x;
        start.y += origin.y;
        end.x += origin.x;
        end.y += origin.y;
    }

    final void getBounds(FloatPoint pos, float angle, float[] bounds)
    {
        PoolPoint[] ends = getVertices(pos, angle);
        bounds[0] = Math.min(ends[0].x, ends[1].x);
        bounds[1] = Math.min(ends[0].y, ends[1].y);
        bounds[2] = Math.max(ends[0].x, ends[1].x);
        bounds[3] = Math.max(ends[0].y, ends[1].y);
        ObjectPool.releasePoint(ends[0]);
        ObjectPool.releasePoint(ends[1]);
    }

    final float getInertia(float mass)
    {
        // Mass times squared length over 12: length 6 and mass 4 give 12.
        return mass * (normalX() * normalX() + normalY() * normalY()) / 12.0f;
    }
}
