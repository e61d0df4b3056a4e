/*
 * Finds contacts between a body whose shape is a Segment and a body whose shape is a BoxShape.
 * collide measures everything in two coordinates: a depth along a unit axis perpendicular to the
 * vector (normalX, normalY), and a span position along that vector, where 0 is the line body's
 * position and 1 lies one whole vector further. The line's own offset on the axis and the box
 * centre's side of it choose the contact normal and which corners count as penetrating. A
 * penetrating corner inside the span becomes a contact directly. A corner beyond either end goes
 * through addContact, which casts a ray from that span end toward the box edges. The four working
 * points of collide are released just before its final return.
 */
package unnamed;

import main.ObjectPool;

public final class LineBoxCollider implements CollisionHandler {
    // Scalar factor of point along axis, read from whichever component of the axis is non-zero.
    private static strictfp float computeRatio(PoolPoint point, PoolPoint axis) {
        // Example: point (3, 6) against axis (0.5, 1) gives 3 / 0.5 = 6, and a zero axis yields 0
        // instead of dividing by zero; the result is meaningful only because each caller passes a
        // point already projected onto a vector parallel to axis.
        return axis.x == 0.0F && axis.y == 0.0F ? 0.0F : (axis.x != 0.0F ? point.x / axis.x : point.y / axis.y);
    }


