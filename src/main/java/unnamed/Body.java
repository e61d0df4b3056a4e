package unnamed;

/**
 * A rigid body: a shape at a position and angle, with its mass and motion. Its points are made with
 * new and never come from ObjectPool, because they live as long as the body.
 */
public strictfp class Body
{
    private Shape shape;
    private PoolPoint position;
    private float angle;
    /**
     * Stays 0 for a mass of 0 or less; isDynamic and RopeJoint read 0 as a body nothing moves.
     */
    private float invMass;
    private float invInertia;
    private PoolPoint velocity = new PoolPoint();
    private float angularVelocity;
    /**
     * Kept apart from the real velocity; resetMotion clears it together with its angular part.
     */
    private PoolPoint pseudoVelocity = new PoolPoint();
    private float pseudoAngularVelocity;
    private PoolPoint force = new PoolPoint();
    private float torque;
    private float linearDamping;
    private float angularDamping;
    /**
     * The friction coefficient of the surface.
     */
    private float massScale = 0.5f;
    /**
     * How much of the closing speed comes back as a bounce; PoolNode multiplies the two bodies'.
     */
    private float friction = 0.2f;
    /**
     * minX, minY, maxX, maxY, kept by syncTransform for the Grid.
     */
    final float[] bounds = new float[4];

    /**
     * A mass of 0 makes a body that nothing moves.
     */
    public Body(Shape shape, float mass, float x, float y)
    {
        this.shape = shape;
        position = new PoolPoint(x, y);
        // A mass of 0 or less leaves both inverses at 0, and the shape's inertia is never asked
        // for.
        if (mass > 0.0f)
        {
            invMass = 1.0f / mass;
            invInertia = 1.0f / shape.getInertia(mass);
        }
        // Fills the bounds before the Grid first reads them, so the shape must already be set.
        syncTransform();
    }

    public final Shape getShape()
    {
        return shape;
    }

    public final PoolPoint getPosition()
    {
        return position;
    }

    public final float getAngle()
    {
        return angle;
    }

    /**
     * The centre of mass in world space, which is the body's position.
     */
    public final PoolPoint getLocalCenter()
    {
        return position;
    }

    public final float getInvMass()
    {
        return invMass;
    }

    public final float getInvInertia()
    {
        return invInertia;
    }

    public boolean isDynamic()
    {
        return invMass != 0.0f;
    }

    public final boolean isAwake()
    {
        return true;
    }

    /**
     * The live point, not a copy: writing to it changes the body's motion, as RopeJoint does.
     */
    public final PoolPoint getVelocity()
    {
        return velocity;
    }

    public final void addVelocity(Vector2 v)
    {
        velocity.add(v);
    }

    public final float getAngularVelocity()
    {
        return angularVelocity;
    }

    public final void addAngularVelocity(float w)
    {
        angularVelocity += w;
    }

    public final PoolPoint getPseudoVelocity()
    {
        return pseudoVelocity;
    }

    public final void addPseudoVelocity(Vector2 v)
    {
        pseudoVelocity.add(v);
    }

    public final void setPseudoVelocity(float x, float y)
    {
        pseudoVelocity.x = x;
        pseudoVelocity.y = y;
    }

    public final float getPseudoAngularVelocity()
    {
        return pseudoAngularVelocity;
    }

    public final void addPseudoAngularVelocity(float w)
    {
        pseudoAngularVelocity += w;
    }

    public final void setPseudoAngularVelocity(float w)
    {
        pseudoAngularVelocity = w;
    }

    public final PoolPoint getForce()
    {
        return force;
    }

    public final float getTorque()
    {
        return torque;
    }

    public final float getLinearDamping()
    {
        return linearDamping;
    }

    public final float getAngularDamping()
    {
        return angularDamping;
    }

    public final float getMassScale()
    {
        return massScale;
    }

    public final float getFriction()
    {
        return friction;
    }

    public final void integratePosition(Vector2 v, float dt)
    {
        // Moves by v over dt without refreshing the bounds; syncTransform must follow before the
        // next broad phase.
        position.x += v.x * dt;
        position.y += v.y * dt;
    }

    public final void rotateBy(float delta)
    {
        // Like integratePosition, this leaves the bounds stale until syncTransform.
        angle += delta;
    }

    /**
     * Brings the bounds up to date with the position and angle.
     */
    public final void syncTransform()
    {
        shape.getBounds(position, angle, bounds);
    }

    /**
     * Sets the velocity and turn rate, and clears the correction, force and torque.
     */
    public final void resetMotion(float vx, float vy, float w)
    {
        velocity.x = vx;
        velocity.y = vy;
        angularVelocity = w;
        setPseudoVelocity(0.0f, 0.0f);
        pseudoAngularVelocity = 0.0f;
        force.x = 0.0f;
        force.y = 0.0f;
        torque = 0.0f;
        // The bounds are refreshed even though the position is unchanged, so the next broad phase
        // sees the current angle.
        syncTransform();
    }
}
