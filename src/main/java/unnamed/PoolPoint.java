/*
 * A mutable 2D vector with in-place arithmetic, extended with link fields so pools can chain
 * instances. Every operation except projectOnto changes this object or returns a scalar, and no
 * new vector is allocated.
 */
package unnamed;

/**
 * next, prev and state are link fields for pooling. state starts at -1.
 */
public final class PoolPoint extends Vector2
{
    public static final PoolPoint ZERO = new PoolPoint(0, 0);
    public PoolPoint next = null;
    public PoolPoint prev = null;
    public byte state = -1;

    public PoolPoint()
    {
    }

    public PoolPoint(FloatPoint v)
    {
        this(v.x, v.y);
    }

    public PoolPoint(float a, float b)
    {
        x = a;
        y = b;
    }

    public final strictfp void set(Vector2 v)
    {
        x = v.x;
        y = v.y;
    }

    public final strictfp float dot(Vector2 v)
    {
        return x * v.x + y * v.y;
    }

    public final strictfp void add(Vector2 other)
    {
        x += other.x;
        y += other.y;
    }

    public final strictfp void subtract(Vector2 other)
    {
        x -= other.x;
        y -= other.y;
    }

    public final strictfp void scale(float a)
    {
        x *= a;
        y *= a;
    }

    /**
     * A zero-length vector is left unchanged rather than divided by zero.
     */
    public final strictfp void normalize()
    {
        float len = length();
        if (len == 0.0f)
            return;
        float invLen = 1.0f / len;
        x *= invLen;
        y *= invLen;
    }

    public final strictfp float lengthSquared()
    {
        return x * x + y * y;
    }

    public final strictfp float length()
    {
        return (float) Math.sqrt(lengthSquared());
    }

    /**
     * Writes (onto · this) * onto into result, which is a true projection only when onto has unit
     * length. For example, this (3,4) onto (1,0) gives (3,0).
     */
    public final strictfp void projectOnto(Vector2 onto, PoolPoint result)
    {
        float dp = onto.dot(this);
        result.x = dp * onto.x;
        result.y = dp * onto.y;
    }

    /**
     * @see Object#toString()
     */
    public final strictfp String toString()
    {
        return "[Vec " + x + "," + y + " (" + length() + ")]";
    }

    public final strictfp float distance(Vector2 other)
    {
        return (float) Math.sqrt(distanceSquared(other));
    }

    public final strictfp float distanceSquared(Vector2 other)
    {
        float dx = other.x - x;
        float dy = other.y - y;
        return dx * dx + dy * dy;
    }

    /**
     * Tests a square box around other, not a circle, and the bounds are strict. With range 1, a
     * point exactly 1 away on x returns false.
     */
    public final strictfp boolean withinRange(Vector2 other, float range)
    {
        if (other.x - range < x && other.x + range > x && other.y - range < y && other.y + range > y)
            return true;
        return false;
    }
}
