/*
 * Checks the screen that lists saved videos in the Video_Background_Changer folder of external
 * storage. Before each test, saveTwoVideos writes two one-byte files there. open builds the screen
 * and runs its posted work, and tap lays the list out at 320 x 470 and clicks a view inside one
 * row. The tests cover playing and sharing through content Uris, deleting after a confirmation
 * dialog, and an empty folder.
 */
package forest.background.changer.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import forest.background.changer.video.editor.AppContent.Activities.MycreationActivity;

@RunWith(RobolectricTestRunner.class)
public class MycreationActivityTest {
    private File first;
    private File second;

    @Before
    public void saveTwoVideos() throws Exception {
        // Each test has its own external storage, so the folder is created anew. Only the file
        // names and count matter, not their bytes.
        File folder = new File(Environment.getExternalStorageDirectory(), "Video_Background_Changer");
        folder.mkdirs();
        first = new File(folder, "Video_1.mp4");
        second = new File(folder, "Video_2.mp4");
        Files.write(first.toPath(), new byte[] {1});
        Files.write(second.toPath(), new byte[] {2});
        // FileProvider's cached roots are dropped so content Uris resolve against this test's
        // storage.
        TestSupport.forgetFileProviderRoots();
    }

    private MycreationActivity open() {
        MycreationActivity activity = Robolectric.buildActivity(MycreationActivity.class).setup().get();
        // The list is filled by posted work, so idling is needed before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(RecyclerView list, int row, int id) {
        // Laying out creates the row views. row indexes laid-out children, which matches the
        // adapter position only while the list is scrolled to its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        list.getChildAt(row).findViewById(id).performClick();
    }

    @Test
    public void listsPlaysAndSharesTheSavedVideos() {
        MycreationActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_mycreation);
        // One row per file, and the ad container holds exactly one view.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.adMobView)).getChildCount());

        tap(list, 1, R.id.iv_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content", play.getData().getScheme());
        assertEquals(second.getName(), play.getData().getLastPathSegment());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("video/*", play.getType());

        // Sharing wraps an ACTION_SEND in a chooser, and the stream is a content Uri under the
        // app's FileProvider authority.
        tap(list, 0, R.id.iv_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("forest.background.changer.video.editor.provider", stream.getAuthority());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheFileAndTheRow() {
        MycreationActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_mycreation);

        tap(list, 0, R.id.iv_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel in the confirmation dialog leaves both the file and the row in place.
        dialog.findViewById(R.id.txt_cancel).performClick();
        assertTrue(first.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        tap(list, 0, R.id.iv_delete);
        // OK deletes the file of row 0 and removes its row, and the other file stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(second.exists());

        tap(list, 0, R.id.iv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertFalse(second.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // Once the last row is gone, the screen shows this toast.
        assertEquals("No Video Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFolderHidesTheList() {
        // With both files gone before the screen is built, the list is left invisible.
        first.delete();
        second.delete();
        MycreationActivity activity = open();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rv_mycreation).getVisibility());
    }
}
