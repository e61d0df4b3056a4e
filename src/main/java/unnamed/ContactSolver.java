package unnamed;

/**
 * The narrow phase: the colliders there are, a line against a ball and a line
 * against a box.
 */
public final strictfp class ContactSolver
{
    private static final CollisionHandler segmentCircle = new SegmentCircleCollider();
    private static final CollisionHandler lineBox = new LineBoxCollider();

    /**
     * Writes the contacts of a and b from index 0, with normals from a to b, and returns their
     * number; other pairs of shapes give 0.
     */
    public static final int collide(Contact[] contacts, Body a, Body b)
    {
        // Impulses left in the slots from an earlier pair must not warm start this one.
        for (int i = 0; i < contacts.length; i++)
        {
            contacts[i].normalImpulse = 0.0f;
            contacts[i].tangentImpulse = 0.0f;
        }
        // One side must be a segment. Two segments, or two bodies with no segment, give 0.
        if (a.getShape() instanceof Segment)
            return collideSegment(contacts, a, b);
        if (!(b.getShape() instanceof Segment))
            return 0;
        // The segment always goes first, so each collider needs to handle only one order.
        int count = collideSegment(contacts, b, a);
        // The colliders' normals point from the segment, which is b here.
        for (int i = 0; i < count; i++)
            contacts[i].normal.scale(-1.0f);
        return count;
    }

    private static int collideSegment(Contact[] contacts, Body segment, Body other)
    {
        if (other.getShape() instanceof CircleShape)
            return segmentCircle.collide(contacts, segment, other);
        if (other.getShape() instanceof BoxShape)
            return lineBox.collide(contacts, segment, other);
        return 0;
    }
}
