/*
 * A circle of the given radius centred on the body's position.
 */
package unnamed;

public final strictfp class CircleShape extends Shape
{
    private float radius;

    public CircleShape(float radius)
    {
        this.radius = radius;
    }

    public final float getRadius()
    {
        return radius;
    }

    /**
     * The angle is ignored, because turning a circle leaves its square bounds unchanged.
     */
    final void getBounds(FloatPoint pos, float angle, float[] bounds)
    {
        bounds[0] = pos.x - radius;
        bounds[1] = pos.y - radius;
        bounds[2] = pos.x + radius;
        bounds[3] = pos.y + radius;
    }

    /**
     * A solid disc's inertia: mass 2 and radius 3 give 9.
     */
    final float getInertia(float mass)
    {
        return mass * radius * radius / 2.0f;
    }
}
