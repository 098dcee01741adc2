/*
 * Plays the video whose file path arrives in the "link_photo_es" extra, on a loop, and offers
 * three actions. Back closes the screen, share sends the file to another app through a content
 * URI, and done closes with RESULT_OK so the caller can tell it apart from a plain back.
 */
package forest.background.changer.video.editor.AppContent.Activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import java.io.File;

import forest.background.changer.video.editor.R;

/**
 * Plays the rendered video of "link_photo_es" and shares it; done returns RESULT_OK.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        final String videoPath = getIntent().getStringExtra("link_photo_es");
        VideoView videoView = findViewById(R.id.video_view);
        // Looping is set once the player is prepared, because the MediaPlayer is only handed over
        // at that point.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.setVideoPath(videoPath);
        videoView.start();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                // FileProvider turns the path into a content URI. The authority must match a
                // provider the app declares whose paths cover this file, or getUriForFile throws
                // IllegalArgumentException.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this,
                        "forest.background.changer.video.editor.provider", new File(videoPath)));
                // Lets the receiving app read the URI without holding storage permission of its
                // own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Video using"));
            }
        });
        findViewById(R.id.iv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
