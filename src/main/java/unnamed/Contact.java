package unnamed;

/**
 * One contact point between two bodies. The normal points from the first body to the second, and
 * a negative separation is the penetration depth.
 */
public final strictfp class Contact
{
    public PoolPoint point = new PoolPoint();
    public PoolPoint normal = new PoolPoint();
    public float separation;
    public FeatureId id = new FeatureId();
    /**
     * Both impulses add up over the iterations; ContactSolver.collide zeroes them before each new
     * pair.
     */
    public float normalImpulse;
    public float tangentImpulse;
    public float normalMass;
    public float tangentMass;
    public float velocityBias;
    public float bias;
    public float limitImpulse;

    /**
     * Copies the values, so the caller may release its point afterwards.
     */
    public final void setPoint(FloatPoint p)
    {
        point.x = p.x;
        point.y = p.y;
    }

    public final void setNormal(FloatPoint n)
    {
        normal.x = n.x;
        normal.y = n.y;
    }

    public final void setSeparation(float separation)
    {
        this.separation = separation;
    }

    public final void setFeatureId(FeatureId id)
    {
        // Keeps the reference, so this contact and the caller share one FeatureId.
        this.id = id;
    }

    /**
     * Point and normal are copied by value, but the id is shared with other.
     */
    public final void copyFrom(Contact other)
    {
        setPoint(other.point);
        setNormal(other.normal);
        separation = other.separation;
        id = other.id;
        normalImpulse = other.normalImpulse;
        tangentImpulse = other.tangentImpulse;
        normalMass = other.normalMass;
        tangentMass = other.tangentMass;
        velocityBias = other.velocityBias;
        bias = other.bias;
        limitImpulse = other.limitImpulse;
    }
}
