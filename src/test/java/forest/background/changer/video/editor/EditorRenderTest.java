/*
 * Robolectric tests of the video editor that run the real ffmpeg and ffprobe tools and serve the
 * video list and media from a local HTTP server over stubs/media. They cover saving a render and
 * sharing it, a download cut off midway, a video ffmpeg cannot read, sharing the picture, picking
 * a new photo from the gallery, and a missing ffmpeg binary. Tests find the editor's buttons by
 * their order among the Button children of ln1, and most wait on background work with
 * TestSupport.waitFor.
 */
package forest.background.changer.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import forest.background.changer.video.editor.AppContent.Activities.CropImageActivity;
import forest.background.changer.video.editor.AppContent.Activities.ShareActivity;
import forest.background.changer.video.editor.AppContent.Activities.VideoEditorActivity;
import unnamed.AppUtils;
import unnamed.FFmpegHolder;

@RunWith(RobolectricTestRunner.class)
public class EditorRenderTest {
    /**
     * Both failure tests wait for this toast, and its text must match exactly.
     */
    private static final String NOT_CREATED = "Video could not be created, please try again.";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startVideoList(new File("stubs/media"));
        // The picture is plain red and 60x60, so the render test can find it by colour in the
        // output frame.
        AppUtils.editBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        AppUtils.editBitmap.eraseColor(Color.RED);
        // Static fields outlive a single test, so the overlay and the ffmpeg handle are cleared
        // here; openEditor then waits for currentOverlay to become non-null again.
        VideoEditorActivity.currentOverlay = null;
        FFmpegHolder.ffmpeg = null;
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clears the ffmpeg path set by the missing-ffmpeg test so it cannot reach later tests.
        System.clearProperty("ffmpeg.path");
    }

    private VideoEditorActivity openEditor() throws Exception {
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class).setup().get();
        // The editor counts as ready once it has set currentOverlay, which must happen within ten
        // seconds.
        TestSupport.waitFor(() -> VideoEditorActivity.currentOverlay != null, 10000);
        return editor;
    }

    /** Has the editor list one video at this link, with bg1.png as its picture. */
    private void listOnly(String videoLink) {
        String at = "http://127.0.0.1:" + server.getAddress().getPort();
        // The body is JSON holding a data array of the video link then the picture link, and it is
        // sent with its exact byte length.
        byte[] list = ("{\"data\": [\"" + videoLink + "\", \"" + at + "/bg1.png\"]}").getBytes();
        server.createContext("/one", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        System.setProperty("securekeys.uri", at + "/one");
    }

    private static Button createdButton(Activity editor, int index) {
        List<Button> buttons = new ArrayList<>();
        ViewGroup container = editor.findViewById(R.id.ln1);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only Button children count, so index 2 means the third Button however many other
            // views lie between them; an index past the last Button throws.
            if (container.getChildAt(i) instanceof Button) {
                buttons.add((Button) container.getChildAt(i));
            }
        }
        return buttons.get(index);
    }

    private static String run(String... command) throws Exception {
        // Error output is merged into the read stream, and all of it is read before waitFor, so
        // the process cannot stall on a full pipe. A non-zero exit fails the test with that output
        // as the message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void saveRendersTheOverlayOverTheVideoAndSharesIt() throws Exception {
        VideoEditorActivity editor = openEditor();
        ShadowActivity shadow = shadowOf(editor);
        shadow.clearNextStartedActivities();
        editor.findViewById(R.id.buttonsave).performClick();
        // Up to a minute is allowed for the share screen to be started.
        TestSupport.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 60000);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(2000, started.requestCode);
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());

        File root = Environment.getExternalStorageDirectory();
        File video = new File(started.intent.getStringExtra("link_photo_es"));
        assertEquals(new File(root, "Video_Background_Changer"), video.getParentFile());
        // No bgVideo folder may remain after saving.
        assertFalse(new File(root, "Video_Background_Changer/bgVideo").exists());
        // With csv=p=0, ffprobe prints only width,height of the first video stream.
        assertEquals("640,480", run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", video.getPath()));
        File frame = new File(root, "frame.png");
        run("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1", "-y", frame.getPath());
        Bitmap picture = decode(frame);
        // The centre carries the red overlay: strong red with little green.
        int cutOut = picture.getPixel(320, 240);
        assertTrue(Integer.toHexString(cutOut), Color.red(cutOut) > 200 && Color.green(cutOut) < 60);
        // At x 620, red and green are both high, which the pure red picture cannot give, so the
        // video beneath shows there.
        int shown = picture.getPixel(620, 240);
        assertTrue(Integer.toHexString(shown), Color.red(shown) > 200 && Color.green(shown) > 200);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started.intent).setup().get();
        share.findViewById(R.id.iv_share).performClick();
        // Share sends a chooser whose wrapped intent carries the video as its stream.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.iv_done).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Passing RESULT_OK back to the editor for request 2000 must finish the editor too.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveDownloadsInTheBackgroundAndABrokenOffDownloadRendersNothing() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // Makes a four-second 160x120 test clip. faststart moves its index to the front of the
        // file, so the index lies within the half that gets sent.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "4",
                "-vcodec", "mpeg4", "-movflags", "+faststart", clip.getPath());
        byte[] video = Files.readAllBytes(clip.toPath());
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        boolean[] answeredInTime = new boolean[1];
        // Port 0 lets the system pick a free loopback port, which is read back with getLocalPort.
        ServerSocket breaking = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        // Sends half of the video once the test lets it, then the connection breaks off.
        new Thread(() -> {
            try (Socket socket = breaking.accept()) {
                // One read takes the request, and asked then tells the test that it arrived.
                socket.getInputStream().read(new byte[4096]);
                asked.countDown();
                // If the save click held the main thread until the download ended, the test could
                // not release answer, and this wait would time out after five seconds, leaving
                // answeredInTime false.
                answeredInTime[0] = answer.await(5, TimeUnit.SECONDS);
                OutputStream out = socket.getOutputStream();
                // The header promises the full length but only half the bytes follow, so the
                // client sees a body cut short.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + video.length + "\r\n\r\n").getBytes());
                out.write(video, 0, video.length / 2);
                out.flush();
                Thread.sleep(200);
                // Linger on with a zero timeout makes the close reset the connection instead of
                // ending it cleanly.
                socket.setSoLinger(true, 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        listOnly("http://127.0.0.1:" + breaking.getLocalPort() + "/clip.mp4");
        VideoEditorActivity editor = openEditor();
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(R.id.buttonsave).performClick();
        // The main thread stays free while the download waits.
        TestSupport.waitFor(() -> asked.getCount() == 0, 10000);
        answer.countDown();
        // The failure toast must appear, no share screen may start, and the latest dialog must be
        // closed.
        TestSupport.waitFor(() -> NOT_CREATED.equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(answeredInTime[0]);
        assertNull(shadowOf(editor).peekNextStartedActivityForResult());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        breaking.close();
    }

    @Test
    public void aVideoFfmpegCannotReadShowsTheFailureAndNoShareScreen() throws Exception {
        // The server answers a link to a file it lacks with its list, which is no video.
        listOnly("http://127.0.0.1:" + server.getAddress().getPort() + "/gone.mp4");
        VideoEditorActivity editor = openEditor();
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(R.id.buttonsave).performClick();
        TestSupport.waitFor(() -> NOT_CREATED.equals(ShadowToast.getTextOfLatestToast()), 20000);
        // As with the cut-off download, no share screen starts and the latest dialog is closed.
        assertNull(shadowOf(editor).peekNextStartedActivityForResult());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareImageOpensAChooserWithThePicture() throws Exception {
        VideoEditorActivity editor = openEditor();
        shadowOf(editor).clearNextStartedActivities();
        // The chooser may start after the tap returns, so the test waits up to ten seconds for it.
        createdButton(editor, 2).performClick();
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 10000);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The content URI must open through the editor's content resolver and decode as a picture.
        assertNotNull(BitmapFactory.decodeStream(editor.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void galleryPicksANewPhotoIntoCropAndEraserGoesBack() throws Exception {
        VideoEditorActivity editor = openEditor();
        ShadowActivity shadow = shadowOf(editor);
        shadow.clearNextStartedActivities();
        // The editor's views show five seconds after the list has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The fourth Button opens the gallery; its intent for result is a chooser wrapping
        // ACTION_PICK.
        TestSupport.tapOnScreen(createdButton(editor, 3));
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The field is cleared so the later non-null check proves the picked photo was loaded
        // anew.
        AppUtils.editBitmap = null;
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(CropImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNotNull(AppUtils.editBitmap);
        // Tapping the first Button must finish the editor.
        createdButton(editor, 0).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void missingFfmpegShowsUnsupportedAndOkFinishes() {
        // A path with no binary behind it.
        System.setProperty("ffmpeg.path", "/nonexistent/ffmpeg");
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class).setup().get();
        // Even without ffmpeg, the editor asks for permission to write to storage.
        assertTrue(Arrays.asList(shadowOf(editor).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.device_not_supported), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any main-thread work still queued after the click, so finishing is checked
        // only afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
