package unnamed;

/**
 * A rope from a fixed pin to a body's centre. It pulls the body back when the body is further from
 * the pin than the rope is long, and never pushes.
 */
public final strictfp class RopeJoint implements GameRules
{
    public final Body body;
    public final PoolPoint anchor;
    private float length;
    private PoolPoint direction = new PoolPoint();
    private float bias;
    private float impulse;

    /**
     * The rope is as long as the distance from the pin to the body when it is tied.
     */
    public RopeJoint(Body body, float anchorX, float anchorY)
    {
        this.body = body;
        anchor = new PoolPoint(anchorX, anchorY);
        // Measured once, so moving the anchor point afterwards leaves the length as it was.
        length = anchor.distance(body.getPosition());
    }

    public final void prepare(float invDt)
    {
        direction.x = body.getPosition().x - anchor.x;
        direction.y = body.getPosition().y - anchor.y;
        float distance = direction.length();
        direction.normalize();
        float stretch = distance - length;
        // A slack rope lets the body close the gap in this step; a stretched one pulls a fifth of
        // the stretch back each step.
        bias = stretch > 0.0f ? 0.2f * invDt * stretch : invDt * stretch;
        // Restarts each step, so nothing from the last step warm starts the rope.
        impulse = 0.0f;
    }

    public final void solve()
    {
        // A body of mass 0 is never pulled, and the division below never sees 0.
        if (body.getInvMass() == 0.0f)
            return;
        // With invDt 30 and a slack of 3, bias is -90. A body moving outward at 100 px/s is slowed
        // to 90, while one at 60 is left alone.
        float lambda = -(body.getVelocity().dot(direction) + bias) / body.getInvMass();
        // The total impulse only ever pulls toward the pin.
        float total = Math.min(impulse + lambda, 0.0f);
        lambda = total - impulse;
        impulse = total;
        body.getVelocity().x += direction.x * lambda * body.getInvMass();
        body.getVelocity().y += direction.y * lambda * body.getInvMass();
    }
}
