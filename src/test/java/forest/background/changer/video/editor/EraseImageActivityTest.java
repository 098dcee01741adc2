/*
 * Checks the background eraser screen on a picture small enough to trace by hand, placed in
 * AppUtils.editBitmap before the screen is built. open lays the screen out, takes the EraserView
 * as the last child of main_rel, and derives scale, the ratio of the eraser bitmap's width to the
 * 100 px picture. That lets the helpers work in picture coordinates: touch converts them to view
 * coordinates, stroke selects a tool and sends down, move and up, and pixel reads the eraser's
 * final bitmap back. Undo, redo and save show their results only after further main-looper work,
 * so history and the save tests poll the looper.
 */
package forest.background.changer.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import forest.background.changer.video.editor.AppContent.Activities.EraseImageActivity;
import forest.background.changer.video.editor.AppContent.Activities.VideoEditorActivity;
import unnamed.AppUtils;
import unnamed.EraserView;
import unnamed.FullScreenAd;

@RunWith(RobolectricTestRunner.class)
public class EraseImageActivityTest {
    /**
     * Blue 200 instead of 255: the auto-erase tests show it survives the default threshold and
     * goes with the blue at threshold 80.
     */
    private static final int NEAR_BLUE = Color.rgb(0, 0, 200);
    private EraseImageActivity activity;
    private EraserView eraser;
    /**
     * Eraser bitmap pixels per picture pixel. For example, a 300 px wide final bitmap gives 3, so
     * picture point (10, 80) is bitmap pixel (30, 240).
     */
    private float scale;

