package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service's interstitial. It reaches no network and shows nothing: a load
 * reports onLoaded on the main thread, and show() reports onOpened and then onClosed.
 */
public class FullScreenAd {
    private FullScreenAdListener listener;
    private boolean loaded;

    public FullScreenAd(Context context) {
    }

    public void setUnitId(String unitId) {
    }

    public void setListener(FullScreenAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load(AdRequestData request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onOpened();
            listener.onClosed();
        }
    }
}
