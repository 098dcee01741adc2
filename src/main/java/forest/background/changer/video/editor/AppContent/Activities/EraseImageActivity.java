/*
 * Lets the user erase parts of the shared AppUtils.editBitmap with several tools, then passes the
 * cropped result on to VideoEditorActivity. onCreate sets up the ad and the views. A runnable
 * posted to mainLayout then runs after layout: it scales the bitmap to the layout's size and
 * builds two EraserView layers. eraseView takes the edits, and maskView is shown only by the
 * restore tool. Each tool button sets eraseView's numeric mode, its touch handling and which seek
 * bars show, while the seek bars feed offset, radius and threshold into eraseView. Saving runs
 * SaveImageTask, which writes the final, cropped bitmap back to AppUtils.editBitmap before the
 * next activity starts and an interstitial is shown if one is loaded.
 */
package forest.background.changer.video.editor.AppContent.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.u.securekeys.SecureEnvironment;

import forest.background.changer.video.editor.R;

import unnamed.ZoomTouchListener;
import unnamed.AppUtils;
import unnamed.EraserView;
import unnamed.FullScreenAdListener;
import unnamed.AdRequestData;
import unnamed.FullScreenAd;

public class EraseImageActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView zoomLabel;
    private ImageView zoomIcon;
    private RelativeLayout mainLayout;
    /**
     * The editable layer is created only in loadBitmap, so it is null until the posted runnable
     * has run, and every seek bar listener depends on that.
     */
    private EraserView eraseView;
    /**
     * This second layer holds the same scaled bitmap and is drawn beneath eraseView. It never
     * takes touches and is made visible only by the restore tool.
     */
    private EraserView maskView;
    private SeekBar offsetSeekBar;
    private SeekBar radiusSeekBar;
    private SeekBar thresholdSeekBar;
    /**
     * This offset bar sits in the threshold panel used by the auto tool and drives the same
     * eraseView offset as offsetSeekBar.
     */
    private SeekBar autoOffsetSeekBar;
    private LinearLayout offsetLayout;
    private LinearLayout thresholdLayout;
    private ImageView autoIcon;
    private ImageView manualIcon;
    private ImageView restoreIcon;
    private TextView autoLabel;
    private TextView manualLabel;
    private TextView restoreLabel;
    public LinearLayout zoomButton;
    public LinearLayout restoreButton;
    public LinearLayout autoButton;
    public LinearLayout manualButton;
    /**
     * Bottom panel that the tool buttons slide back into place with the showbottom animation.
     */
    private FrameLayout bootLayer;
    private ImageView backButton;
    private ImageView saveButton;
    private ImageView redoButton;
    private ImageView undoButton;
    /**
     * Created in initAd, which replaces it unless an ad is already loaded.
     */
    private FullScreenAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {

        super.onCreate(savedInstanceBundle);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_erase_image);
        this.offsetLayout = findViewById(R.id.lay_offset_seek);
        this.offsetLayout.setVisibility(View.VISIBLE);
        // initAd must run first, because loadAd does nothing while interstitialAd is null.
        initAd(this);
        loadAd();
        initViews();
    }

    private void initViews() {
        this.backButton = findViewById(R.id.iv_Back);
        this.backButton.setOnClickListener(this);
        this.saveButton = findViewById(R.id.iv_save);
        this.saveButton.setOnClickListener(this);
        this.zoomButton = findViewById(R.id.iv_Zoom);
        this.zoomButton.setOnClickListener(this);
        this.restoreButton = findViewById(R.id.iv_Restore);
        this.restoreButton.setOnClickListener(this);
        this.autoButton = findViewById(R.id.iv_Auto);
        this.autoButton.setOnClickListener(this);
        this.manualButton = findViewById(R.id.iv_Manual);
        this.manualButton.setOnClickListener(this);
        this.redoButton = findViewById(R.id.iv_Redo);
        this.redoButton.setOnClickListener(this);
        this.undoButton = findViewById(R.id.iv_Undo);
        this.undoButton.setOnClickListener(this);
        this.radiusSeekBar = findViewById(R.id.radius_seekbar);
        this.offsetSeekBar = findViewById(R.id.offset_seekbar);
        this.thresholdLayout = findViewById(R.id.lay_threshold_seek);
        this.thresholdSeekBar = findViewById(R.id.threshold_seekbar);
        this.autoOffsetSeekBar = findViewById(R.id.offset_seekbar1);

        // The offset is progress minus 300, so progress 500 gives offset 200 and progress 0 gives
        // -300.
        this.autoOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                EraseImageActivity.this.eraseView.setOffset(seekBar.getProgress() - 300);
                EraseImageActivity.this.eraseView.invalidate();
            }
        });

        // Same mapping as the auto bar, so both bars drive one offset value in eraseView.
        this.offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                EraseImageActivity.this.eraseView.setOffset(seekBar.getProgress() - 300);
                EraseImageActivity.this.eraseView.invalidate();
            }
        });

        this.mainLayout = findViewById(R.id.main_rel);
        // Posted so it runs after layout, when mainLayout has the width and height that loadBitmap
        // scales to. It then applies the manual tool setup (mode 1) as the starting tool.
        this.mainLayout.post(new Runnable() {
            @Override
            public void run() {
                EraseImageActivity.this.loadBitmap(AppUtils.editBitmap);
                EraseImageActivity.this.showOffsetPanel();
                EraseImageActivity.this.maskView.setVisibility(View.GONE);
                // Converts eraseView's current offset back to a bar position with the inverse of
                // the listeners' minus-300 mapping.
                EraseImageActivity.this.offsetSeekBar.setProgress(EraseImageActivity.this.eraseView.getOffset() + 300);
                EraseImageActivity.this.eraseView.setTouchEnabled(true);
                EraseImageActivity.this.mainLayout.setOnTouchListener(null);
                EraseImageActivity.this.eraseView.setMode(1);
                EraseImageActivity.this.eraseView.invalidate();
                EraseImageActivity.this.offsetLayout.setVisibility(View.VISIBLE);
            }
        });

        this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // The radius is progress plus 10, so it is never below 10. The initial progress 18
            // gives 28.
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                EraseImageActivity.this.eraseView.setRadius(seekBar.getProgress() + 10);
                EraseImageActivity.this.eraseView.invalidate();
            }
        });

        this.thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // The threshold is progress plus 10, so the initial progress 20 gives 30. Unlike the
            // other bars, this one does not invalidate the view.
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                EraseImageActivity.this.eraseView.setThreshold(seekBar.getProgress() + 10);
            }
        });

        this.restoreIcon = findViewById(R.id.image_restore);
        this.restoreLabel = findViewById(R.id.ttrestore);
        this.zoomIcon = findViewById(R.id.image_zoom);
        this.zoomLabel = findViewById(R.id.ttzoom);
        this.autoIcon = findViewById(R.id.image_auto);
        this.autoLabel = findViewById(R.id.ttauto);
        this.manualIcon = findViewById(R.id.image_manual);
        this.manualLabel = findViewById(R.id.tt_manual);
        this.bootLayer = findViewById(R.id.bootmlayer);
        // Manual is the starting tool, so its icon and label start highlighted.
        this.manualIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
        this.manualLabel.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Shows the offset panel and hides the threshold panel. The auto tool reopens the threshold
     * panel after calling this.
     */
    private void showOffsetPanel() {
        this.offsetLayout.setVisibility(View.VISIBLE);
        this.thresholdLayout.setVisibility(View.GONE);
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; null if none remain.
    Bitmap cropToContent(Bitmap bitmap) {
        // The extremes start beyond the opposite edges so the first visible pixel sets all four.
        // In a 3x3 bitmap whose only visible pixel is (1,1), left and right become 1 and top and
        // bottom become 1, giving a 1x1 crop.
        int leftMargin = bitmap.getWidth();
        int topMargin = bitmap.getHeight();
        int rightMargin = -1;
        int bottomMargin = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Takes the alpha byte of the ARGB pixel, so any alpha above 0 counts as content.
                if (((bitmap.getPixel(x, y) >> 24) & 255) > 0) {
                    if (x < leftMargin) {
                        leftMargin = x;
                    }
                    if (x > rightMargin) {
                        rightMargin = x;
                    }
                    if (y < topMargin) {
                        topMargin = y;
                    }
                    if (y > bottomMargin) {
                        bottomMargin = y;
                    }
                }
            }
        }
        // True when no pixel had any alpha, including a 0x0 bitmap, because rightMargin stays -1.
        if (rightMargin < leftMargin || bottomMargin < topMargin) {
            return null;
        }
        // The bounds are inclusive, hence the +1 on width and height.
        return Bitmap.createBitmap(bitmap, leftMargin, topMargin, (rightMargin - leftMargin) + 1, (bottomMargin - topMargin) + 1);
    }

    /**
     * Builds both layers from one scaled copy of the bitmap, resets the three seek bars and
     * replaces mainLayout's children with the new layers.
     */
    private void loadBitmap(Bitmap originalBitmap) {
        this.eraseView = new EraserView(this);
        this.maskView = new EraserView(this);
        // Scales to mainLayout's measured size, which is why this must run after layout.
        Bitmap scaledBitmap = AppUtils.scaleBitmap(originalBitmap, this.mainLayout.getWidth(), this.mainLayout.getHeight());
        this.eraseView.setImageBitmap(scaledBitmap);
        this.maskView.setImageBitmap(scaledBitmap);
        this.eraseView.setTouchEnabled(true);
        this.eraseView.setMode(1);
        this.eraseView.invalidate();
        // Setting a new progress fires the listeners bound in initViews, which by now have an
        // eraseView to update.
        this.offsetSeekBar.setProgress(500);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);
        RelativeLayout relativeLayout = findViewById(R.id.main_rel_parent);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(relativeLayout.getWidth(), relativeLayout.getHeight());
        this.mainLayout.removeAllViews();
        // Resets mainLayout's scale to 1 before the new layers go in.
        this.mainLayout.setScaleX(1f);
        this.mainLayout.setScaleY(1f);
        // Added first so it is drawn beneath eraseView, which is added last and sits on top.
        this.mainLayout.addView(this.maskView);
        this.mainLayout.addView(this.eraseView);
        // Pins the parent to the size it had before the layers were added.
        relativeLayout.setLayoutParams(layoutParams);
        // The mask gets mode 5 and no touch input, so only eraseView ever takes edits.
        this.maskView.setMode(5);
        this.maskView.setTouchEnabled(false);
        this.eraseView.invalidate();
        this.maskView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 200.0f);
        // Slides a view up from 200 pixels below into place. The tool buttons run it on bootLayer
        // for 500 ms, and setFillAfter keeps the end position.
        Animation showbottom = new TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f);
        switch (view.getId()) {
            // Auto tool uses mode 2. Its offset is shown on autoOffsetSeekBar inside the threshold
            // panel, which is made visible again after showOffsetPanel hid it.
            case R.id.iv_Auto:
                showOffsetPanel();
                resetToolColors();
                this.autoIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.autoLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                this.maskView.setVisibility(View.GONE);
                this.autoOffsetSeekBar.setProgress(this.eraseView.getOffset() + 300);
                this.thresholdLayout.setVisibility(View.VISIBLE);
                showbottom.setDuration(500);
                showbottom.setFillAfter(true);
                this.bootLayer.startAnimation(showbottom);
                this.eraseView.setTouchEnabled(true);
                // Clears any touch listener left by the zoom tool so touches reach eraseView.
                this.mainLayout.setOnTouchListener(null);
                this.eraseView.setMode(2);
                this.eraseView.invalidate();
                return;
            // Back closes the screen without saving.
            case R.id.iv_Back:
                showOffsetPanel();
                this.maskView.setVisibility(View.GONE);
                finish();
                return;
            // Manual tool applies the same setup, mode 1, that the posted runnable applies at
            // start.
            case R.id.iv_Manual:
                showOffsetPanel();
                resetToolColors();
                this.manualIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.manualLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                this.maskView.setVisibility(View.GONE);
                this.offsetSeekBar.setProgress(this.eraseView.getOffset() + 300);
                this.eraseView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.eraseView.setMode(1);
                this.eraseView.invalidate();
                this.offsetLayout.setVisibility(View.VISIBLE);
                showbottom.setDuration(500);
                showbottom.setFillAfter(true);
                this.bootLayer.startAnimation(showbottom);
                return;
            case R.id.iv_Redo:
                // The redo call is posted to the UI thread, then the worker sleeps 500 ms so the
                // non-cancelable dialog stays up about half a second before it is dismissed.
                final ProgressDialog redoProgressDialog = ProgressDialog.show(this, "", "Redo...", true);
                redoProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EraseImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraseView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoProgressDialog.dismiss();
                    }
                }).start();
                return;
            // Restore tool uses mode 4 and makes maskView visible beneath eraseView.
            case R.id.iv_Restore:
                showOffsetPanel();
                resetToolColors();
                this.restoreIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.restoreLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                this.maskView.setVisibility(View.VISIBLE);
                this.offsetSeekBar.setProgress(this.eraseView.getOffset() + 300);
                this.offsetLayout.setVisibility(View.VISIBLE);
                showbottom.setDuration(500);
                showbottom.setFillAfter(true);
                this.bootLayer.startAnimation(showbottom);
                this.eraseView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.eraseView.setMode(4);
                this.eraseView.invalidate();
                return;
            case R.id.iv_Undo:
                // Same pattern as redo, but calling eraseView.undo().
                final ProgressDialog UnDoProgressDialog = ProgressDialog.show(this, "", "Undo...", true);
                UnDoProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EraseImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraseView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UnDoProgressDialog.dismiss();
                    }
                }).start();
                return;
            // Zoom tool uses mode 0. eraseView stops taking touches and mainLayout gets a
            // ZoomTouchListener instead, which the other tools remove again.
            case R.id.iv_Zoom:
                showOffsetPanel();
                resetToolColors();
                this.zoomIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.zoomLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                this.maskView.setVisibility(View.GONE);
                this.eraseView.setTouchEnabled(false);
                this.mainLayout.setOnTouchListener(new ZoomTouchListener());
                this.eraseView.setMode(0);
                this.eraseView.invalidate();
                return;
            // Save hides the mask and hands the work to SaveImageTask.
            case R.id.iv_save:
                showOffsetPanel();
                this.maskView.setVisibility(View.GONE);

                new SaveImageTask().execute(new String[0]);
                break;
        }
    }

    /**
     * Gets the final bitmap off the UI thread, crops it and then opens VideoEditorActivity.
     * processImage always returns null, so onSaveFinished receives null.
     */
    class SaveImageTask extends AsyncTask {
        ProgressDialog progressDialog;

        private SaveImageTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EraseImageActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Hands the varargs array to processImage. execute is called with an empty String
            // array.
            return processImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveFinished((String) o);
        }

        protected String processImage(String... strings) {
            publishProgress(new String[]{"Sleeping..."});
            // If every pixel was erased, cropToContent returns null and AppUtils.editBitmap ends
            // up null.
            Bitmap b = eraseView.getFinalBitmap();
            AppUtils.editBitmap = b;
            Bitmap bitmap = cropToContent(AppUtils.editBitmap);
            AppUtils.editBitmap = bitmap;
            return null;
        }

        /**
         * Runs on the UI thread from onPostExecute. It closes the dialog, starts
         * VideoEditorActivity with request code 111, then shows the interstitial if one is loaded.
         */
        protected void onSaveFinished(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Intent intent = new Intent(EraseImageActivity.this, VideoEditorActivity.class);
            EraseImageActivity.this.startActivityForResult(intent, 111);
            showAd();
        }
    }


    /**
     * Returns all four tool icons and labels to their plain state, after which each tool
     * highlights its own.
     */
    private void resetToolColors() {
        this.manualIcon.setColorFilter(null);
        this.autoIcon.setColorFilter(null);
        this.restoreIcon.setColorFilter(null);
        this.zoomIcon.setColorFilter(null);
        this.manualLabel.setTextColor(getResources().getColor(R.color.white));
        this.autoLabel.setTextColor(getResources().getColor(R.color.white));
        this.restoreLabel.setTextColor(getResources().getColor(R.color.white));
        this.zoomLabel.setTextColor(getResources().getColor(R.color.white));
    }
    /**
     * Keeps an existing ad that is already loaded. Otherwise it builds a new one whose unit id is
     * read from SecureEnvironment under the key it names.
     */
    public void initAd(final Context context) {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                return;
            }
        }
        this.interstitialAd = new FullScreenAd(context);
        this.interstitialAd.setUnitId(SecureEnvironment.getString("admob_inter"));
        this.interstitialAd.setListener(new FullScreenAdListener() {

            @Override
            public void onClosed() {
                // Loads the next ad once one is closed, so a later showAd has one ready.
                loadAd();
            }

            @Override
            public void onFailedToLoad(int i) {
                super.onFailedToLoad(i);
            }

            @Override
            public void onLeftApplication() {
                super.onLeftApplication();
            }

            @Override
            public void onClicked() {
                super.onClicked();
            }

            @Override
            public void onImpression() {
                super.onImpression();
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onOpened() {
            }
        });
    }

    /**
     * Requests an ad only when one exists and is not yet loaded.
     */
    public void loadAd() {
        if (interstitialAd != null) {
            if (!interstitialAd.isLoaded()) {
                interstitialAd.load(new AdRequestData.Builder().build());
            }
        }
    }

    /**
     * Does nothing if no ad is loaded, so finishing a save never waits for an ad.
     */
    public void showAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
