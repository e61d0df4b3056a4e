package unnamed;

/**
 * A joint that PhysicsWorld solves together with the contacts, every step.
 */
public interface GameRules
{
    /**
     * Called once a step before the iterations, with the inverse of the time step.
     */
    void prepare(float invDt);

    /**
     * Called once every iteration: applies the impulse that keeps the joint.
     */
    void solve();
}
