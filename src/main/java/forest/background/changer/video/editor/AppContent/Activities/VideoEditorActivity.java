/*
 * Runs a full-screen editor that lays a transparent overlay canvas over a looping background video
 * and renders the two into a 640x480 MP4 with ffmpeg. onCreate builds the stacked preview and the
 * text dialog, then starts LoadVideosTask, whose Volley response fills the video and image link
 * lists, plays the first video and adds AppUtils.editBitmap as the base overlay. Stickers, styled
 * text and imported cut-outs become OverlayView layers, and the static currentOverlay tracks the
 * one in edit mode. Saving captures the overlay canvas to a fixed PNG, SaveImageTask downloads the
 * current video, and createVideo runs an ffmpeg chain whose successful end opens ShareActivity;
 * sharing sends the PNG instead. Interstitial and banner ads load at start, and an interstitial is
 * shown after a render.
 */
package forest.background.changer.video.editor.AppContent.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.u.securekeys.SecureEnvironment;

import forest.background.changer.video.editor.AppContent.Views.HorizontalListView;
import forest.background.changer.video.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import me.grantland.widget.AutofitTextView;
import yuku.ambilwarna.AmbilWarnaDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdRequestData;
import unnamed.AppUtils;
import unnamed.BannerListener;
import unnamed.BannerRequest;
import unnamed.BannerSize;
import unnamed.BannerView;
import unnamed.ColorListAdapter;
import unnamed.EditStateListener;
import unnamed.EditorSettings;
import unnamed.FFmpeg;
import unnamed.FFmpegCommandAlreadyRunningException;
import unnamed.FFmpegExecuteResponseHandler;
import unnamed.FFmpegHolder;
import unnamed.FFmpegLoadBinaryResponseHandler;
import unnamed.FFmpegNotSupportedException;
import unnamed.FontListAdapter;
import unnamed.OverlayRecord;
import unnamed.OverlayView;
import unnamed.ThumbnailAdapter;
import unnamed.FullScreenAd;
import unnamed.FullScreenAdListener;

public class VideoEditorActivity extends Activity {
    /**
     * Set from the default display in each onCreate and used for every preview size and offset
     * below; static, so the last values set stay visible to other code.
     */
    static int screenWidth, screenHeight;
    /**
     * Read and write are requested together, though requestStoragePermission checks only the write
     * grant before asking.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * When true, the next onResume decodes the cut-out PNG from external storage, adds it as an
     * overlay and clears the flag; being static, it can be set without a reference to this
     * instance.
     */
    public static boolean pendingCutOutImport;
    /**
     * The overlay now in edit mode. It is static, so it outlives this instance; onDestroy clears
     * it when it belongs to this activity, and selectOverlay points it at each newly added
     * overlay.
     */
    public static OverlayView currentOverlay;
    /**
     * Where it is set, selection and clearEditMode switch its edit mode off along with
     * currentOverlay's.
     */
    public static OverlayView lastOverlay;
    /**
     * One message shared by the two render failures: a null video download in createVideo and a
     * failed ffmpeg command in runFfmpegCommands.
     */
    private static final String VIDEO_NOT_CREATED = "Video could not be created, please try again.";
    /**
     * Used to load the ffmpeg binary at start; the commands themselves run through
     * FFmpegHolder.ffmpeg, not through this instance.
     */
    FFmpeg ffmpegLoader;
    private int overlayImageRes;
    /**
     * Holds the base bitmap overlay and the cut-out overlays; stickers and text go into
     * overlayViews and overlayStates instead.
     */
    private ArrayList<View> imageLayers;
    private FullScreenAd interstitialAd;
    public HorizontalListView thumbnailList;
    public ImageView backgroundImage;
    private VideoView videoView;

    private ThumbnailAdapter thumbnailAdapter;
    private ImageView previewImage;
    private File downloadedFile;

    /**
     * currentVideoUrl is the remote link of the video playing now, downloaded at save time;
     * localVideoPath is the downloaded copy that createVideo feeds to ffmpeg, or null when the
     * download failed.
     */
    private String currentVideoUrl, localVideoPath;
    private ProgressDialog loadingDialog;
    /**
     * Filled from the server response and read by position: thumbnail i plays videoUrls[i] and
     * shows imageUrls[i], so both lists must hold at least i+1 entries for a click at i to work.
     */
    private ArrayList<String> videoUrls, imageUrls;
    private RelativeLayout textPanel;
    /**
     * The last text, color string and asset font path that applyTextStyle applied to the preview.
     */
    private String textContent, textColor, fontPath;


    /**
     * The frame position that FrameAdapter.getView leaves without the tvframe image.
     */
    private int selectedIndex;
    /**
     * Result of saveBitmapToFile, written in doInBackground; an empty path means the PNG was not
     * written, and onPostExecute stops on that.
     */
    private String savedFilePath = "";
    /**
     * The thumbnail position last clicked, 0 until then; it goes into the first path passed to
     * createVideo.
     */
    private int selectedVideoIndex = 0;
    /**
     * Sticker and text overlays in the order they were added; a second action moves one to the
     * end, and delete drops it through forgetOverlay.
     */
    public ArrayList<View> overlayViews = new ArrayList<>();
    FrameLayout videoContainer;
    private Dialog textDialog;
    /**
     * Asset paths under fonts/, re-read by loadFontList on each font-button press.
     */
    private String[] fontAssets;

    private ImageView textEditButton, fontButton, colorButton, alignButton, shadowButton;
    /**
     * The starting color shown by the AmbilWarna picker, as an ARGB int.
     */
    int defaultColor = -5491902;
    private EditText textInput;
    private AutofitTextView textPreview;
    private RecyclerView textOptionsList;

    /**
     * One OverlayRecord per sticker or text overlay, matched by view and removed by forgetOverlay
     * on delete.
     */
    private ArrayList<OverlayRecord> overlayStates = new ArrayList<OverlayRecord>();


    private int overlayCounter = 0;

    private int lastOverlayIndex = -1;

    private int textMode = 0;

