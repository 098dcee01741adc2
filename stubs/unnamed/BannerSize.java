package unnamed;

/**
 * Stand-in for the ad service's banner size: the standard 320x50 banner.
 */
public enum BannerSize {
    STANDARD(320, 50);

    final int width;
    final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
