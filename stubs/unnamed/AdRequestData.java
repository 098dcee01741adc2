package unnamed;

/**
 * Stand-in for the ad service's interstitial request; it carries nothing.
 */
public class AdRequestData {
    public static class Builder {
        public AdRequestData build() {
            return new AdRequestData();
        }
    }
}