    /**
     * Writes contacts from index 0 and returns their count, so contacts needs a usable entry for
     * each one written; a count above two throws instead of returning.
     */
    @Override
    public final strictfp int collide(Contact[] contacts, Body lineNode, Body boxNode) {
        int contactCount = 0;
        Segment line = (Segment)lineNode.getShape();
        BoxShape box = (BoxShape)boxNode.getShape();
        // direction is the unit vector along (normalX, normalY) and axis is that vector turned a
        // quarter turn counter-clockwise, so depth and span position are measured independently of
        // each other.
        PoolPoint direction = ObjectPool.obtainPoint(line.normalX(), line.normalY());
        direction.normalize();
        PoolPoint axis = ObjectPool.obtainPoint(-line.normalY(), line.normalX());
        axis.normalize();
        // Scratch point reused as the output of every projection below; each projection overwrites
        // it.
        PoolPoint projected = ObjectPool.obtainPointFrom(null);
        line.getNormal().projectOnto(axis, projected);
        // Signed coordinate of the vector getNormal() on axis; corner depths are compared against
        // this boundary.
        float lineOffset = computeRatio(projected, axis);
        PoolPoint boxOffset = VecMath.difference(boxNode.getPosition(), lineNode.getPosition());
        boxOffset.projectOnto(axis, projected);
        // Signed position of the box centre relative to the line body on axis; comparing it with
        // lineOffset picks which side the box is on.
        float boxSide = computeRatio(projected, axis);
        PoolPoint[] corners = box.getVertices(boxNode.getPosition(), boxNode.getAngle());
        float[] cornerDepths = new float[4];
        float[] cornerPositions = new float[4];
        int outsideCount = 0;

        int corner;
        for(corner = 0; corner < 4; ++corner) {
            // Corners become relative to the line body position, which is why contact points later
            // add that position back.
            corners[corner].subtract(lineNode.getPosition());
            corners[corner].projectOnto(axis, projected);
            cornerDepths[corner] = computeRatio(projected, axis);
            corners[corner].projectOnto(direction, projected);
            PoolPoint lineVector = ObjectPool.obtainPoint(line.normalX(), line.normalY());
            // Example: 0.5 means the corner's foot lies halfway along (normalX, normalY) from the
            // line body position; a negative value lies behind the start.
            cornerPositions[corner] = computeRatio(projected, lineVector);
            // A corner exactly at 0 or 1 counts as outside here, but the contact loops below treat
            // it as inside the span, because they test only below 0 or above 1.
            if(cornerPositions[corner] >= 1.0F || cornerPositions[corner] <= 0.0F) {
                ++outsideCount;
            }
            ObjectPool.releasePoint(lineVector);
        }

        // No corner falls strictly inside the span, so the box cannot touch the line.
        if(outsideCount == 4) {
            return 0;
        } else {
            PoolPoint normal = ObjectPool.obtainPointFrom(axis);
            PoolPoint endPoint = null;
            // Box centre below the boundary: the contact normal is the reversed axis, only corners
            // deeper than lineOffset penetrate, and the line must allow forward collisions.
            if(boxSide < lineOffset) {
                if(!line.canCollideForward()) {
                    return 0;
                }

                // Negated so the normal points toward the box's side of the line.
                normal.scale(-1.0F);

                for(corner = 0; corner < 4; ++corner) {
                    if(cornerDepths[corner] > lineOffset) {
                        PoolPoint hit;
                        Segment previousEdge;
                        Segment nextEdge;
                        float previousRatio;
                        float nextRatio;
                        // Corner lies before the span start: both edges meeting at it are
                        // intersected with line.getNormal(), and a contact is made only if both
                        // meeting points lie on the positive side of axis.
                        if(cornerPositions[corner] < 0.0F) {
                            hit = ObjectPool.obtainPointFrom(null);
                            // Each edge runs from a neighbouring corner into this one; wrapAt
                            // makes corner 0's previous neighbour corner 3 and corner 3's next
                            // neighbour corner 0.
                            previousEdge = new Segment(wrapAt(corners, corner - 1), corners[corner]);
                            nextEdge = new Segment(wrapAt(corners, corner + 1), corners[corner]);
                            previousEdge.intersect(line.getNormal(), projected);
                            projected.projectOnto(axis, hit);
                            previousRatio = computeRatio(hit, axis);
                            nextEdge.intersect(line.getNormal(), projected);
                            projected.projectOnto(axis, hit);
                            nextRatio = computeRatio(hit, axis);
                            if(previousRatio > 0.0F && nextRatio > 0.0F) {
                                // The contact sits at that span end in world coordinates: line
                                // body position plus getNormal().
                                endPoint = ObjectPool.obtainPointFrom(lineNode.getPosition());
                                endPoint.add(line.getNormal());
                                addContact(endPoint, lineNode, normal, previousEdge, nextEdge, contacts[contactCount], corner);
                                ++contactCount;
                                ObjectPool.releasePoint(endPoint);
                            }

                            ObjectPool.releasePoint(hit);
                        } else if(cornerPositions[corner] > 1.0F) {
                            hit = ObjectPool.obtainPointFrom(null);
                            previousEdge = new Segment(wrapAt(corners, corner - 1), corners[corner]);
                            nextEdge = new Segment(wrapAt(corners, corner + 1), corners[corner]);
                            previousEdge.intersect(line.getOppositeNormal(), projected);
                            projected.projectOnto(axis, hit);
                            previousRatio = computeRatio(hit, axis);
                            nextEdge.intersect(line.getOppositeNormal(), projected);
                            projected.projectOnto(axis, hit);
                            nextRatio = computeRatio(hit, axis);
                            if(previousRatio > 0.0F && nextRatio > 0.0F) {
                                endPoint = ObjectPool.obtainPointFrom(lineNode.getPosition());
                                endPoint.add(line.getOppositeNormal());
                                addContact(endPoint, lineNode, normal, previousEdge, nextEdge, contacts[contactCount], corner);
                                ++contactCount;
                                ObjectPool.releasePoint(endPoint);
                            }

                            ObjectPool.releasePoint(hit);
                        } else {
                            // Corner inside the span: the contact point is its foot on the line
                            // through the body position along direction, shifted back to world
                            // coordinates.
                            corners[corner].projectOnto(direction, projected);
                            projected.add(lineNode.getPosition());
                            // Negative separation is penetration: lineOffset 0.2 and depth 0.5
                            // give -0.3.
                            contacts[contactCount].setSeparation(-(cornerDepths[corner] - lineOffset));
                            PoolPoint contactPoint = ObjectPool.obtainPointFrom(projected);
                            contacts[contactCount].setPoint(contactPoint);
                            contacts[contactCount].setNormal(normal);
                            contacts[contactCount].setFeatureId(new FeatureId(corner));
                            ++contactCount;
                            ObjectPool.releasePoint(contactPoint);
                        }
                    }
                }
            } else {
                // Box centre at or above the boundary, with equality landing here: the normal
                // stays +axis, corners below lineOffset penetrate, and span-end contacts need both
                // edge ratios negative.
                if(!line.canCollideBackward()) {
                    return 0;
                }

                for(corner = 0; corner < 4; ++corner) {
                    if(cornerDepths[corner] < lineOffset) {
                        PoolPoint hit;
                        Segment previousEdge;
                        Segment nextEdge;
                        float previousRatio;
                        float nextRatio;
                        if(cornerPositions[corner] < 0.0F) {
                            hit = ObjectPool.obtainPointFrom(null);
                            previousEdge = new Segment(wrapAt(corners, corner - 1), corners[corner]);
                            nextEdge = new Segment(wrapAt(corners, corner + 1), corners[corner]);
                            previousEdge.intersect(line.getNormal(), projected);
                            projected.projectOnto(axis, hit);
                            previousRatio = computeRatio(hit, axis);
                            nextEdge.intersect(line.getNormal(), projected);
                            projected.projectOnto(axis, hit);
                            nextRatio = computeRatio(hit, axis);
                            if(previousRatio < 0.0F && nextRatio < 0.0F) {
                                endPoint = ObjectPool.obtainPointFrom(lineNode.getPosition());
                                endPoint.add(line.getNormal());
                                addContact(endPoint, lineNode, normal, previousEdge, nextEdge, contacts[contactCount], corner);
                                ++contactCount;
                                ObjectPool.releasePoint(endPoint);
                            }

                            ObjectPool.releasePoint(hit);
                        } else if(cornerPositions[corner] > 1.0F) {
                            hit = ObjectPool.obtainPointFrom(null);
                            previousEdge = new Segment(wrapAt(corners, corner - 1), corners[corner]);
                            nextEdge = new Segment(wrapAt(corners, corner + 1), corners[corner]);
                            previousEdge.intersect(line.getOppositeNormal(), projected);
                            projected.projectOnto(axis, hit);
                            previousRatio = computeRatio(hit, axis);
                            nextEdge.intersect(line.getOppositeNormal(), projected);
                            projected.projectOnto(axis, hit);
                            nextRatio = computeRatio(hit, axis);
                            if(previousRatio < 0.0F && nextRatio < 0.0F) {
                                endPoint = ObjectPool.obtainPointFrom(lineNode.getPosition());
                                endPoint.add(line.getOppositeNormal());
                                addContact(endPoint, lineNode, normal, previousEdge, nextEdge, contacts[contactCount], corner);
                                ++contactCount;
                                ObjectPool.releasePoint(endPoint);
                            }

                            ObjectPool.releasePoint(hit);
                        } else {
                            corners[corner].projectOnto(direction, projected);
                            projected.add(lineNode.getPosition());
                            // Example: lineOffset 0.2 and depth -0.1 give separation -0.3.
                            contacts[contactCount].setSeparation(-(lineOffset - cornerDepths[corner]));
                            PoolPoint contactPoint = ObjectPool.obtainPointFrom(projected);
                            contacts[contactCount].setPoint(contactPoint);
                            contacts[contactCount].setNormal(normal);
                            contacts[contactCount].setFeatureId(new FeatureId(corner));
                            ++contactCount;
                            ObjectPool.releasePoint(contactPoint);
                        }
                    }
                }
            }

            // A line against a box is expected to yield at most two contacts; a third raises a
            // RuntimeException.
            if(contactCount > 2) {
                throw new RuntimeException("LineBoxCollision: > 2 contacts");
            } else {
                ObjectPool.releasePoint(direction);
                ObjectPool.releasePoint(axis);
                ObjectPool.releasePoint(projected);
                ObjectPool.releasePoint(normal);
                return contactCount;
            }
        }
    }

