/*
 * Lets the user crop and rotate the bitmap held in AppUtils.editBitmap, then passes the result on
 * to EraseImageActivity through that same static field. onCreate sets up a full-screen window,
 * starts the banner ad and then wires the views. Every registered click lands in onClick, which
 * closes, rotates, finishes the crop or switches the aspect mode. Each aspect switch calls
 * resetRatioHighlights first and then tints one icon and label, so those two steps must stay in
 * that order. The banner view is placed into adContainer only once its listener reports a load.
 */
package forest.background.changer.video.editor.AppContent.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.u.securekeys.SecureEnvironment;

import forest.background.changer.video.editor.R;

import unnamed.BannerListener;
import unnamed.BannerRequest;
import unnamed.BannerSize;
import unnamed.BannerView;
import unnamed.AppUtils;

/**
 * Crop screen for the shared AppUtils.editBitmap. The user picks one aspect option and can rotate;
 * Done stores the cropped result back into AppUtils.editBitmap and opens the erase screen. Exactly
 * one of the nine ratio options is highlighted at any time.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {

    private CropImageView cropImageView;
    /**
     * Each aspect option has a layout that receives the click, an icon tinted colorAccent when
     * selected, and a label that turns from white to colorAccent. The three fields of one option
     * share the same suffix.
     */
    private LinearLayout freeLayout, originalLayout, ratio1_1Layout, ratio3_4Layout, ratio4_3Layout, ratio4_6Layout, ratio6_4Layout, ratio9_16Layout, ratio16_9Layout;
    private ImageView freeIcon, originalIcon, ratio1_1Icon, ratio3_4Icon, ratio4_3Icon, ratio4_6Icon, ratio6_4Icon, ratio9_16Icon, ratio16_9Icon;
    private TextView freeText, originalText, ratio1_1Text, ratio3_4Text, ratio4_3Text, ratio4_6Text, ratio6_4Text, ratio9_16Text, ratio16_9Text;

    // Banner ad container
    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_image);

        // adContainer is looked up before setupAdBanner runs, because both the load listener and
        // the final cleanup in that method read it.
        adContainer = findViewById(R.id.adMobView);
        setupAdBanner();

        initViews();
    }

    private void initViews() {
        cropImageView = findViewById(R.id.cropImageView);

        // The view is given whatever AppUtils.editBitmap holds at this moment, and that is the
        // image every later rotate and crop works on.
        cropImageView.setImageBitmap(AppUtils.editBitmap);

        // Starts in FREE mode so the crop frame matches the Free option highlighted below.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        freeLayout = findViewById(R.id.lll_free);
        freeLayout.setOnClickListener(this);
        originalLayout = findViewById(R.id.lll_Original);
        originalLayout.setOnClickListener(this);
        ratio1_1Layout = findViewById(R.id.lll_1_1);
        ratio1_1Layout.setOnClickListener(this);
        ratio3_4Layout = findViewById(R.id.lll_3_4);
        ratio3_4Layout.setOnClickListener(this);
        ratio4_3Layout = findViewById(R.id.lll_4_3);
        ratio4_3Layout.setOnClickListener(this);
        ratio4_6Layout = findViewById(R.id.lll_4_6);
        ratio4_6Layout.setOnClickListener(this);
        ratio6_4Layout = findViewById(R.id.lll_6_4);
        ratio6_4Layout.setOnClickListener(this);
        ratio9_16Layout = findViewById(R.id.lll_9_16);
        ratio9_16Layout.setOnClickListener(this);
        ratio16_9Layout = findViewById(R.id.lll_16_9);
        ratio16_9Layout.setOnClickListener(this);

        freeIcon = findViewById(R.id.ll_free);
        originalIcon = findViewById(R.id.ll_Original);
        ratio1_1Icon = findViewById(R.id.ll_1_1);
        ratio3_4Icon = findViewById(R.id.ll_3_4);
        ratio4_3Icon = findViewById(R.id.ll_4_3);
        ratio4_6Icon = findViewById(R.id.ll_4_6);
        ratio6_4Icon = findViewById(R.id.ll_6_4);
        ratio9_16Icon = findViewById(R.id.ll_9_16);
        ratio16_9Icon = findViewById(R.id.ll_16_9);

        freeText = findViewById(R.id.tv_free);
        originalText = findViewById(R.id.tv_Original);
        ratio1_1Text = findViewById(R.id.tv_1_1);
        ratio3_4Text = findViewById(R.id.tv_3_4);
        ratio4_3Text = findViewById(R.id.tv_4_3);
        ratio4_6Text = findViewById(R.id.tv_4_6);
        ratio6_4Text = findViewById(R.id.tv_6_4);
        ratio9_16Text = findViewById(R.id.tv_9_16);
        ratio16_9Text = findViewById(R.id.tv_16_9);

        // Clearing all nine options before tinting Free sets up the one-highlight rule that every
        // aspect click in onClick then keeps.
        resetRatioHighlights();
        freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
        freeText.setTextColor(getResources().getColor(R.color.colorAccent));

        // Close, both rotate buttons and Done use this activity as their listener, so their ids
        // must stay as cases in onClick.
        findViewById(R.id.buttonclose).setOnClickListener(this);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(this);
        findViewById(R.id.buttonRotateRight).setOnClickListener(this);
        findViewById(R.id.buttonDone).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id alone, and an id with no case falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.buttonclose:
                // Close behaves exactly like the system back key.
                onBackPressed();
                break;
            case R.id.buttonRotateLeft:
                // ROTATE_M90D turns the image 90 degrees the opposite way from ROTATE_90D below.
                // Rotation changes the image held by the view, and so changes what
                // getCroppedBitmap returns on Done.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.buttonRotateRight:
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.buttonDone:
                // Overwrites the shared bitmap with the cropped copy, so EraseImageActivity,
                // started next, works on the crop. This activity is not finished, so returning to
                // it shows the view's image again, and a second Done crops and overwrites the
                // shared bitmap once more.
                AppUtils.editBitmap = cropImageView.getCroppedBitmap();

                startActivity(new Intent(CropImageActivity.this, EraseImageActivity.class));
                break;

            case R.id.lll_free:

                resetRatioHighlights();

                freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                freeText.setTextColor(getResources().getColor(R.color.colorAccent));
                // FREE lets the user drag the frame to any width and height.
                cropImageView.setCropMode(CropImageView.CropMode.FREE);
                break;


            case R.id.lll_Original:

                resetRatioHighlights();

                originalIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                originalText.setTextColor(getResources().getColor(R.color.colorAccent));

                // FIT_IMAGE locks the frame to the image's own width-to-height ratio; for example,
                // a 1200 x 800 bitmap gives a 3:2 frame.
                cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.lll_1_1:


                resetRatioHighlights();

                ratio1_1Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio1_1Text.setTextColor(getResources().getColor(R.color.colorAccent));

                // SQUARE keeps the frame at 1:1.
                cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                break;

            case R.id.lll_3_4:

                resetRatioHighlights();

                ratio3_4Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio3_4Text.setTextColor(getResources().getColor(R.color.colorAccent));

                // Width to height is 3 to 4, a portrait frame; a frame 300 wide is 400 tall.
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;

            case R.id.lll_4_3:

                resetRatioHighlights();

                ratio4_3Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio4_3Text.setTextColor(getResources().getColor(R.color.colorAccent));

                // The landscape counterpart: a frame 400 wide is 300 tall.
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;

            case R.id.lll_4_6:

                resetRatioHighlights();

                ratio4_6Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio4_6Text.setTextColor(getResources().getColor(R.color.colorAccent));

                // A custom ratio is used here instead of a CropMode constant. setCustomRatio takes
                // width then height, so a frame 400 wide is 600 tall, a 2:3 portrait shape.
                cropImageView.setCustomRatio(4, 6);
                break;

            case R.id.lll_6_4:

                resetRatioHighlights();

                ratio6_4Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio6_4Text.setTextColor(getResources().getColor(R.color.colorAccent));

                // Same as 4:6 with the sides swapped: a frame 600 wide is 400 tall, a landscape
                // shape.
                cropImageView.setCustomRatio(6, 4);
                break;


            case R.id.lll_9_16:

                resetRatioHighlights();

                ratio9_16Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio9_16Text.setTextColor(getResources().getColor(R.color.colorAccent));

                // Tall portrait frame; a frame 900 wide is 1600 tall.
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;


            case R.id.lll_16_9:

                resetRatioHighlights();

                ratio16_9Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio16_9Text.setTextColor(getResources().getColor(R.color.colorAccent));

                // Wide landscape frame; a frame 1600 wide is 900 tall.
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;

            default:
                break;
        }
    }

    /**
     * Returns every option to its unselected look: a null filter removes each icon's tint, and
     * each label goes white. Callers tint one option afterwards, so calling this after the tint
     * would leave nothing highlighted.
     */
    private void resetRatioHighlights() {

        freeIcon.setColorFilter(null);
        originalIcon.setColorFilter(null);
        ratio1_1Icon.setColorFilter(null);
        ratio3_4Icon.setColorFilter(null);
        ratio4_3Icon.setColorFilter(null);
        ratio4_6Icon.setColorFilter(null);
        ratio6_4Icon.setColorFilter(null);
        ratio9_16Icon.setColorFilter(null);
        ratio16_9Icon.setColorFilter(null);
        freeText.setTextColor(getResources().getColor(R.color.white));
        originalText.setTextColor(getResources().getColor(R.color.white));
        ratio1_1Text.setTextColor(getResources().getColor(R.color.white));
        ratio3_4Text.setTextColor(getResources().getColor(R.color.white));
        ratio4_3Text.setTextColor(getResources().getColor(R.color.white));
        ratio4_6Text.setTextColor(getResources().getColor(R.color.white));
        ratio6_4Text.setTextColor(getResources().getColor(R.color.white));
        ratio9_16Text.setTextColor(getResources().getColor(R.color.white));
        ratio16_9Text.setTextColor(getResources().getColor(R.color.white));
    }

    // Setup banner ads
    private void setupAdBanner() {
        // The banner is built here but shown only from onLoaded, so adContainer stays empty until
        // then.
        final BannerView adView = new BannerView(this);
        adView.setAdSize(BannerSize.STANDARD);
        // The ad unit id is read by name from SecureEnvironment.
        adView.setAdUnitId(SecureEnvironment.getString("admob_banner"));

        adView.setAdListener(new BannerListener() {
            @Override
            public void onLoaded() {
                super.onLoaded();

                // Clean up ad container before adding new view
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }

                adContainer.addView(adView);
            }
        });

        // Prepare ad request
        BannerRequest adRequest = new BannerRequest.Builder().build();
        // Starts the request with default settings, and the outcome reaches the listener attached
        // above.
        adView.load(adRequest);

        // Empties the container right after the request is issued, so no earlier view is shown
        // while the banner loads; only onLoaded adds a view back.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }
}
