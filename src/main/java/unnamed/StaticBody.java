package unnamed;

/**
 * A body that never moves: the level's lines.
 */
public final class StaticBody extends Body
{
    public StaticBody(Shape shape, float x, float y)
    {
        super(shape, 0.0f, x, y);
    }

    public final boolean isDynamic()
    {
        // Always false, so Grid never pairs two of these bodies.
        return false;
    }
}
