/*
 * Checks the video editor against a local HTTP server that lists the files of a folder. open
 * points the editor at that server, gives it a 40 x 30 yellow picture, and finds the overlay
 * container; openLoaded does this with the stubs/media folder and waits until the yellow picture
 * is the one overlay. The helpers send touch sequences and locate drawn parts by colour. find
 * renders a view with VideoEditorActivity.captureView and averages the coordinates of matching
 * pixels, so overlay handles are found through the colour constants in OverlayView. The tests
 * cover loading videos and thumbnails, picking a thumbnail, the picture's handles, and a list with
 * no video.
 */
package forest.background.changer.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import forest.background.changer.video.editor.AppContent.Activities.VideoEditorActivity;
import forest.background.changer.video.editor.AppContent.Views.HorizontalListView;
import unnamed.AppUtils;
import unnamed.OverlayView;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private HttpServer server;
    /**
     * URL prefix of the server; expected video paths are this plus a file name.
     */
    private String base;
    private VideoEditorActivity editor;
    private FrameLayout overlays;

    /** Opens the editor on a server for this folder; the overlay container is the FrameLayout in ln1. */
    private void open(File folder) throws Exception {
        server = TestSupport.startVideoList(folder);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The yellow fill makes the picture easy to find by colour. The editor turns
        // AppUtils.editBitmap into its first overlay.
        AppUtils.editBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        AppUtils.editBitmap.eraseColor(Color.YELLOW);
        editor = Robolectric.buildActivity(VideoEditorActivity.class).setup().get();
        ViewGroup container = editor.findViewById(R.id.ln1);
        // The container is the child whose class is exactly FrameLayout, so subclasses are
        // excluded. If several match, the last one wins; if none does, overlays stays null.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getClass() == FrameLayout.class) {
                overlays = (FrameLayout) container.getChildAt(i);
            }
        }
    }

    private void openLoaded() throws Exception {
        open(new File("stubs/media"));
        TestSupport.waitFor(() -> overlays.getChildCount() == 1, 10000);
        // idleFor moves the looper clock 5 seconds ahead, so delayed tasks queued during loading
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @After
    public void stop() {
        server.stop(0);
        // Clears the URL so no later test reads an address of a stopped server.
        System.clearProperty("securekeys.uri");
    }

    private ProgressDialog loadingDialog() {
        // Returns the first ProgressDialog shown during the test, whether or not it is still
        // showing, or null if there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return (ProgressDialog) dialog;
            }
        }
        return null;
    }

    private static boolean drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // The move and up events follow the down by 20 and 40 ms. Only whether the down was taken
        // is returned, which tells whether the view claimed the gesture.
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
        return taken;
    }

    private static boolean tap(View view, float x, float y) {
        return drag(view, x, y, x, y);
    }

    /** The centre of the pixels of this colour in the view's picture, or null if there are none. */
    private static float[] find(View view, int color) {
        Bitmap picture = VideoEditorActivity.captureView(view);
        int w = picture.getWidth();
        int[] pixels = new int[w * picture.getHeight()];
        picture.getPixels(pixels, 0, w, 0, 0, w, picture.getHeight());
        float sx = 0, sy = 0, n = 0;
        // Pixel i of the row-major array sits at x = i % w and y = i / w. Two matches at (2, 3)
        // and (4, 3) give (3, 3), usable as a touch point on the same view.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == color) {
                sx += i % w;
                sy += i / w;
                n++;
            }
        }
        return n == 0 ? null : new float[] {sx / n, sy / n};
    }

    private List<OverlayView> overlayViews() {
        List<OverlayView> list = new ArrayList<>();
        for (int i = 0; i < overlays.getChildCount(); i++) {
            list.add((OverlayView) overlays.getChildAt(i));
        }
        return list;
    }

    @Test
    public void listLoadsFirstVideoThumbnailsAndCutOut() throws Exception {
        openLoaded();
        // Child 2 of the container's parent is the VideoView, and the first listed video, bg1.mp4,
        // is the one playing.
        VideoView video = (VideoView) ((ViewGroup) overlays.getParent()).getChildAt(2);
        assertEquals(base + "bg1.mp4", shadowOf(video).getVideoPath());
        HorizontalListView list = editor.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // The second thumbnail's image arrives later than the list itself, so it is polled.
        TestSupport.waitFor(() -> ((ImageView) list.getChildAt(1)).getDrawable() != null, 10000);
        assertEquals(View.VISIBLE, ((View) overlays.getParent()).getVisibility());
        assertFalse(loadingDialog().isShowing());
        assertNotNull(find(overlays, Color.YELLOW));
        // The delete handle is drawn, so the picture starts in edit mode.
        assertNotNull(find(overlays, OverlayView.DELETE_COLOR));
        assertEquals(1, ((FrameLayout) editor.findViewById(R.id.adMobView)).getChildCount());
    }

    @Test
    public void thumbnailTapPlaysItsVideo() throws Exception {
        openLoaded();
        HorizontalListView list = editor.findViewById(R.id.listview);
        View second = list.getChildAt(1);
        // A tap 5 px inside the second thumbnail is taken by the list. It switches the video to
        // bg2.mp4, gives that thumbnail the accent colour and the first a transparent one, and
        // shows the loading dialog again.
        assertTrue(tap(list, second.getLeft() + 5, 5));
        VideoView video = (VideoView) ((ViewGroup) overlays.getParent()).getChildAt(2);
        assertEquals(base + "bg2.mp4", shadowOf(video).getVideoPath());
        int accent = editor.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertTrue(loadingDialog().isShowing());
    }

    @Test
    public void baseCutOutRefusesDeleteAndCopiesOnSecondAction() throws Exception {
        openLoaded();
        float[] delete = find(overlays, OverlayView.DELETE_COLOR);
        // The only overlay refuses deletion with a toast and stays.
        assertTrue(tap(overlays, delete[0], delete[1]));
        assertEquals("Can not delete this image, at least one image is required..", ShadowToast.getTextOfLatestToast());
        assertEquals(1, overlays.getChildCount());

        // The ACTION_COLOR handle copies the picture. Afterwards only the new overlay shows the
        // delete handle, so edit mode has moved to it.
        float[] copy = find(overlays, OverlayView.ACTION_COLOR);
        tap(overlays, copy[0], copy[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<OverlayView> views = overlayViews();
        assertEquals(2, views.size());
        assertNull(find(views.get(0), OverlayView.DELETE_COLOR));
        assertNotNull(find(views.get(1), OverlayView.DELETE_COLOR));

        // Outside every picture the touch reaches the container, which takes edit mode away.
        assertFalse(tap(overlays, 2, 2));
        assertNull(find(overlays, OverlayView.DELETE_COLOR));
    }

    @Test
    public void cornerScalesAndRotatesAboutTheCentreAndPictureDragMoves() throws Exception {
        openLoaded();
        float[] c = find(overlays, Color.YELLOW);
        float[] del = find(overlays, OverlayView.DELETE_COLOR);
        // All handles are located before the drag, because the drag moves them.
        float[] corner = find(overlays, OverlayView.SCALE_COLOR);
        // Half the distance from the centre and a quarter turn clockwise.
        drag(overlays, corner[0], corner[1], c[0] - (corner[1] - c[1]) / 2, c[1] + (corner[0] - c[0]) / 2);
        float[] turned = find(overlays, OverlayView.DELETE_COLOR);
        // The delete handle must follow the same rotation and scaling about the centre, within 1.5
        // px.
        assertEquals(c[0] - (del[1] - c[1]) / 2, turned[0], 1.5);
        assertEquals(c[1] + (del[0] - c[0]) / 2, turned[1], 1.5);

        // A drag from the picture's centre is taken and moves the picture by the same 30 right and
        // 10 up, within 1 px.
        assertTrue(drag(overlays, c[0], c[1], c[0] + 30, c[1] - 10));
        float[] moved = find(overlays, Color.YELLOW);
        assertEquals(c[0] + 30, moved[0], 1);
        assertEquals(c[1] - 10, moved[1], 1);
    }

    @Test
    public void listWithoutVideoLeavesLoadingDialogUp() throws Exception {
        File folder = temp.newFolder("pictures");
        // A folder holding only a PNG gives the editor one listed item and no video.
        Files.copy(new File("stubs/media/bg1.png").toPath(), new File(folder, "bg1.png").toPath());
        open(folder);
        // imageUrls is private and read by reflection; once it holds one entry, the list has been
        // received.
        TestSupport.waitFor(() -> ReflectionHelpers.<List<?>>getField(editor, "imageUrls").size() == 1, 10000);
        // Even 6 seconds later, the loading dialog stays up, the container stays invisible and no
        // overlay has been added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(loadingDialog().isShowing());
        assertEquals(View.INVISIBLE, ((View) overlays.getParent()).getVisibility());
        assertEquals(0, overlays.getChildCount());
    }
}