    /**
     * Casts a ray from endPoint one normal length along normal and intersects it with both edges.
     * Each hit's depth is its distance from the start minus that length. The shallower depth,
     * negated, becomes the separation. Example: with a unit normal, a hit 1.25 away gives depth
     * 0.25 and separation -0.25. normal is the caller's shared point and is normalized in place;
     * since it is already unit length, it stays the same.
     */
    private static strictfp void addContact(PoolPoint endPoint, Body lineNode, PoolPoint normal, Segment previousEdge, Segment nextEdge, Contact contact, int corner) {
        PoolPoint rayStart = ObjectPool.obtainPointFrom(endPoint);
        PoolPoint rayEnd = ObjectPool.obtainPointFrom(rayStart);
        rayEnd.add(normal);
        // The edges are given the line body position as origin, the point their corners were
        // measured from in collide.
        nextEdge.setOrigin(lineNode.getPosition());
        previousEdge.setOrigin(lineNode.getPosition());
        Segment ray = new Segment(rayStart, rayEnd);
        PoolPoint nextHit = ray.intersect(nextEdge);
        PoolPoint previousHit = ray.intersect(previousEdge);
        // A missed edge keeps MAX_VALUE so the minimum picks the other edge; if both miss, the
        // separation becomes -Float.MAX_VALUE.
        float nextDepth = Float.MAX_VALUE;
        if(nextHit != null) {
            nextDepth = nextHit.distance(rayStart) - normal.length();
        }

        float previousDepth = Float.MAX_VALUE;
        if(previousHit != null) {
            previousDepth = previousHit.distance(rayStart) - normal.length();
        }

        normal.normalize();
        contact.setSeparation(-Math.min(nextDepth, previousDepth));
        contact.setPoint(endPoint);
        contact.setNormal(normal);
        contact.setFeatureId(new FeatureId(corner));
    }

    // Returns the element at index, wrapping one step past either end of the array.
    private static strictfp PoolPoint wrapAt(PoolPoint[] points, int index) {
        // Only one wrap is applied, so valid indices run from -length to 2 * length - 1; collide
        // passes at most -1 and 4.
        if(index < 0) {
            index += points.length;
        }

        if(index >= points.length) {
            index -= points.length;
        }

        return points[index];
    }
}
