/*
 * Advances a rigid-body simulation by one fixed 1/60 s step, using the bodies and contacts
 * inherited from Simulation and its own joint list. step() first runs collide, turns forces and
 * gravity into velocity, and prepares every contact and joint. It then alternates contact impulses
 * and joint solves for `iterations` rounds, moves the bodies, and drops contacts where either body
 * is asleep. Removing a body first removes its contacts, so no contact keeps pointing at it.
 */
package unnamed;

import main.ObjectList;
import main.ObjectPool;

/**
 * @Description 物理引擎世界
 */
public final strictfp class PhysicsWorld extends Simulation
{
    private JointList joints = new JointList();
    private PoolPoint gravity = new PoolPoint(0, 0);
    private int iterations;
    /**
     * Passed to PoolNode.initVelocity as its scale argument, where it multiplies the normal and
     * tangent masses and the carried-over normal impulse. At 1.0 the previous step's impulse is
     * reapplied in full.
     */
    private float warmStartScale = 1.0f;
    private boolean allowSleep = false;
    private ObjectList contactIndex = new ObjectList();

    public PhysicsWorld(PoolPoint pointGravity, int iterations, Grid spatialHashGrid)
    {
        super(spatialHashGrid);
        gravity = pointGravity;
        this.iterations = iterations;
    }

    public final JointList getJoints()
    {
        return joints;
    }

    /**
     * Removes every contact that involves the body. j is decremented after a removal so that the
     * entry shifted into slot j is checked next.
     */
    public final void removeArbiters(Body body)
    {
        ObjectPool.releaseAllNodes();
        for (int j = 0; j < contacts.size(); j++)
        {
            PoolNode contact = contacts.get(j);
            if (contact.involves(body))
            {
                contacts.remove(contacts.get(j));
                j--;
                continue;
            }
        }
    }

    public final void addJoint(GameRules joint)
    {
        joints.add(joint);
    }

    public final void removeJoint(GameRules joint)
    {
        joints.remove(joint);
    }

    public final void reset()
    {
        super.reset();
        joints.clear();
    }

    public final void step()
    {
        // The step uses a fixed 1/60 s rather than measured frame time, so invDt below is 60.
        float dt = 0.016666668f;
        int i, j;
        PoolNode tmpNode = null;
        Body body = null;
        for (i = 0; i < bodies.size(); i++)
        {
            // Looks up every body against the contact index; the results are not used.
            for (j = 0; j < contactIndex.size(); j++)
            {
                contactIndex.get(j);
                bodies.get(i);
            }
        }
        float invDt = 1.0f / dt;
        collide(dt);
        PoolPoint tmpVel = ObjectPool.obtainPointFrom(null);
        // Integrate acceleration to get velocity.
        for (i = 0; i < bodies.size(); i++)
        {
            body = bodies.get(i);
            // Bodies with an inverse mass of 0 are skipped here and in position integration, so
            // forces, gravity and damping never move them.
            if (body.getInvMass() != 0.0f)
            {
                tmpVel.x = body.getForce().x;
                tmpVel.y = body.getForce().y;
                tmpVel.scale(body.getInvMass());
                // Gravity is added as an acceleration, after the force is scaled by the inverse
                // mass, and only for dynamic bodies.
                if (body.isDynamic())
                    tmpVel.add(gravity);
                tmpVel.scale(dt);
                body.addVelocity(tmpVel);
                tmpVel.x = body.getVelocity().x;
                tmpVel.y = body.getVelocity().y;
                // Damping scales velocity by (1 - linearDamping * invMass) and is not scaled by
                // dt. For example, damping 0.1 with invMass 0.5 keeps 95% of the velocity each
                // step.
                tmpVel.scale(-body.getLinearDamping() * body.getInvMass());
                body.addVelocity(tmpVel);
                body.addAngularVelocity(dt * body.getInvInertia() * body.getTorque());
                body.addAngularVelocity(-body.getAngularVelocity() * body.getInvInertia() * body.getAngularDamping());
            }
        }
        tmpNode = null;
        // Perform iterative contact and constraint resolution for velocity.
        for (i = 0; i < contacts.size(); i++)
        {
            tmpNode = contacts.get(i);
            tmpNode.initVelocity(invDt, dt, warmStartScale);
        }
        GameRules joint = null;
        for (i = 0; i < joints.size(); i++)
        {
            joint = joints.get(i);
            joint.prepare(invDt);
        }
        // All contacts are prepared and all joints prepared before this loop, because each round
        // reads the masses and biases those steps set.
        for (int count = 0; count < iterations; count++)
        {
            for (i = 0; i < contacts.size(); i++)
            {
                tmpNode = contacts.get(i);
                tmpNode.applyImpulses();
            }
            for (i = 0; i < joints.size(); i++)
            {
                joint = joints.get(i);
                joint.solve();
            }
        }
        // Integrate velocity to get position.
        for (i = 0; i < bodies.size(); i++)
        {
            body = bodies.get(i);
            if (body.getInvMass() != 0.0f)
            {
                // Position moves by both the real and the pseudo velocity. The pseudo part comes
                // from the position-correction impulses in applyImpulses.
                body.integratePosition(body.getVelocity(), dt);
                body.integratePosition(body.getPseudoVelocity(), dt);
                body.rotateBy(dt * body.getAngularVelocity());
                body.rotateBy(dt * body.getPseudoAngularVelocity());
                body.syncTransform();
                // Pseudo velocities are cleared after use, so a position correction affects only
                // the step that produced it.
                body.setPseudoVelocity(0.0f, 0.0f);
                body.setPseudoAngularVelocity(0.0f);
            }
        }
        ObjectPool.releaseAllNodes();
        // A contact is dropped if either of its bodies is asleep; i is decremented so that the
        // next entry is not skipped.
        for (i = 0; i < contacts.size(); i++)
        {
            tmpNode = contacts.get(i);
            if (!tmpNode.getBodyA().isAwake() || !tmpNode.getBodyB().isAwake())
            {

                contacts.remove(tmpNode);
                i--;
            }
        }
        ObjectPool.releasePoint(tmpVel);
    }

    public final void addBody(Body body)
    {
        body.resetMotion(0.0f, 0.0f, 0.0f);
        super.addBody(body);
    }

    /**
     * Contacts are removed before the body so that none is left referencing it.
     */
    public final void removeBody(Body body)
    {
        removeArbiters(body);
        super.removeBody(body);
    }

}
