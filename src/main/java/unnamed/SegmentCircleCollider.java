/*
 * Tests a segment body against a circle body and writes at most one contact. It projects the
 * circle centre onto the segment, clamps that to the nearer endpoint, and measures from the
 * resulting closest point to the centre. A contact is reported when this distance is below the
 * radius, with its normal pointing from the closest point toward the centre.
 */
package unnamed;

import main.ObjectPool;

public final strictfp class SegmentCircleCollider implements CollisionHandler {
    @Override
    public final int collide(Contact[] contacts, Body segmentNode, Body circleNode) {
        Segment segment = (Segment)segmentNode.getShape();
        CircleShape circle = (CircleShape)circleNode.getShape();
        PoolPoint[] vertices = segment.getVertices(segmentNode.getPosition(), segmentNode.getAngle());
        PoolPoint start = vertices[0];
        PoolPoint end = vertices[1];
        FloatPoint center = circleNode.getPosition();

        PoolPoint perpendicular = ObjectPool.obtainPointFrom(end);
        perpendicular.subtract(start);
        // rotate the segment direction by a quarter turn
        float swap = perpendicular.y;
        perpendicular.y = -perpendicular.x;
        perpendicular.x = swap;
        // parameter of the circle centre projected onto the segment
        float denominator = perpendicular.y * (end.x - start.x) - perpendicular.x * (end.y - start.y);
        float numerator = perpendicular.x * (start.y - center.y) - perpendicular.y * (start.x - center.x);
        // With d = end - start, the denominator is -|d|² and the numerator -d·(start - center), so
        // t = d·(center - start) / |d|². Example: start (0, 0), end (4, 0), centre (1, 3) give t =
        // 0.25 and closest point (1, 0).
        float t = numerator / denominator;

        PoolPoint closest;
        if(t < 0.0F) {
            closest = start;
        } else if(t > 1.0F) {
            closest = end;
        } else {
            closest = ObjectPool.obtainPoint(start.x + t * (end.x - start.x), start.y + t * (end.y - start.y));
        }

        // The pooled perpendicular point is reused for the offset from closest to the centre, so
        // one release covers both.
        PoolPoint offset = perpendicular;
        offset.x = center.x;
        offset.y = center.y;
        offset.subtract(closest);
        float distanceSquared = offset.lengthSquared();
        // The test is strict, so a circle exactly touching the segment yields no contact.
        if(distanceSquared < circle.getRadius() * circle.getRadius()) {
            contacts[0].setPoint(closest);
            contacts[0].setFeatureId(new FeatureId());
            offset.normalize();
            contacts[0].setNormal(offset);
            // Negative when overlapping: radius 2 at distance 1.5 gives -0.5.
            float separation = (float)Math.sqrt(distanceSquared) - circle.getRadius();
            contacts[0].setSeparation(separation);
            ObjectPool.releasePoint(perpendicular);
            ObjectPool.releasePoint(closest);
            return 1;
        }

        ObjectPool.releasePoint(perpendicular);
        ObjectPool.releasePoint(closest);
        return 0;
    }
}
