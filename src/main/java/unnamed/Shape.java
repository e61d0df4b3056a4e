package unnamed;

/**
 * The outline of a body, in coordinates relative to the body's position.
 */
public abstract strictfp class Shape
{
    /**
     * Fills bounds with minX, minY, maxX and maxY of the shape placed at pos and turned by angle.
     */
    abstract void getBounds(FloatPoint pos, float angle, float[] bounds);

    /**
     * The moment of inertia about the body's position for the given mass.
     */
    abstract float getInertia(float mass);
}
