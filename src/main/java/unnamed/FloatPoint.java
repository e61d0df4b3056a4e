package unnamed;

/**
 * A point with float coordinates, in screen pixels.
 */
public class FloatPoint
{
    /**
     * Public and written in place, so anyone holding a shared point sees its changes.
     */
    public float x;
    public float y;
}
