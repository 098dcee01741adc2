/*
 * Starts the app's two flows. Start opens a picker over the device's images through a chooser,
 * decodes the picked image into the shared AppUtils.editBitmap and then opens the crop screen. My
 * Creation opens MycreationActivity directly.
 */
package forest.background.changer.video.editor.AppContent.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import forest.background.changer.video.editor.R;

import unnamed.AppUtils;

/**
 * The launcher: Start picks a photo and opens the crop screen with it; My Creation opens the list
 * of saved videos.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the image pick; onActivityResult acts only on results that carry it.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chooser wraps the pick intent, so the result still comes back under
                // PICK_IMAGE.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
            }
        });
        findViewById(R.id.btn_my_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MycreationActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in VideoEditorActivity: the picked bitmap goes into AppUtils.editBitmap, then crop.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Decodes the whole picture at full size on the main thread. The static must be
                // set before the next line starts the crop screen, because that intent carries no
                // extras.
                AppUtils.editBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                startActivity(new Intent(this, CropImageActivity.class));
            } catch (Exception ex) {
            }
        }
    }
}
