package unnamed;

/**
 * Names the feature (a box corner, say) that made a contact, so that a contact found again on the
 * next step keeps its accumulated impulses.
 */
public final class FeatureId
{
    private int feature;

    public FeatureId()
    {
        // -1 names no feature, and every id made this way equals every other.
        this(-1);
    }

    public FeatureId(int feature)
    {
        this.feature = feature;
    }

    public boolean equals(Object other)
    {
        return other instanceof FeatureId && ((FeatureId) other).feature == feature;
    }

    public int hashCode()
    {
        // Agrees with equals, so equal ids give equal hash codes.
        return feature;
    }
}
