/*
 * Drives the video editor screen under Robolectric to check how text, stickers and a background
 * colour reach it. Before each test, openEditor serves the video list from a local HTTP server,
 * gives the editor a 60 x 60 picture, and waits until the editor publishes its first overlay in
 * the static VideoEditorActivity.currentOverlay. The helpers then treat that overlay's parent as
 * the overlay container, and count painted pixels by rendering the current overlay into a bitmap.
 * Text arrives through the dialog that iv_text opens, a sticker through a NewStickerActivity
 * result, and the colour through the second Button in ln1.
 */
package forest.background.changer.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import forest.background.changer.video.editor.AppContent.Activities.NewStickerActivity;
import forest.background.changer.video.editor.AppContent.Activities.VideoEditorActivity;
import unnamed.AppUtils;
import unnamed.OverlayView;

@RunWith(RobolectricTestRunner.class)
public class EditorTextStickerTest {
    /**
     * Serves the list the editor fetches when it starts; stopServer stops it after every test.
     */
    private HttpServer server;
    private VideoEditorActivity editor;

    @Before
    public void openEditor() throws Exception {
        server = TestSupport.startVideoList(new File("stubs/media"));
        AppUtils.editBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // Both statics outlive a test in the same JVM. Clearing currentOverlay makes the wait
        // below depend on this editor, and stickerPicked starts false in each test.
        VideoEditorActivity.currentOverlay = null;
        NewStickerActivity.stickerPicked = false;
        editor = Robolectric.buildActivity(VideoEditorActivity.class).setup().get();
        // The first overlay appears only after work handed to the main thread, so this polls the
        // main looper for up to 10 seconds instead of idling once.
        TestSupport.waitFor(() -> VideoEditorActivity.currentOverlay != null, 10000);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The container holding every overlay is the current overlay's parent, so this is valid only
     * after openEditor has set currentOverlay.
     */
    private static ViewGroup overlays() {
        return (ViewGroup) VideoEditorActivity.currentOverlay.getParent();
    }

    /** The pixels of the current overlay out of edit mode that have this colour. */
    private static int pixelsOf(int color) {
        // Runs posted work first so a just-added overlay is drawn in its final state. Turning edit
        // mode off keeps the edit handles out of the count, but it also leaves the overlay out of
        // edit mode afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        OverlayView overlay = VideoEditorActivity.currentOverlay;
        overlay.setInEdit(false);
        Bitmap picture = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(picture));
        int count = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Only exact ARGB matches count, so anti-aliased edge pixels in other shades are
                // left out.
                count += picture.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /** Lays the list out and taps its item at that position. */
    private static void tap(RecyclerView list, int position) {
        // Measuring and laying out first gives the list view holders.
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder,
        // and the click would then throw. The wide exact width leaves room for positions as far as
        // 19.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Dialog openTextDialog(String text) {
        // Clicking iv_text shows the text dialog, which ShadowDialog reports as the latest dialog.
        editor.findViewById(R.id.iv_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtext)).setText(text);
        // Idling lets the typed text reach the preview before callers read it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void styledTextBecomesAnOverlay() throws Exception {
        int before = overlays().getChildCount();
        Dialog dialog = openTextDialog("Hi");
        TextView preview = dialog.findViewById(R.id.afltext);
        assertEquals("Hi", preview.getText().toString());
        RecyclerView options = dialog.findViewById(R.id.rvtext);
        // ivchangecolor turns the shared rvtext list into colour options, and item 19 must set the
        // preview to #2196F3.
        dialog.findViewById(R.id.ivchangecolor).performClick();
        tap(options, 19);
        assertEquals(Color.parseColor("#2196F3"), preview.getCurrentTextColor());
        // After ivchangefont the same list holds one item per file in the assets fonts folder.
        dialog.findViewById(R.id.ivchangefont).performClick();
        assertEquals(editor.getAssets().list("fonts").length, options.getAdapter().getItemCount());
        tap(options, 0);
        // Each click on ivalign moves to the next alignment in the order left, right, centre. Only
        // the horizontal bits of the gravity are compared.
        for (int gravity : new int[] {Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER_HORIZONTAL}) {
            dialog.findViewById(R.id.ivalign).performClick();
            assertEquals(gravity, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        // ivcircle toggles a text shadow: radius 1.6 after the first click and 0 after the second.
        dialog.findViewById(R.id.ivcircle).performClick();
        assertEquals(1.6f, preview.getShadowRadius(), 0);
        dialog.findViewById(R.id.ivcircle).performClick();
        assertEquals(0f, preview.getShadowRadius(), 0);
        // Done closes the dialog and adds the styled text as exactly one more overlay.
        dialog.findViewById(R.id.ivDone1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before + 1, overlays().getChildCount());
        // More than 20 matching pixels shows the text was drawn in the chosen colour, not merely
        // added.
        assertTrue(pixelsOf(Color.parseColor("#2196F3")) > 20);
    }

    @Test
    public void emptyTextAddsNoOverlay() {
        // With empty text, Done still closes the dialog but leaves the overlay count unchanged.
        int before = overlays().getChildCount();
        Dialog dialog = openTextDialog("");
        dialog.findViewById(R.id.ivDone1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before, overlays().getChildCount());
    }

    @Test
    public void pickedStickerBecomesAnOverlay() {
        int before = overlays().getChildCount();
        ShadowActivity shadow = shadowOf(editor);
        // Clears earlier starts so the next started activity is the one the sticker button opens.
        shadow.clearNextStartedActivities();
        // The button is reached by a touch dispatched from the window's root view at the button's
        // centre.
        TestSupport.tapOnScreen(editor.findViewById(R.id.iv_sticker));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The sticker screen is started for a result with request code 101.
        assertEquals(101, started.requestCode);
        NewStickerActivity stickers = Robolectric.buildActivity(NewStickerActivity.class, started.intent).setup().get();
        GridView grid = stickers.findViewById(R.id.grid_sticker);
        // Clicking the first grid cell picks that sticker and finishes the screen with a result
        // code.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        assertTrue(stickers.isFinishing());
        // Hands that result code back to the editor with no data intent. The editor must then add
        // one overlay with more than 1000 pixels of 0xFFE53935.
        shadow.receiveResult(started.intent, shadowOf(stickers).getResultCode(), null);
        assertEquals(before + 1, overlays().getChildCount());
        assertTrue(pixelsOf(0xFFE53935) > 1000);
    }

    @Test
    public void colourPickerOkPaintsTheBackground() {
        // Counts the Button children of ln1 and clicks the second one; children of other types are
        // skipped.
        ViewGroup container = editor.findViewById(R.id.ln1);
        int buttons = 0;
        for (int i = 0; buttons < 2; i++) {
            if (container.getChildAt(i) instanceof Button && ++buttons == 2) {
                container.getChildAt(i).performClick();
            }
        }
        // That button opens a colour picker as an AlertDialog. Its positive button must make
        // -5491902 the background colour of backgroundImage once posted work has run.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-5491902, ((ColorDrawable) editor.backgroundImage.getBackground()).getColor());
    }
}
