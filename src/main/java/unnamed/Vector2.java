package unnamed;

/**
 * A FloatPoint that is also used as a vector.
 */
public strictfp class Vector2 extends FloatPoint
{
    public float dot(Vector2 v)
    {
        // RopeJoint uses it for the body's speed along the rope.
        return x * v.x + y * v.y;
    }
}
