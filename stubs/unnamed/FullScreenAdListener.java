package unnamed;

/**
 * Stand-in for the ad service's interstitial listener.
 */
public abstract class FullScreenAdListener {
    public void onLoaded() {
    }

    public void onOpened() {
    }

    public void onClosed() {
    }

    public void onFailedToLoad(int errorCode) {
    }

    public void onLeftApplication() {
    }

    public void onClicked() {
    }

    public void onImpression() {
    }
}