    /** Opens the screen on a 100 x 100 picture: blue, a near-blue strip at x >= 70, red at 30..50. */
    private void open(boolean plainBlue) {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        if (!plainBlue) {
            picture.eraseColor(NEAR_BLUE);
            // Writes a 70 x 100 blue block with stride 70 over columns 0 to 69, leaving columns 70
            // to 99 near-blue.
            picture.setPixels(fill(70 * 100, Color.BLUE), 0, 70, 0, 0, 70, 100);
            // A 20 x 20 red square at (30, 30) covers columns and rows 30 to 49, inside the blue
            // part.
            picture.setPixels(fill(20 * 20, Color.RED), 0, 20, 30, 30, 20, 20);
        }
        AppUtils.editBitmap = picture;
        // The screen is built only after AppUtils.editBitmap holds the picture, and idling then
        // runs its posted work.
        activity = Robolectric.buildActivity(EraseImageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup main = activity.findViewById(R.id.main_rel);
        // Touches add 200 px in y, so the layout must have real size before any test touches it.
        assertTrue(main.getWidth() > 100 && main.getHeight() > 100);
        // The eraser is found as the last child of main_rel, so a view added after it would break
        // every test.
        eraser = (EraserView) main.getChildAt(main.getChildCount() - 1);
        scale = eraser.getFinalBitmap().getWidth() / 100f;
    }

    private static int[] fill(int count, int color) {
        int[] pixels = new int[count];
        java.util.Arrays.fill(pixels, color);
        return pixels;
    }

    /** Touches the picture point (x, y); the brush acts 200 px (the default offset) above the finger. */
    private boolean touch(View view, int action, float x, float y) {
        // Coordinates are relative to the given view: picture units times scale, plus 200 px in y
        // so the brush, acting that far above the finger, lands on (x, y).
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x * scale, y * scale + 200, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private void stroke(int tool, float x1, float y1, float x2, float y2) {
        activity.findViewById(tool).performClick();
        // The move erases along the line from start to end, as the check at x = 25 in
        // manualStrokeErasesUnderTheBrushOnly shows. Equal start and end points make a single dab.
        touch(eraser, MotionEvent.ACTION_DOWN, x1, y1);
        touch(eraser, MotionEvent.ACTION_MOVE, x2, y2);
        touch(eraser, MotionEvent.ACTION_UP, x2, y2);
    }

    private int pixel(float x, float y) {
        // Rounds to the nearest bitmap pixel; at scale 3, picture point 25 maps to pixel 75.
        return eraser.getFinalBitmap().getPixel(Math.round(x * scale), Math.round(y * scale));
    }

    private void history(int button, float x, float y, int expected) throws InterruptedException {
        activity.findViewById(button).performClick();
        // The bitmap changes only after queued main-thread work, so this polls for up to 3 seconds
        // until the pixel holds the expected value.
        TestSupport.waitFor(() -> pixel(x, y) == expected, 3000);
    }

    @Test
    public void manualStrokeErasesUnderTheBrushOnly() {
        open(false);
        // Drags along y = 80 from x 10 to 40. The erased line must not reach 20 px above it, the
        // red square, or the near-blue strip.
        stroke(R.id.iv_Manual, 10, 80, 40, 80);
        assertEquals(0, Color.alpha(pixel(10, 80)));
        assertEquals(0, Color.alpha(pixel(25, 80)));
        assertEquals(0, Color.alpha(pixel(40, 80)));
        assertEquals(Color.BLUE, pixel(10, 60));
        assertEquals(Color.RED, pixel(40, 40));
        assertEquals(NEAR_BLUE, pixel(90, 80));
    }

    @Test
    public void autoEraseTakesTheConnectedColourWithinTheThreshold() throws Exception {
        open(false);
        // One Auto dab at (10, 10) removes the blue region connected to it, including (60, 90)
        // below the red square. The red square stays, and so does the near-blue strip at the
        // default threshold.
        stroke(R.id.iv_Auto, 10, 10, 10, 10);
        assertEquals(0, Color.alpha(pixel(10, 10)));
        assertEquals(0, Color.alpha(pixel(60, 90)));
        assertEquals(Color.RED, pixel(40, 40));
        assertEquals(NEAR_BLUE, pixel(90, 50));

        // Undo brings the blue back. With the threshold raised to 80, the same dab then also takes
        // the near-blue strip, but still not the red.
        history(R.id.iv_Undo, 10, 10, Color.BLUE);
        ((SeekBar) activity.findViewById(R.id.threshold_seekbar)).setProgress(80);
        stroke(R.id.iv_Auto, 10, 10, 10, 10);
        assertEquals(0, Color.alpha(pixel(90, 50)));
        assertEquals(Color.RED, pixel(40, 40));
    }

    @Test
    public void restoreUndoAndRedoFollowTheSteps() throws Exception {
        open(false);
        // A single dab erases at (10, 80), and the Restore stroke over it paints the loaded blue
        // back.
        stroke(R.id.iv_Manual, 10, 80, 10, 80);
        stroke(R.id.iv_Restore, 10, 80, 12, 80);
        assertEquals(Color.BLUE, pixel(10, 80));

        // Undo and redo step through the restore. A pixel value of 0 is what erasing leaves: every
        // channel, alpha included, is zero.
        history(R.id.iv_Undo, 10, 80, 0);
        history(R.id.iv_Redo, 10, 80, Color.BLUE);
        history(R.id.iv_Undo, 10, 80, 0);
        // A new step forgets the undone restore, so redo leaves the erased disc as it is.
        stroke(R.id.iv_Manual, 60, 10, 60, 10);
        activity.findViewById(R.id.iv_Redo).performClick();
        // Redo has finished once the latest dialog is no longer showing.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000);
        assertEquals(0, pixel(10, 80));
        assertEquals(0, Color.alpha(pixel(60, 10)));

        // Restore shows the picture as loaded, half transparent, where Auto erased it.
        stroke(R.id.iv_Auto, 90, 50, 90, 50);
        activity.findViewById(R.id.iv_Restore).performClick();
        View main = activity.findViewById(R.id.main_rel);
        Bitmap drawn = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        main.draw(new Canvas(drawn));
        // getLeft and getTop are relative to main_rel, the eraser's parent, so adding them locates
        // the picture point in the rendered layout.
        int shown = drawn.getPixel(eraser.getLeft() + Math.round(90 * scale), eraser.getTop() + Math.round(50 * scale));
        assertEquals(128, Color.alpha(shown), 2);
        assertEquals(200, Color.blue(shown), 2);
        // The half-transparent picture exists only in what is drawn on screen; the eraser's bitmap
        // keeps alpha 0 there.
        assertEquals(0, Color.alpha(pixel(90, 50)));
    }

    @Test
    public void zoomMovesTheLayoutAndLeavesThePixels() {
        open(false);
        activity.findViewById(R.id.iv_Zoom).performClick();
        // Copied before any touch so the comparison at the end shows whether a single pixel
        // changed.
        Bitmap before = eraser.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
        View main = activity.findViewById(R.id.main_rel);
        // In zoom mode the eraser declines the touch, and main_rel takes the drag instead.
        assertFalse(touch(eraser, MotionEvent.ACTION_DOWN, 10, 10));
        touch(main, MotionEvent.ACTION_DOWN, 10, 10);
        touch(main, MotionEvent.ACTION_MOVE, 20, 10);
        touch(main, MotionEvent.ACTION_UP, 20, 10);
        // The drag covers 10 picture units in x, so main_rel shifts by 10 * scale.
        assertEquals(10 * scale, main.getTranslationX(), 0.5f);
        assertTrue(before.sameAs(eraser.getFinalBitmap()));
    }

    @Test
    public void saveHandsTheCroppedPictureToTheEditorAndLoadsTheNextAd() throws Exception {
        open(false);
        // interstitialAd is private and read by reflection; it has loaded by the time the screen
        // is set up.
        FullScreenAd ad = ReflectionHelpers.getField(activity, "interstitialAd");
        assertTrue(ad.isLoaded());
        ((SeekBar) activity.findViewById(R.id.threshold_seekbar)).setProgress(80);
        stroke(R.id.iv_Auto, 10, 10, 10, 10);

        activity.findViewById(R.id.iv_save).performClick();
        ShadowActivity shadow = shadowOf(activity);
        long end = System.currentTimeMillis() + 5000;
        // Runs one main-looper task at a time rather than idling, so the loop stops right after
        // the editor is started and before the queued loading of the next ad. The isLoaded checks
        // below rely on that order.
        while (shadow.peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(VideoEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        // The editor is started for a result with request code 111.
        assertEquals(111, started.requestCode);
        // The loaded ad was shown and closed; closing starts loading the next one.
        assertFalse(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());

        Bitmap saved = AppUtils.editBitmap;
        // Save crops to the pixels that are left, here the red square: about 20 * scale on each
        // side within 4 px, with red at the centre.
        assertEquals(20 * scale, saved.getWidth(), 4);
        assertEquals(20 * scale, saved.getHeight(), 4);
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void pictureErasedWholeSavesNull() throws Exception {
        open(true);
        // On a plain blue picture, Auto at (50, 50) removes every pixel. Saving still starts the
        // next screen but leaves AppUtils.editBitmap null.
        stroke(R.id.iv_Auto, 50, 50, 50, 50);
        activity.findViewById(R.id.iv_save).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
        assertNull(AppUtils.editBitmap);
    }
}
