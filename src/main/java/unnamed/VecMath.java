package unnamed;

import main.ObjectPool;

/**
 * Vector helpers. Every result is a point taken from ObjectPool; the pool takes them all back once
 * a step.
 */
public final strictfp class VecMath
{
    /**
     * A result held past the pool's release may be handed out again and overwritten.
     */
    public static final PoolPoint scale(Vector2 v, float s)
    {
        return ObjectPool.obtainPoint(v.x * s, v.y * s);
    }

    public static final float cross(Vector2 a, Vector2 b)
    {
        return a.x * b.y - a.y * b.x;
    }

    /**
     * The vector v crossed with the scalar s, that is v turned a quarter back and scaled by s.
     */
    public static final PoolPoint crossWithScalar(Vector2 v, float s)
    {
        // v 1,0 and s 2 give 0,-2.
        return ObjectPool.obtainPoint(s * v.y, -s * v.x);
    }

    /**
     * The scalar s crossed with the vector v: the velocity that a turn rate s gives a point at arm v.
     */
    public static final PoolPoint scalarCross(float s, Vector2 v)
    {
        // s 2 and v 1,0 give 0,2: an arm along x moves along y.
        return ObjectPool.obtainPoint(-s * v.y, s * v.x);
    }

    public static final PoolPoint difference(FloatPoint a, FloatPoint b)
    {
        return ObjectPool.obtainPoint(a.x - b.x, a.y - b.y);
    }
}
