/*
 * Checks the two buttons of the start screen. Start opens a chooser around a pick intent. The test
 * answers it with a small PNG written to a temporary file, expects the crop screen to open with
 * the decoded picture in AppUtils.editBitmap, and then builds that crop screen from the received
 * intent. The other button must open MycreationActivity, and the test builds that screen from its
 * intent to show that it starts.
 */
package forest.background.changer.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import forest.background.changer.video.editor.AppContent.Activities.CropImageActivity;
import forest.background.changer.video.editor.AppContent.Activities.MainActivity;
import forest.background.changer.video.editor.AppContent.Activities.MycreationActivity;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Gives each test its own folder for the picked photo, deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startPicksAPhotoAndOpensCropWithIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button start = main.findViewById(R.id.btn_start);
        assertEquals("Start", start.getText().toString());
        start.performClick();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The started intent is a chooser, and the pick intent it wraps sits under EXTRA_INTENT.
        Intent chosen = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, chosen.getAction());

        // A 40 x 30 red PNG is written to the folder and returned with RESULT_OK as the picked
        // file's Uri.
        File photo = temp.newFile("photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Handling the result decodes the file into AppUtils.editBitmap before the crop screen is
        // started.
        assertNotNull(AppUtils.editBitmap);
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        CropImageView shown = cropScreen.findViewById(R.id.cropImageView);
        // With the crop frame as the screen sets it up, the cropped width equals the loaded
        // picture's width.
        assertEquals(AppUtils.editBitmap.getWidth(), shown.getCroppedBitmap().getWidth());
    }

    @Test
    public void myCreationOpensTheSavedVideos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button myCreation = main.findViewById(R.id.btn_my_creation);
        myCreation.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MycreationActivity.class.getName(), next.getComponent().getClassName());
        // Building the screen from the received intent shows that it starts without error.
        assertSame(MycreationActivity.class, Robolectric.buildActivity(MycreationActivity.class, next).setup().get().getClass());
    }
}
