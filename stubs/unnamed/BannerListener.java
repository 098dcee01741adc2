package unnamed;

/**
 * Stand-in for the ad service's banner listener.
 */
public abstract class BannerListener {
    public void onLoaded() {
    }
}
