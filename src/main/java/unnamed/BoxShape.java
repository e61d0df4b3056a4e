package unnamed;

import main.ObjectPool;

/**
 * A width by height box centred on the body's position.
 */
public final strictfp class BoxShape extends Shape
{
    private float width;
    private float height;

    public BoxShape(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * The four corners in world space, each next to the one before it, as points from ObjectPool.
     */
    public final PoolPoint[] getVertices(FloatPoint pos, float angle)
    {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float halfW = width / 2.0f;
        float halfH = height / 2.0f;
        // The caller must give every corner back to ObjectPool, as getBounds does.
        PoolPoint[] corners = new PoolPoint[4];
        for (int i = 0; i < 4; i++)
        {
            // Corners run -,- then +,- then +,+ then -,+ round the box.
            float localX = (i == 1 || i == 2) ? halfW : -halfW;
            float localY = (i >= 2) ? halfH : -halfH;
            // Turns the local corner by angle and moves it to pos. At angle 0, a 4 by 2 box at
            // 10,10 gives 8,9 then 12,9 then 12,11 then 8,11.
            corners[i] = ObjectPool.obtainPoint(pos.x + cos * localX - sin * localY, pos.y + sin * localX + cos * localY);
        }
        return corners;
    }

    final void getBounds(FloatPoint pos, float angle, float[] bounds)
    {
        PoolPoint[] corners = getVertices(pos, angle);
        bounds[0] = bounds[2] = corners[0].x;
        bounds[1] = bounds[3] = corners[0].y;
        // Corner 0 seeds the bounds, so comparing it again changes nothing. Starting at 0 lets
        // every corner go back to the pool here.
        for (int i = 0; i < 4; i++)
        {
            bounds[0] = Math.min(bounds[0], corners[i].x);
            bounds[1] = Math.min(bounds[1], corners[i].y);
            bounds[2] = Math.max(bounds[2], corners[i].x);
            bounds[3] = Math.max(bounds[3], corners[i].y);
            ObjectPool.releasePoint(corners[i]);
        }
    }

    final float getInertia(float mass)
    {
        // m(w² + h²)/12: a 3 by 4 box of mass 12 gives 25.
        return mass * (width * width + height * height) / 12.0f;
    }
}
