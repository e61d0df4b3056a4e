package unnamed;

import main.ObjectPool;

/**
 * Contact arbiter for one body pair. prev and next link it into a list, and it holds at most 10
 * contact points.
 */
public final strictfp class PoolNode
{
    public byte state;
    public PoolNode prev;
    public PoolNode next;
    /**
     * Cache of current points to speed up collision
     */
    private Contact[] currentPoints;
    private int pointCount;
    /**
     * The first body involved in this collision
     */
    private Body bodyA;
    /**
     * The second body involved in this collision
     */
    private Body bodyB;
    /**
     * The friction between the two bodies
     */
    private float friction;
    /**
     * Cache of last points used to update the current points
     */
    private Contact[] previousPoints;

    /**
     * Create a new arbiter between two bodies
     *
     * @param a The first body involved in the collision
     * @param b The second body involved in the collision
     */
    public PoolNode(Body a, Body b)
    {
        state = -1;
        prev = null;
        next = null;
        // Ten fixed slots are allocated. ContactSolver.collide and updatePoints must never supply
        // more than 10 points.
        currentPoints = new Contact[10];
        previousPoints = new Contact[10];
        for (int j = 0; j < 10; j++)
            currentPoints[j] = new Contact();

        for (int k = 0; k < 10; k++)
            previousPoints[k] = new Contact();

        // With a null body, both stay unset until setBodies.
        if (a != null && b != null)
            setBodies(a, b);
    }

    public final void setBodies(Body a, Body b)
    {
        // Clears state left from earlier use before the new pair is assigned. The pair is ordered
        // so the same two bodies give the same bodyA and bodyB whatever the argument order: a
        // StaticBody always becomes bodyA; between two of a kind the lower hashCode goes first.
        pointCount = 0;
        friction = 0.0f;
        if (a instanceof StaticBody == b instanceof StaticBody ? a.hashCode() < b.hashCode() : a instanceof StaticBody)
        {
            bodyA = a;
            bodyB = b;
        }
        else
        {
            bodyA = b;
            bodyB = a;
        }
    }

    /**
     * Apply pre-solving step
     *
     * @param dt The time delta for the frame
     */
    public final void preSolve(float dt)
    {
        // collide the bodies and see where we are
            pointCount = ContactSolver.collide(currentPoints, bodyA, bodyB);
    }

    final Contact getPoint(int i)
    {
        return currentPoints[i];
    }

    /**
     * Update the friction to match the current bodies
     */
    public final void updateFriction()
    {
        if (pointCount > 0)
            friction = (float) Math.sqrt(bodyA.getMassScale() * bodyB.getMassScale());
    }

    /**
     * Get the contact points within this collision
     *
     * @return The contact points within this collision
     */
    public final Contact[] getPoints()
    {
        return currentPoints;
    }

    /**
     * Get the number of contact points
     *
     * @return The number of contact points
     */
    public final int getPointCount()
    {
        return pointCount;
    }

    /**
     * Get the first body involved in this collision
     *
     * @return The first body involved in this collision
     */
    public final Body getBodyA()
    {
        return bodyA;
    }

    /**
     * Get the second body involved in this collision
     *
     * @return The second body involved in this collision
     */
    public final Body getBodyB()
    {
        return bodyB;
    }

    /**
     * Update the points in this collision
     *
     * @param points  The new contact points
     * @param numNewPoints The number of valid points
     */
    public final void updatePoints(Contact[] points, int numNewPoints)
    {
        Contact newPoint;
        Contact oldPoint;
        int oldID;
        // Points with a matching id carry over their accumulated impulses, so the solver can warm
        // start. New points are staged in previousPoints because the matching loop still reads
        // currentPoints; writing there directly would overwrite old points not yet matched.
        for (int j = 0; j < numNewPoints; j++)
        {
            newPoint = points[j];
            oldID = -1;
            for (int l = 0; l < pointCount; l++)
            {
                oldPoint = currentPoints[l];
                if (!newPoint.id.equals(oldPoint.id))
                    continue;
                oldID = l;
                break;
            }
            if (oldID > -1)
            {
                oldPoint = previousPoints[j];
                Contact oldPoint2 = currentPoints[oldID];
                oldPoint.copyFrom(newPoint);
                oldPoint.normalImpulse = oldPoint2.normalImpulse;
                oldPoint.tangentImpulse = oldPoint2.tangentImpulse;
            }
            else
                previousPoints[j].copyFrom(points[j]);
        }

        // Copied only after every new point has been matched.
        for (int k = 0; k < numNewPoints; k++)
            currentPoints[k].copyFrom(previousPoints[k]);

        pointCount = numNewPoints;
    }

    /**
     * Check if this arbiter involves a particular body
     *
     * @param test The body to test for
     * @return True if the arbiter involves the specified body
     */
    public final boolean involves(Body test)
    {
        // True when the test body is either bodyA or bodyB.
        return bodyA == test || bodyB == test;
    }

    /**
     * Prepare the contact points for solving: compute the masses and the bias
     * and apply the accumulated impulses
     *
     * @param inverseDt The inverse of the delta time for a single frame
     * @param dt        The time delta
     * @param scale     The factor for the masses and the accumulated normal impulse
     */
    public final void initVelocity(float inverseDt, float dt, float scale)
    {
        // Penetration up to slop is left alone. Beyond it, baumgarte sets the correction speed.
        // For example, separation -0.05 at invDt 60 gives bias = 0.8 × 60 × 0.04 = 1.92.
        final float slop = 0.01F;
        final float baumgarte = 0.8F;
        PoolPoint r1 = null;
        PoolPoint r2 = null;
        PoolPoint dv = null;
        float m1inv = 0.0f;
        float r1Perp = 0.0f;
        float r2Perp = 0.0f;
        float temp1 = 0.0f;
        float m2inv = 0.0f;
        float r1xn = 0.0f;
        float r2xn = 0.0f;
        Contact c = null;
        for (int j = 0; j < pointCount; j++)
        {
            c = currentPoints[j];
            c.normal.normalize();
            if (r1 == null)
                r1 = ObjectPool.obtainPointFrom(c.point);
            else
            {
                r1.x = c.point.x;
                r1.y = c.point.y;
            }
            r1.subtract(bodyA.getLocalCenter());
            if (r2 == null)
                r2 = ObjectPool.obtainPointFrom(c.point);
            else
            {
                r2.x = c.point.x;
                r2.y = c.point.y;
            }
            r2.subtract(bodyB.getLocalCenter());
            r1xn = r1.dot(c.normal);
            r2xn = r2.dot(c.normal);
            // Inverse effective mass along the normal. |r|² - (r·n)² equals (r×n)² for a unit
            // normal, which is why the normal is normalized first.
            m1inv = (bodyA.getInvMass() + bodyB.getInvMass()) + (bodyA.getInvInertia()
                    * (r1.dot(r1) - r1xn * r1xn) + bodyB.getInvInertia()
                    * (r2.dot(r2) - r2xn * r2xn));
            c.normalMass = scale / m1inv;
            PoolPoint normalTangent = VecMath.crossWithScalar(c.normal, 1.0F);
            r1Perp = r1.dot(normalTangent);
            r2Perp = r2.dot(normalTangent);
            m2inv = (bodyA.getInvMass() + bodyB.getInvMass()) + (bodyA.getInvInertia()
                    * (r1.dot(r1) - r1Perp * r1Perp) + bodyB.getInvInertia()
                    * (r2.dot(r2) - r2Perp * r2Perp));
            c.tangentMass = scale / m2inv;
            if (dv == null)
                dv = ObjectPool.obtainPointFrom(bodyB.getVelocity());
            else
            {
                dv.x = bodyB.getVelocity().x;
                dv.y = bodyB.getVelocity().y;
            }
            dv.add(VecMath.crossWithScalar(r2, bodyB.getAngularVelocity()));
            dv.subtract(bodyA.getVelocity());
            dv.subtract(VecMath.crossWithScalar(r1, bodyA.getAngularVelocity()));
            // Target normal velocity is the product of both bodies' getFriction values times the
            // closing speed, clamped to be non-negative.
            c.velocityBias = bodyA.getFriction() * bodyB.getFriction() * (-1.0f * c.normal.dot(dv));
            c.velocityBias = Math.max(c.velocityBias, 0.0f);
            temp1 = -c.separation / dt;
            // When that target already exceeds the speed needed to undo the separation, positional
            // bias is dropped.
            if (c.velocityBias >= temp1)
            {
                c.bias = 0.0f;
            }
            else
            {
                c.bias = (-baumgarte * inverseDt) * Math.min(0.0f, c.separation + slop);
            }
            // Warm start: impulses accumulated on earlier steps are applied up front, with the
            // normal impulse scaled by scale.
            c.normalImpulse *= scale;
            PoolPoint impulse = VecMath.scale(c.normal, c.normalImpulse);
            impulse.add(VecMath.scale(normalTangent, c.tangentImpulse));
            bodyA.addVelocity(VecMath.scale(impulse, -bodyA.getInvMass()));
            bodyA.addAngularVelocity((-bodyA.getInvInertia()) * VecMath.cross(r1, impulse));
            bodyB.addVelocity(VecMath.scale(impulse, bodyB.getInvMass()));
            bodyB.addAngularVelocity(bodyB.getInvInertia() * VecMath.cross(r2, impulse));
            // The pseudo impulse accumulates afresh each step.
            c.limitImpulse = 0.0f;
        }
        ObjectPool.releasePoint(r1);
        ObjectPool.releasePoint(r2);
        ObjectPool.releasePoint(dv);
    }

    /**
     * Iterative contact and constraint resolution for velocity
     */
    public final void applyImpulses()
    {
        Body a = bodyA;
        Body b = bodyB;
        PoolPoint r1 = null;
        PoolPoint r2 = null;
        PoolPoint dv = null;
        float limitImpulseChange = 0.0f;
        float normalImpulseChange = 0.0f;
        float oldNormalImpulse = 0.0f;
        float vn = 0.0f;
        float lambda = 0.0f;
        float oldLimitImpulse = 0.0f;
        Contact c = null;
        PoolPoint tangent = null;
        PoolPoint impulse = null;
        for (int j = 0; j < pointCount; j++)
        {
            c = currentPoints[j];
            if (r1 == null)
                r1 = ObjectPool.obtainPointFrom(c.point);
            else
            {
                r1.x = c.point.x;
                r1.y = c.point.y;
            }
            r1.subtract(a.getLocalCenter());
            if (r2 == null)
                r2 = ObjectPool.obtainPointFrom(c.point);
            else
            {
                r2.x = c.point.x;
                r2.y = c.point.y;
            }
            r2.subtract(b.getLocalCenter());
            if (dv == null)
                dv = ObjectPool.obtainPointFrom(b.getVelocity());
            else
            {
                dv.x = b.getVelocity().x;
                dv.y = b.getVelocity().y;
            }
            dv.add(VecMath.scalarCross(b.getAngularVelocity(), r2));
            dv.subtract(a.getVelocity());
            dv.subtract(VecMath.scalarCross(a.getAngularVelocity(), r1));
            vn = dv.dot(c.normal);
            // Sequential impulses: the accumulated normal impulse is clamped to stay non-negative,
            // and only the change is applied. For example, accumulated 2 with lambda -3 clamps to
            // 0, so -2 is applied.
            lambda = c.normalMass * (c.velocityBias - vn);
            oldNormalImpulse = c.normalImpulse;
            c.normalImpulse = Math.max(c.normalImpulse + lambda, 0.0f);
            normalImpulseChange = c.normalImpulse - oldNormalImpulse;
            impulse = VecMath.scale(c.normal, normalImpulseChange);
            a.addVelocity(VecMath.scale(impulse, -(a.getInvMass())));
            a.addAngularVelocity(-(a.getInvInertia() * VecMath.cross(r1, impulse)));
            b.addVelocity(VecMath.scale(impulse, b.getInvMass()));
            b.addAngularVelocity(b.getInvInertia() * VecMath.cross(r2, impulse));
            dv.x = b.getPseudoVelocity().x;
            dv.y = b.getPseudoVelocity().y;
            dv.add(VecMath.scalarCross(b.getPseudoAngularVelocity(), r2));
            dv.subtract(a.getPseudoVelocity());
            dv.subtract(VecMath.scalarCross(a.getPseudoAngularVelocity(), r1));
            vn = dv.dot(c.normal);
            // This second pass works on pseudo velocity only. Positional correction therefore adds
            // no momentum to the real velocity.
            lambda = -vn + c.bias;
            lambda *= c.normalMass;
            oldLimitImpulse = c.limitImpulse;
            c.limitImpulse = Math.max(c.limitImpulse + lambda, 0.0f);
            limitImpulseChange = c.limitImpulse - oldLimitImpulse;
            impulse = VecMath.scale(c.normal, limitImpulseChange);
            a.addPseudoVelocity(VecMath.scale(impulse, -a.getInvMass()));
            a.addPseudoAngularVelocity(-(a.getInvInertia() * VecMath.cross(r1, impulse)));
            b.addPseudoVelocity(VecMath.scale(impulse, b.getInvMass()));
            b.addPseudoAngularVelocity(b.getInvInertia() * VecMath.cross(r2, impulse));
            // Relative velocity at contact
            dv.x = b.getVelocity().x;
            dv.y = b.getVelocity().y;
            dv.add(VecMath.scalarCross(b.getAngularVelocity(), r2));
            dv.subtract(a.getVelocity());
            dv.subtract(VecMath.scalarCross(a.getAngularVelocity(), r1));
            // Relative velocity is recomputed after the normal impulse. Friction is then clamped
            // to ±friction × normalImpulse.
            float maxFriction = friction * c.normalImpulse;
            tangent = VecMath.crossWithScalar(c.normal, 1.0F);
            float vt = dv.dot(tangent);
            lambda = c.tangentMass * -vt;
            float oldTangentImpulse = c.tangentImpulse;
            c.tangentImpulse = Math.max(-maxFriction, Math.min(oldTangentImpulse + lambda, maxFriction));
            lambda = c.tangentImpulse - oldTangentImpulse;
            impulse = VecMath.scale(tangent, lambda);
            a.addVelocity(VecMath.scale(impulse, -a.getInvMass()));
            a.addAngularVelocity(-a.getInvInertia() * VecMath.cross(r1, impulse));
            b.addVelocity(VecMath.scale(impulse, b.getInvMass()));
            b.addAngularVelocity(b.getInvInertia() * VecMath.cross(r2, impulse));
        }
        ObjectPool.releasePoint(r1);
        ObjectPool.releasePoint(r2);
        ObjectPool.releasePoint(dv);
    }

    public int hashCode()
    {
        // The sum is symmetric, so the hash does not depend on body order.
        return bodyA.hashCode() + bodyB.hashCode();
    }

    public boolean equals(Object other)
    {
        if (!other.getClass().equals(getClass()))
            return false;
        PoolNode a = (PoolNode) other;

        // Compares ordered bodies. It relies on the constructor and setBodies ordering the pair
        // the same way.
        return a.bodyA.equals(bodyA) && a.bodyB.equals(bodyB);
    }
}
