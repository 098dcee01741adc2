package forest.background.changer.video.editor.splashexit.utils;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.u.securekeys.SecureEnvironment;

import unnamed.BannerListener;
import unnamed.BannerRequest;
import unnamed.BannerSize;
import unnamed.BannerView;

/**
 * The application class; it also puts banners into the screens that ask for one.
 */
public class MyApplication extends Application {

    /** Puts a banner into the container once it has loaded, as CropImageActivity.setupAdBanner does. */
    public static void loadAdView(Context context, final FrameLayout adContainer) {
        final BannerView adView = new BannerView(context);
        adView.setAdSize(BannerSize.STANDARD);
        adView.setAdUnitId(SecureEnvironment.getString("admob_banner"));
        adView.setAdListener(new BannerListener() {
            @Override
            public void onLoaded() {
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });
        adView.load(new BannerRequest.Builder().build());
        adContainer.removeAllViews();
    }
}