    /**
     * Colors offered in the text color list; a tap sends one to applyTextStyle, which runs it
     * through Color.parseColor, so each entry must be a valid #RRGGBB string.
     */
    private String[] overlayColors = {"#ffffff", "#E0E0E0", "#9E9E9E", "#9E9E9E", "#424242", "#212121", "#E57373", "#F44336",
            "#B71C1C", "#F06292", "#E91E63", "#880E4F", "#BA68C8", "#9C27B0", "#6A1B9A", "#7E57C2", "#673AB7",
            "#4527A0", "#64B5F6", "#2196F3", "#1565C0", "#80DEEA", "#00BCD4", "#00838F", "#81C784", "#4CAF50",
            "#1B5E20", "#FFF176", "#FFEB3B", "#FF8F00", "#E65100", "#A1887F", "#795548", "#3E2723"};



    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size, drawing its background
     * drawable first, or white when it has none, then the view itself. The view must be laid out,
     * since a zero width or height makes Bitmap.createBitmap throw IllegalArgumentException; a
     * 1080x810 container gives a 1080x810 bitmap.
     */
    public static Bitmap captureView(View view)
    {
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(c);
        else
            c.drawColor(Color.WHITE);
        view.draw(c);
        return bmp;
    }

    /**
     * Prompts only when write access is missing, asking for both permissions under request code 1.
     */
    public static void requestStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,storagePermissions,1);
        }
    }

    private LinearLayout bgOptionLayout, textOptionLayout, stickerOptionLayout;
    private ImageView bgIcon, textIcon, stickerIcon;
    private TextView bgLabel, textLabel, stickerLabel;
    private ImageButton backButton, saveButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        setContentView(R.layout.activity_video_editor);
        // adContainer has to be found before loadBannerAd runs, and initInterstitialAd has to
        // create the ad before loadInterstitialAd, which skips a null ad.
        adContainer = findViewById(R.id.adMobView);
        initInterstitialAd(this);
        loadInterstitialAd();
        loadBannerAd();
        previewImage = findViewById(R.id.img);

        backButton = findViewById(R.id.buttonback);
        saveButton = findViewById(R.id.buttonsave);

        bgOptionLayout = findViewById(R.id.iv_bg);
        textOptionLayout = findViewById(R.id.iv_text);
        stickerOptionLayout = findViewById(R.id.iv_sticker);

        bgIcon = findViewById(R.id.image_bg);
        textIcon = findViewById(R.id.image_text);
        stickerIcon = findViewById(R.id.image_sticker);

        bgLabel = findViewById(R.id.tt_bg);
        textLabel = findViewById(R.id.tttext);
        stickerLabel = findViewById(R.id.ttsticker);

        bgIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
        bgLabel.setTextColor(getResources().getColor(R.color.colorAccent));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Edit mode is switched off before the capture so the overlays go into the PNG
                // without their edit state; false selects save-and-render rather than share.
                resetIconColors();
                editStateListener.clearEditMode();
                if(currentOverlay != null){
                    currentOverlay.setInEdit(false);
                }

                Bitmap image = captureView(overlayContainer);
                new SaveImageTask(image, false).execute();
            }
        });

        // Request 101 comes back to onActivityResult, which adds the chosen sticker.
        stickerOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editStateListener.clearEditMode();
                resetIconColors();
                stickerIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                stickerLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                thumbnailList.setVisibility(View.VISIBLE);
                startActivityForResult(new Intent(VideoEditorActivity.this, NewStickerActivity.class), 101);
            }
        });

        // This tab only highlights itself and shows the thumbnail strip; picking a thumbnail is
        // what changes the video and background.
        bgOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editStateListener.clearEditMode();
                resetIconColors();
                bgIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                bgLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                thumbnailList.setVisibility(View.VISIBLE);
            }
        });

        textOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                textIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                textLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                thumbnailList.setVisibility(View.VISIBLE);

                // The text dialog opens reset: empty text, center alignment (tag 1), no shadow
                // (tag 0), the given color, and EditorSettings.fontPath as the font path.
                // toggleAlignment and toggleShadow read these tags, so the tags must be set before
                // either one runs.
                textDialog.show();
                textMode = 1;
                textPanel.setVisibility(View.VISIBLE);
                textOptionsList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();

                textPreview.setText("");
                textInput.setText("");
                alignButton.setTag(1);
                alignButton.setImageResource(R.drawable.iccentertextalignment);
                shadowButton.setTag(0);
                shadowButton.setImageResource(R.drawable.iccircle);
                textPreview.setShadowLayer(0, 0, 0, Color.WHITE);

                // Only color and font are set here: the empty text argument leaves the cleared
                // preview as it is, and an empty EditorSettings.fontPath would keep the current
                // font.
                applyTextStyle("#FF4240", EditorSettings.fontPath, "");

                // The input was just focused, so the soft keyboard is asked to appear for it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // permitAll lifts the default ban on network access from the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        videoUrls = new ArrayList<String>();
        imageUrls = new ArrayList<String>();
        // execute runs onPreExecute at once on this thread, creating loadingDialog and
        // thumbnailAdapter. The Volley response and onPostExecute reach the main thread only after
        // onCreate returns, so videoView, backgroundImage and thumbnailList, created further down,
        // exist by then.
        new LoadVideosTask().execute();
        // Loads the ffmpeg binary now so a later render can run; a failure shows the
        // unsupported-device dialog.
        initFfmpeg();
        requestStoragePermission(this);
        // mkdirs returns false when a folder already exists, and the result is ignored. The render
        // output folder Video_Background_Changer is a different name; downloadVideo's mkdirs
        // creates it along with bgVideo.
        new File(Environment.getExternalStorageDirectory() + File.separator + "VideoBackgroundChanger").mkdirs();
        new File(Environment.getExternalStorageDirectory() + File.separator + "VideoTai").mkdirs();
        FFmpegHolder.init(this);
        videoContainer = findViewById(R.id.ln1);
        videoContainer.setVisibility(View.INVISIBLE);
        shareButton = new Button(this);
        // Each button is a quarter of the width wide and 3/5 of that high, in integer steps: width
        // 1080 gives 1080/4 = 270 wide and 270*3/5 = 162 high.
        shareButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4*3/5));
        shareButton.setBackgroundResource(R.drawable.button_share_insert);
        // The top row holds eraser at x 0, color at a quarter, share at half; the gallery button
        // sits at three quarters on the bottom row.
        shareButton.setX(screenWidth/2);
        shareButton.setY(0);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentOverlay != null) {
                    currentOverlay.setInEdit(false);
                }
                // true makes SaveImageTask skip the video download and open a share chooser for
                // the PNG instead of rendering.
                Bitmap image = captureView(overlayContainer);
                new SaveImageTask(image, true).execute();
            }
        });

        colorInsertButton = new Button(this);
        colorInsertButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4*3/5));
        colorInsertButton.setBackgroundResource(R.drawable.button_color_insert);
        colorInsertButton.setX(screenWidth*1/4);
        colorInsertButton.setY(0);
        colorInsertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true lets the picker choose alpha as well; the chosen color replaces the
                // background image.
                showColorPicker(true);
            }
        });

        eraserButton = new Button(this);
        eraserButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4*3/5));
        eraserButton.setBackgroundResource(R.drawable.button_eraser_insert);
        eraserButton.setX(0);
        eraserButton.setY(0);
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button closes the editor.
                finish();
            }
        });



        galleryButton = new Button(this);
        galleryButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4*3/5));
        galleryButton.setBackgroundResource(R.drawable.button_gallery_insert);
        galleryButton.setX(screenWidth*3/4);
        // Puts the button on the bottom edge: on a 1080x1920 screen, y = 1920 - 162 = 1758.
        galleryButton.setY(screenHeight-screenWidth/4*3/5);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryPicker();
            }
        });

        imageLayers = new ArrayList<>();
        overlayContainer = new FrameLayout(this);
        overlayContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editStateListener.clearEditMode();
                // Returning false leaves the touch unconsumed by this listener after edit mode is
                // cleared.
                return false;
            }
        });
        // The height is 480/640 of the width, the same 4:3 shape as the 640x480 render: width 1080
        // gives 1080*480/640 = 810.
        overlayContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth*480/640));

        previewImage.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth*480/640));

        // overlayContainer gets a transparent ColorDrawable, so captureView draws a transparent
        // background instead of white. The saved PNG stays see-through wherever no overlay is
        // drawn, and that lets the video show through it in the ffmpeg overlay.
        overlayContainer.setBackgroundColor(Color.TRANSPARENT);
        // Same top offset as videoView, screenHeight/7 (1920/7 = 274 in integer division), so the
        // overlays sit over the playing video in the preview.
        overlayContainer.setY(screenHeight/7);
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        bannerLayoutParams.topMargin = screenHeight/10 + screenWidth;

        backgroundImage = new ImageView(this);
        backgroundImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth*480/640));
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editStateListener.clearEditMode();
                if(currentOverlay != null ){
                    currentOverlay.setInEdit(false);
                }
            }
        });
        // The background image is placed a little higher, at screenHeight/10, which is 192 on a
        // 1920-pixel screen.
        backgroundImage.setY(screenHeight/10);

        videoView = new VideoView(this);
        // Each prepared video loops and closes the loading dialog; the thumbnail click handler
        // later replaces this listener with one that does the same.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editStateListener.clearEditMode();
                if(currentOverlay != null ){
                    currentOverlay.setInEdit(false);
                }
            }
        });
        videoView.setY(screenHeight/7);
        // Float division here: 1920/7.0f is about 274.29, against the integer 274 used for
        // videoView.
        previewImage.setY(screenHeight/7.0f);
        // FrameLayout draws children in the order added, so the background image is lowest, then
        // the video, then the overlay layer, with the four buttons on top.
        videoContainer.addView(backgroundImage);
        videoContainer.addView(videoView);
        videoContainer.addView(overlayContainer);
        videoContainer.addView(eraserButton);
        videoContainer.addView(colorInsertButton);
        videoContainer.addView(shareButton);
        videoContainer.addView(galleryButton);

        thumbnailList = findViewById(R.id.listview);
        thumbnailList.setBackgroundColor(Color.parseColor("#000000"));
        thumbnailList.setVisibility(View.VISIBLE);

        // The text editor is a separate full-screen dialog with a transparent window, built once
        // here and shown again on each press of the text tab.
        textDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_PAN moves the window so the focused input stays visible above the keyboard
        // instead of resizing the layout.
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        textDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        textDialog.setContentView(R.layout.layout_text);
        ImageView ivClose = textDialog.findViewById(R.id.ivCross);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textDialog.dismiss();
            }
        });
        ImageView ivDone = textDialog.findViewById(R.id.ivDone1);
        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text adds nothing; the dialog closes in both cases.
                textContent = textPreview.getText().toString();
                if (!textContent.equals("")) {
                    // The drawing cache holds the preview as drawn, with its color, font,
                    // alignment and shadow, so the overlay bitmap looks like what the user saw.
                    textPreview.setDrawingCacheEnabled(true);
                    textPreview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap b = Bitmap.createBitmap(textPreview.getDrawingCache());

                    addTextOverlay(b);
                }
                textDialog.dismiss();
            }
        });

        textPanel = textDialog.findViewById(R.id.rltext);
        textOptionsList = textDialog.findViewById(R.id.rvtext);
        textPreview = textDialog.findViewById(R.id.afltext);
        textInput = textDialog.findViewById(R.id.edtext);
        fontButton = textDialog.findViewById(R.id.ivchangefont);
        textEditButton = textDialog.findViewById(R.id.ivchangetext);
        colorButton = textDialog.findViewById(R.id.ivchangecolor);
        // Switches the dialog back to typing: the option list hides, the input shows and takes
        // focus, and the keyboard is asked for.
        textEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                textEditButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                textOptionsList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Loaded from assets; a missing fonts/Roboto-Light.ttf makes createFromAsset throw a
        // RuntimeException during onCreate.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + "Roboto-Light.ttf");
        textInput.setTypeface(typeface);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke is mirrored into the preview, and the preview is what the Done
                // button captures.
                textPreview.setText(s.toString());
            }
        });

        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                fontButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                textOptionsList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                // A fresh horizontal layout manager and font adapter are set on each press.
                textOptionsList.setLayoutManager(new LinearLayoutManager(VideoEditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
                loadFontList();
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                colorButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                textOptionsList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                textOptionsList.setLayoutManager(new LinearLayoutManager(VideoEditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
                // A new color adapter is built on each press, over the same overlayColors array.
                ColorListAdapter adapter = new ColorListAdapter(overlayColors, VideoEditorActivity.this);
                textOptionsList.setAdapter(adapter);
                adapter.setOnColorClickListener(new ColorListAdapter.OnColorClickListener() {
                    @Override
                    public void onColorClick(View view, String content) {
                        // Only the color changes; the font and the text stay as they are.
                        applyTextStyle(content, "", "");
                    }
                });
            }
        });

        alignButton = textDialog.findViewById(R.id.ivalign);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                alignButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                toggleAlignment();
            }
        });
        shadowButton = textDialog.findViewById(R.id.ivcircle);
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                shadowButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                toggleShadow();
            }
        });

    }

    // Cycles the text alignment: center -> left -> right -> center.
    private void toggleAlignment() {
        if (alignButton.getTag().equals(1)) {
            textPreview.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.icalignleft);
            alignButton.setTag(2);
        } else if (alignButton.getTag().equals(2)) {
            textPreview.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.icalignright);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            textPreview.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.iccentertextalignment);
            alignButton.setTag(1);
        }
    }

    /**
     * Flips between tag 0, no shadow, and tag 1, a black shadow of radius 1.6 offset 4 px right
     * and down; a radius of 0 removes the shadow layer.
     */
    private void toggleShadow() {
        if (shadowButton.getTag().equals(0)) {
            shadowButton.setImageResource(R.drawable.iccirclepressed);
            shadowButton.setTag(1);
            textPreview.setShadowLayer(1.6f, 4.0f, 4.0f, Color.BLACK);
        } else if (shadowButton.getTag().equals(1)) {
            shadowButton.setTag(0);
            shadowButton.setImageResource(R.drawable.iccircle);
            textPreview.setShadowLayer(0, 0, 0, Color.WHITE);
        }
    }

    /**
     * The asset list is re-read on each call, so the fonts/ prefix goes onto a fresh array rather
     * than onto already prefixed names. An IOException leaves fontAssets as it was, and a null
     * list sets no adapter.
     */
    private void loadFontList() {
        try {
            fontAssets = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fontAssets != null) {
            // Roboto-Light.ttf becomes fonts/Roboto-Light.ttf, the asset-relative form
            // createFromAsset expects.
            for (int i = 0; i < fontAssets.length; i++) fontAssets[i] = "fonts" + "/" + fontAssets[i];
            FontListAdapter adapter = new FontListAdapter(fontAssets, this);
            textOptionsList.setAdapter(adapter);
            adapter.setOnFontClickListener(new FontListAdapter.OnFontClickListener() {
                @Override
                public void onFontClick(View view, String path) {
                    applyTextStyle("", path, "");
                }
            });
        }
    }

    private void hideKeyboard() {
        // Only a focused view has a window token to hide the keyboard from; with none focused
        // nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Empty arguments leave the corresponding attribute unchanged.
    private void applyTextStyle(String color, String path, String content) {
        if (!content.equals("")) {
            textPreview.setText(content);
            textInput.setText(content);
            textContent = content;
        }

        if (!color.equals("")) {
            // Color.parseColor throws IllegalArgumentException on a malformed string, so callers
            // must pass #RRGGBB or #AARRGGBB.
            textPreview.setTextColor(Color.parseColor(color));
            textColor = color;
        }

        if (!path.equals("")) {
            textPreview.setTypeface(Typeface.createFromAsset(getAssets(), path));
            fontPath = path;
        }
    }

    void showColorPicker(boolean supportsAlpha) {
        AmbilWarnaDialog picker = new AmbilWarnaDialog(this, defaultColor, supportsAlpha,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // %08x prints the int as eight lowercase hex digits, alpha first, with
                        // negative values in their unsigned form: opaque green 0xFF00FF00 becomes
                        // #ff00ff00, which parseColor reads as #AARRGGBB.
                        String content = String.format("#%08x", color);
                        // Clearing the bitmap leaves only the background color visible in the
                        // image view.
                        backgroundImage.setImageBitmap(null);
                        backgroundImage.setBackgroundColor(Color.parseColor(content));
                    }
                    public void onCancel(AmbilWarnaDialog dialog) {}
                });
        picker.show();
    }

    public void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chooser wraps the pick intent; request code 1 is handled in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes each time the activity comes back to the front.
        videoView.start();
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final boolean everythingIsReady = prefs.getBoolean("com.tai.cutout.bubble_id.true", false);
            // The cut-out is read from a fixed file name in external storage root, and the
            // preference key is set back to false once it is imported.
            if (pendingCutOutImport) {
                addCutOutOverlay(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/temporary_new_cut_out_text_tai.png"));
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("com.tai.cutout.bubble_id.true", false);
                editor.apply();
            }
            pendingCutOutImport = false;
        } catch (Exception e) {}
    }

    public String intToString(int num) {
        // Pads to at least two digits: 7 gives "07", 12 gives "12", and 123 stays "123".
        return (num < 10 ? "0" : "") + num;
    }

    MediaScannerConnection mediaScanner;

    /**
     * Connects to the media scanner, scans the path once connected and disconnects when that scan
     * completes. The connection sits in the mediaScanner field so both callbacks can reach it, and
     * each call replaces the field.
     */
    public void scanMediaFile(final String path) {
        mediaScanner = new MediaScannerConnection(this,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        mediaScanner.scanFile(path, null);
                        Log.i("msClient obj", "connection established");
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        mediaScanner.disconnect();
                        Log.i("msClient obj", "scan completed");
                    }
                });

        mediaScanner.connect();
    }

    // Returns the saved path, or "" if the file could not be opened or written.
    public String saveBitmapToFile(Bitmap outb) {
        // The file name never changes, so each save overwrites the last PNG, and SaveImageTask
        // passes this same path to createVideo as the image input.
        File targetFile = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetFile);
        } catch (Exception e) {
            return "";
        }
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            outb.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The scan runs after close, so the media store sees the finished file.
            scanMediaFile(targetFile.toString());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                out.close();
            } catch (IOException closeError) {}
            return "";
        }
        return targetFile.toString();
    }

    public void createVideo(String video_path, String imagepath, String output_path, int view_width, int view_height, int fps) {
        // This dialog is dismissed by the chain's last onFinish, by a failed command, by the
        // already-running case, or by the null-download check just below.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please...");
        progressDialog.show();
        // The first ffmpeg input is a fresh download of currentVideoUrl into the bgVideo folder,
        // which SaveImageTask.doInBackground made and the finish of the last command deletes
        // again. A failed download is null and renders nothing.
        if (localVideoPath == null) {
            progressDialog.dismiss();
            Toast.makeText(this, VIDEO_NOT_CREATED, Toast.LENGTH_SHORT).show();
            return;
        }
        // Overlays the image on top of the scaled video.
        String filterGraph = "nullsrc=size=" + view_width + "x" + view_height + "[base];" +
                "[0:v]setpts=PTS-STARTPTS,scale=" + view_width + "x" + view_height + "[upper0];" +
                "[1:v]setpts=PTS-STARTPTS,scale=" + view_width + "x" + view_height + "[upper1];" +
                "[base][upper0]overlay=shortest=1:x=0:y=0[temp0];" +
                "[temp0][upper1]overlay=shortest=0:x=0:y=0";
        // nullsrc gives an endless blank canvas of the requested size and both inputs are scaled
        // to it, so 640x480 yields scale=640x480 in each chain. The first overlay has shortest=1,
        // so output stops when the video ends; the second, shortest=0, keeps laying the single PNG
        // frame over each video frame. Options before an -i apply to that input, so -r 24 sets the
        // rate the PNG is read at, and -q:v 1 asks the mpeg4 encoder for its finest quantizer.
        String[] ffmpegArgs = {"-i", localVideoPath, "-r", String.valueOf(fps), "-i", imagepath,
                "-filter_complex", filterGraph, "-vcodec", "mpeg4", "-preset", "ultrafast", "-q:v", "1",
                "-strict", "experimental", output_path};
        Log.e("print", "createVideo: " + TextUtils.join(" ", ffmpegArgs));
        ArrayList<String[]> ffmpegCommands = new ArrayList<String[]>();
        ffmpegCommands.add(ffmpegArgs);
        // The chain starts at index 0 and here holds one command, so its first onFinish is also
        // the last.
        runFfmpegCommands(0, ffmpegCommands, output_path);
        return;
    }

    // Runs the commands one after another; after the last one opens the share screen.
    private void runFfmpegCommands(int count, final ArrayList<String[]> array, final String destination) {
        // count is the zero-based index of the command to run, and tempCount is how many have run
        // once it finishes. When tempCount equals array.size() the chain stops; otherwise the next
        // call runs index tempCount. array must hold at least one command: get(0) on an empty list
        // throws IndexOutOfBoundsException, which the catch for
        // FFmpegCommandAlreadyRunningException does not cover.
        final int tempCount = count + 1;
        try {
            FFmpegHolder.init(this);
            FFmpegHolder.ffmpeg.execute(array.get(count), new FFmpegExecuteResponseHandler() {
                // Set by onFailure; each handler has its own flag, so one command's failure is
                // judged only in that command's onFinish.
                private boolean failed;

                public void onStart() {}

                public void onSuccess(String s) {}

                public void onFinish() {
                    // These steps run only after the last command. They dismiss the dialog, delete
                    // the downloaded source videos, have the media scanner index the result, open
                    // ShareActivity with the output path and try to show the interstitial. A
                    // RESULT_OK from ShareActivity under request 2000 then finishes this activity
                    // too. A failed command only dismisses the dialog and says so.
                    if (tempCount == array.size() || failed) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            progressDialog = null;
                        } catch (IllegalArgumentException e) {
                            progressDialog = null;
                        } catch (Exception e) {
                            progressDialog = null;
                        } catch (Throwable th) {
                            progressDialog = null;
                            throw th;
                        }
                        if (failed) {
                            Toast.makeText(VideoEditorActivity.this, VIDEO_NOT_CREATED, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File deleteFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Video_Background_Changer" + "/bgVideo");
                        deleteRecursively(deleteFile);
                        scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        scanIntent.setData(Uri.fromFile(new File(destination)));
                        sendBroadcast(scanIntent);
                        Intent intent = new Intent(VideoEditorActivity.this, ShareActivity.class);
                        intent.putExtra("link_photo_es", destination);
                        startActivityForResult(intent, 2000);
                        showInterstitialAd();
                        return;
                    }
                    // Neither last nor failed: the next command starts from inside this callback.
                    runFfmpegCommands(tempCount, array, destination);
                }

                public void onProgress(String s) {
                    Log.d("TAG", "Processs command : ffmpeg " + s);
                    // The dialog text changes once ffmpeg reports progress, replacing the initial
                    // message.
                    if (progressDialog != null) progressDialog.setMessage("Video Processing...");
                }

                public void onFailure(String s) {
                    failed = true;
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Another command is still running: this save renders nothing.
            progressDialog.dismiss();
            Toast.makeText(this, "Please wait, a video is still being created.", Toast.LENGTH_SHORT).show();
        }
    }
    private Intent scanIntent;

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory,
     * and sends a media-scan broadcast for each path so the media store drops it. A path that does
     * not exist is not a directory, and delete just returns false for it.
     */
    void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
        scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanIntent.setData(Uri.fromFile(file));
        sendBroadcast(scanIntent);
    }

    /**
     * Sends the video-list request and wires the thumbnail strip; pre- and post-execute run on the
     * main thread, while doInBackground only queues the request.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        private LoadVideosTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(VideoEditorActivity.this);
            loadingDialog.setMessage("Please wait...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // The response listener calls thumbnailAdapter.setUrls and may run before
            // onPostExecute, so the adapter is made before the request is sent.
            thumbnailAdapter = new ThumbnailAdapter(VideoEditorActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // doInBackground only builds the request and hands it to queue.add. videoUrls,
                // imageUrls, the playing video and the first overlay are all filled in by the
                // response listener.
                RequestQueue queue = Volley.newRequestQueue(VideoEditorActivity.this);
                // The request URL is read from SecureEnvironment under the key uri; spaces are
                // replaced by %20 so the URL parses.
                String url = SecureEnvironment.getString("uri").replace(" ", "%20");
                Log.i("Robin", "doInBackground: requesting video list");
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (response != null) {
                                    try {
                                        // data must be an array of strings; an item that is not a
                                        // String makes the cast throw, and the catch below logs it
                                        // and stops processing.
                                        JSONArray array = response.getJSONArray("data");
                                        if (array != null) {
                                            for (int i = 0; i < array.length(); i++) {
                                                String link = (String) array.get(i);

                                                // A link containing .mp4 is a video, otherwise one
                                                // containing .png is an image, and any other link is
                                                // dropped. Each list is sorted as strings on its
                                                // own, so v10.mp4 comes before v2.mp4.
                                                if (link.contains(".mp4"))
                                                    videoUrls.add(link);
                                                else if (link.contains(".png"))
                                                    imageUrls.add(link);
                                            }
                                            Collections.sort(videoUrls);
                                            Collections.sort(imageUrls);

                                            // An empty video list makes get(0) throw; the catch
                                            // logs it, and the delayed step that shows
                                            // videoContainer is never posted.
                                            currentVideoUrl = videoUrls.get(0);
                                            videoView.setVideoPath(videoUrls.get(0));
                                            Log.e("print", "onResponse: " + videoUrls.get(0));
                                            videoView.start();
                                            backgroundImage.setImageBitmap(BitmapFactory.decodeFile(imageUrls.get(0)));
                                            thumbnailAdapter.setUrls(imageUrls);
                                            // AppUtils.editBitmap becomes the base overlay, the
                                            // one whose delete action only shows a toast.
                                            addBitmapOverlay(AppUtils.editBitmap);
                                            // The preview stays hidden for 5000 ms after the
                                            // response, then the loading dialog closes if still
                                            // open and the layered preview appears.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog.isShowing()) {
                                                        loadingDialog.dismiss();
                                                    }
                                                    videoContainer.setVisibility(View.VISIBLE);
                                                }
                                            }, 5000);
                                        }
                                    } catch (Exception e) {
                                        Log.e("print", "onResponse: " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request is only logged, and the link lists stay empty.
                                Log.e("Error", "Error: " + error.getMessage());
                            }

                        });
                // Volley sends the request on its own threads and delivers both listeners on the
                // main thread.
                queue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This can run before the response arrives, so the lists may still be empty here; the
            // click handler reads them only when an item is clicked.
            Log.e("robi", "onPostExecute: " + videoUrls.size());
            thumbnailList.setAdapter(thumbnailAdapter);
            thumbnailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog shows again until the new video is prepared, when the listener
                    // below closes it.
                    loadingDialog.show();
                    videoView.setVideoPath(videoUrls.get(position));
                    Log.e("print", "onItemClick: " + videoUrls.get(position));
                    videoView.start();
                    thumbnailAdapter.setSelected(position);
                    thumbnailAdapter.notifyDataSetChanged();
                    backgroundImage.setImageBitmap(BitmapFactory.decodeFile(imageUrls.get(position)));
                    selectedVideoIndex = position;
                    currentVideoUrl = videoUrls.get(position);
                    // Replaces the prepared listener set in onCreate with one that does the same
                    // looping and dismissal.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            mp.setLooping(true);
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds a sticker from a drawable resource; it joins both overlayViews and overlayStates, so a
     * delete must clear both, which forgetOverlay does.
     */
    public void addStickerView(int imageId) {
        editStateListener.clearEditMode();
        final OverlayView view = new OverlayView(this, true);
        overlayImageRes = imageId;
        view.setImageResource(overlayImageRes);
        view.setOperationListener(new OverlayView.OperationListener() {
            @Override
            public void onDeleteClick() {
                overlayContainer.removeView(view);
                forgetOverlay(view);
            }

            @Override
            public void onSelect(OverlayView sticker) {
                editStateListener.clearEditMode();
                currentOverlay.setInEdit(false);
                currentOverlay = sticker;
                currentOverlay.setInEdit(true);
            }

            @Override
            public void onSecondAction(OverlayView sticker) {
                // An overlay already last stays put; any other is taken out and appended to the
                // end of overlayViews.
                int position = overlayViews.indexOf(sticker);
                if (position == overlayViews.size() - 1) {
                    return;
                }
                View remove = overlayViews.remove(position);
                overlayViews.add(overlayViews.size(), remove);
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The params passed to addView below replace this 200x200 size, so the overlay is laid out
        // to fill the container.
        view.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        overlayContainer.addView(view, layoutParams);
        overlayStates.add(new OverlayRecord(view, overlayCounter - 1, true, true));
        overlayViews.add(view);
        selectOverlay(view);
    }

    /** Drops a deleted sticker or text overlay from overlayViews and its record from overlayStates. */
    private void forgetOverlay(View view) {
        overlayViews.remove(view);
        // Walks backwards so removing entry i does not shift the entries still to check, and
        // removes every record for the view.
        for (int i = overlayStates.size() - 1; i >= 0; i--)
            if (overlayStates.get(i).getView() == view) overlayStates.remove(i);
    }

    /**
     * The base layer goes into imageLayers, not overlayViews, so it takes no part in the
     * reordering done by second actions.
     */
    private void addBitmapOverlay(final Bitmap bitmap) {
        editStateListener.clearEditMode();
        final OverlayView view = new OverlayView(this, true);
        view.setImageBitmap(bitmap);
        view.setOperationListener(new OverlayView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // The base image added from AppUtils.editBitmap after loading cannot be removed through its own
                // delete action; only a toast is shown.
                Toast.makeText(getApplicationContext(), "Can not delete this image, at least one image is required..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSelect(OverlayView sticker) {
                if (lastOverlay != null) {
                    lastOverlay.setInEdit(false);
                }
                currentOverlay.setInEdit(false);
                currentOverlay = sticker;
                currentOverlay.setInEdit(true);
            }

            @Override
            public void onSecondAction(OverlayView sticker) {
                // The second action here adds another overlay from the same bitmap instead of reordering.
                addCutOutOverlay(bitmap);
            }
        });
        // FrameLayout converts these RelativeLayout params into its own, keeping the MATCH_PARENT
        // width and height.
        overlayContainer.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageLayers.add(view);
        selectOverlay(view);
    }

    private void addTextOverlay(Bitmap bitmap) {
        editStateListener.clearEditMode();
        final OverlayView view = new OverlayView(this, false);
        view.setBitmap(bitmap);
        view.setOperationListener(new OverlayView.OperationListener() {
            @Override
            public void onDeleteClick() {
                overlayContainer.removeView(view);
                forgetOverlay(view);
            }

            @Override
            public void onSelect(OverlayView sticker) {
                // Unlike the other overlays, a text overlay changes selection only when one is
                // already selected, and bringToFront moves it to the top of the container's
                // drawing order.
                if (currentOverlay != null) {
                    currentOverlay.setInEdit(false);
                    currentOverlay = sticker;
                    currentOverlay.setInEdit(true);
                    currentOverlay.bringToFront();
                }
            }

            @Override
            public void onSecondAction(OverlayView sticker) {
                if (overlayViews != null) {
                    // The overlay moves to the end of overlayViews only, as a sticker does. An
                    // index of -1 makes remove throw, and that exception is caught and logged.
                    int indexOf = overlayViews.indexOf(sticker);
                    if (indexOf != overlayViews.size() - 1) {
                        try {
                            overlayViews.add(overlayViews.size(), overlayViews.remove(indexOf));
                        } catch (Exception e) {
                            Log.e("Error IndexOfOutB", e.getMessage());
                        }
                    }
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        overlayContainer.addView(view, layoutParams);
        overlayStates.add(new OverlayRecord(view, overlayCounter - 1, true, true));
        overlayViews.add(view);
        selectOverlay(view);
    }

    /**
     * Used for the cut-out imported in onResume and for copies made by a second action; each copy
     * gets the same Bitmap object.
     */
    private void addCutOutOverlay(final Bitmap cutOutBitmap) {
        final OverlayView v = new OverlayView(this, true);
        v.setImageBitmap(cutOutBitmap);
        v.setOperationListener(new OverlayView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Delete removes it from imageLayers and from the container; it is never added to
                // overlayViews or overlayStates.
                imageLayers.remove(v);
                overlayContainer.removeView(v);
            }

            @Override
            public void onSelect(OverlayView sticker) {
                if (lastOverlay != null) {
                    lastOverlay.setInEdit(false);
                }

                currentOverlay.setInEdit(false);
                currentOverlay = sticker;
                currentOverlay.setInEdit(true);
            }

            @Override
            public void onSecondAction(OverlayView sticker) {
                addCutOutOverlay(cutOutBitmap);
            }
        });
        overlayContainer.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageLayers.add(v);
        selectOverlay(v);
    }

    /**
     * Each of the four add methods ends here, so a new overlay starts as currentOverlay in edit
     * mode, after the previous current and last overlays leave it.
     */
    private void selectOverlay(OverlayView overlay) {
        if (currentOverlay != null) {
            currentOverlay.setInEdit(false);
        }
        if (lastOverlay != null) {
            lastOverlay.setInEdit(false);
        }
        currentOverlay = overlay;
        overlay.setInEdit(true);
    }

    /**
     * progressDialog covers the ffmpeg render; exportDialog covers writing the PNG and downloading
     * the video.
     */
    ProgressDialog progressDialog, exportDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window.
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.dismiss();
        }
        // The static field would keep this activity's overlay, and so the activity, alive.
        if (currentOverlay != null && currentOverlay.getContext() == this) {
            currentOverlay = null;
        }
    }

    private void initFfmpeg() {
        try {
            // The loader is created once and kept. A failure reported through onFailure() or thrown as
            // FFmpegNotSupportedException
            // shows the unsupported dialog, whose OK button finishes the activity; other
            // exceptions are only logged.
            if (ffmpegLoader == null) {
                Log.d("rr","ffmpeg : null");
                ffmpegLoader = FFmpeg.getInstance(this);
            }
            ffmpegLoader.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                public void onFailure() {
                    showUnsupportedDialog();
                }

                public void onSuccess() {
                    Log.d("rr1","ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }catch (Exception e){
            Log.d("rr2","EXception not supported : "+e);
        }
    }

    private void showUnsupportedDialog() {
        // Not cancelable, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.device_not_supported)).setMessage(getString(R.string.device_not_supported_message)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }


    // Downloads the video into the bgVideo folder and returns its local path.
    public String downloadVideo(String url) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(extStorageDirectory, "Video_Background_Changer/bgVideo/");
        folder.mkdirs();
        // The local name is the last path segment of the URL: a link ending in /clips/v3.mp4 gives
        // v3.mp4, so a later download with the same name overwrites it.
        File file = new File(new File(url).getName());
        File myFile = new File(folder, file.getName());
        String localPath = null;
        HttpURLConnection c = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            // The returned path is set before connecting; a failed download returns null.
            localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Video_Background_Changer" + "/bgVideo/" + file.getName();
            URL url2 = new URL(url);
            c = (HttpURLConnection) url2.openConnection();
            c.setRequestMethod("GET");
            c.connect();
            fos = new FileOutputStream(myFile);
            is = c.getInputStream();
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            while (true) {
                int len = is.read(buffer);
                if (len <= 0)
                    break;
                fos.write(buffer, 0, len);
            }
            fos.close();

            // Kept so the media-scan broadcast below can name the file.
            downloadedFile = myFile;
        } catch (IOException e) {
            downloadedFile = myFile;
            localPath = null;
            Log.d("Error....", e.toString());
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.fromFile(downloadedFile));
            sendBroadcast(mediaScanIntent);
        } finally {
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {}
            if (c != null) c.disconnect();
        }
        // This broadcast goes out after success and failure alike; after an IOException the file
        // is announced twice, once in the catch and once here.
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        mediaScanIntent.setData(Uri.fromFile(downloadedFile));
        sendBroadcast(mediaScanIntent);
        return localPath;
    }

    /**
     * Must be created on the main thread, since the constructor shows exportDialog; doInBackground
     * writes the PNG and, for a save, downloads the video, and onPostExecute closes the dialog and
     * shares or renders.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        private boolean shareAfterSave;

        public SaveImageTask(Bitmap image, boolean share) {
            bitmap = image;
            shareAfterSave = share;
            exportDialog = new ProgressDialog(VideoEditorActivity.this);
            exportDialog.setMessage("Saving..");
            exportDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            savedFilePath = saveBitmapToFile(bitmap);
            // The video that onPostExecute renders is downloaded here, off the main thread.
            if (!savedFilePath.equals("") && !shareAfterSave)
                localVideoPath = downloadVideo(currentVideoUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            exportDialog.dismiss();
            // A failed save shares and renders nothing. A share request whose save succeeded opens
            // the chooser; a save goes on to render the video.
            if (savedFilePath.equals("")) {
                Toast.makeText(VideoEditorActivity.this, "Image could not be saved.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (shareAfterSave) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                // A file: link would be refused on the way out of the app; the provider hands it on.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoEditorActivity.this,
                        "forest.background.changer.video.editor.provider", new File(savedFilePath)));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share via"));
            } else {
                // Fields are not offset: Calendar.MONTH is zero-based. Each part is padded to two
                // digits (the year has four), so different times give different names.
                Calendar c = Calendar.getInstance();
                String str = intToString(c.get(Calendar.MONTH)) + intToString(c.get(Calendar.DAY_OF_MONTH)) +
                        intToString(c.get(Calendar.YEAR)) + intToString(c.get(Calendar.HOUR_OF_DAY)) +
                        intToString(c.get(Calendar.MINUTE)) + intToString(c.get(Calendar.SECOND));
                // The first path is built from selectedVideoIndex, while the video input comes
                // from localVideoPath and the image is the fixed PNG saveBitmapToFile wrote. The
                // result is a 640x480, 24 fps file in Video_Background_Changer.
                createVideo(Environment.getExternalStorageDirectory() + "/VideoTai/v" + selectedVideoIndex + ".mp4", Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png",
                        Environment.getExternalStorageDirectory() + "/" + "Video_Background_Changer" + "/" + "Video_" + str + ".mp4", 640, 480, 24);
            }
        }
    }

    /**
     * Offers 32 square frame items. getView inflates a new view on each call without reusing
     * convertView, sets the image's id to its position and puts the tvframe image on each frame
     * except selectedIndex; frameView ends up pointing at the last view built.
     */
    private class FrameAdapter extends BaseAdapter {
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getId();
            }
        };
        public ImageView frameView;

        public int getCount() {
            return 32;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem_square, null);
            ImageView image = view.findViewById(R.id.imageFrame);
            this.frameView = view.findViewById(R.id.frame);
            image.setId(position);
            if (selectedIndex != position) {
                this.frameView.setImageResource(R.drawable.tvframe);
            }
            return view;
        }
    }

    private BaseAdapter frameAdapter = new FrameAdapter();

    private FrameLayout overlayContainer;
    private Button shareButton, colorInsertButton, eraserButton, galleryButton;
    /**
     * Switches edit mode off on whichever tracked overlays are set; called before overlays are
     * added, on tool switches and on taps outside the overlays.
     */
    public EditStateListener editStateListener = new EditStateListener() {
        public void clearEditMode() {
            if(lastOverlay != null)
                lastOverlay.setInEdit(false);
            if(currentOverlay != null)
                currentOverlay.setInEdit(false);
            if(lastOverlay != null)
                lastOverlay.setInEdit(false);
        }
    };

    /**
     * Clears the highlight from the three bottom tools and the five text-dialog buttons so the
     * caller can tint just the one picked; the dialog buttons must already be found, which
     * onCreate does before any click can arrive.
     */
    private void resetIconColors() {
        stickerIcon.setColorFilter(null);
        textIcon.setColorFilter(null);
        bgIcon.setColorFilter(null);

        bgLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setTextColor(getResources().getColor(R.color.white));
        stickerLabel.setTextColor(getResources().getColor(R.color.white));

        fontButton.setColorFilter(getResources().getColor(R.color.white));
        textEditButton.setColorFilter(getResources().getColor(R.color.white));
        colorButton.setColorFilter(getResources().getColor(R.color.white));

        alignButton.setColorFilter(getResources().getColor(R.color.white));
        shadowButton.setColorFilter(getResources().getColor(R.color.white));
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sticker is added only when NewStickerActivity.stickerPicked is also
        // set.
        if (resultCode == RESULT_OK && requestCode == 101 && NewStickerActivity.stickerPicked) {
            // EditorSettings.stickerId holds the chosen drawable; request code 101 matches the
            // sticker tab.
            addStickerView(EditorSettings.stickerId);
        }
        if (Activity.RESULT_OK == resultCode && requestCode == 2000) {
            // The OK result passes on to whatever started this editor before it closes.
            setResult(RESULT_OK);
            finish();
        }
        // Request 1 is the gallery picker, handled whatever the result code. A cancelled pick
        // gives null data, and the resulting exception is swallowed. The picked bitmap goes into
        // the static AppUtils.editBitmap before CropImageActivity starts.
        if (requestCode == 1) {
            try {
                Uri chosenImageUri = data.getData();
                if (null != chosenImageUri) {
                    AppUtils.editBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), chosenImageUri);
                    Intent mIntent = new Intent(VideoEditorActivity.this, CropImageActivity.class);
                    VideoEditorActivity.this.startActivity(mIntent);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Keeps a loaded ad as it is; otherwise builds a new one with the unit id stored under
     * admob_inter.
     */
    public void initInterstitialAd(Context context) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return;
        }
        interstitialAd = new FullScreenAd(context);
        interstitialAd.setUnitId(SecureEnvironment.getString("admob_inter"));
        interstitialAd.setListener(new FullScreenAdListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
                // Each onClosed() callback requests a new interstitial, so one can be ready for the next
                // showInterstitialAd.
                loadInterstitialAd();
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
        });
    }

    public void loadInterstitialAd() {
        // Requests only while no ad is loaded, so an ad that is ready is kept.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            AdRequestData adRequest = new AdRequestData.Builder().build();
            interstitialAd.load(adRequest);
        }
    }

    public void showInterstitialAd() {
        // Nothing is shown while no ad has loaded, and the caller goes on either way.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private FrameLayout adContainer;

    private void loadBannerAd() {
        // A new banner is built on each call and joins adContainer only once it loads.
        final BannerView adView = new BannerView(this);
        adView.setAdSize(BannerSize.STANDARD);
        adView.setAdUnitId(SecureEnvironment.getString("admob_banner"));
        adView.setAdListener(new BannerListener() {
            @Override
            public void onLoaded() {
                super.onLoaded();
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(adView);
            }
        });
        BannerRequest adRequest = new BannerRequest.Builder().build();
        adView.load(adRequest);
        // The container is emptied now, and again when onLoaded() fires and adView is added.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }
}
