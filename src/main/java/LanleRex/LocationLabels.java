package LanleRex;

/** The labels that LocationTracker gives a fix. */
public final class LocationLabels {

    private LocationLabels() {
    }

    public enum FixQuality { PRECISE, COARSE, UNRELIABLE }

    /** PRIMARY and SECONDARY are the two providers that LocationTracker tries, in that order. */
    public enum FixProvider { PRIMARY, SECONDARY, OTHER }
}
