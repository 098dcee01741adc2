/*
 * Lists the videos that AppUtils.listFiles returns for the app's folder and lets the user play,
 * share or delete them. onCreate fills the static creationPaths list and, when it is not empty,
 * shows it in a one-column grid. The grid's CreationAdapter calls back into onPlay, onShare and
 * onDelete with an item position. Play and share hand the file to other apps through the app's
 * FileProvider, while delete removes the file and its list entry after a confirm dialog.
 */
package forest.background.changer.video.editor.AppContent.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import forest.background.changer.video.editor.R;
import forest.background.changer.video.editor.splashexit.utils.MyApplication;

import java.io.File;
import java.util.ArrayList;

import unnamed.CreationAdapter;
import unnamed.AppUtils;

public class MycreationActivity extends AppCompatActivity implements CreationAdapter.OnItemActionListener {
    /**
     * Static and shared across instances: onCreate resets it and onPlay sets it.
     */
    public static boolean itemOpened = false;
    /**
     * Static list of file paths that the adapter positions index into.
     */
    public static ArrayList<String> creationPaths = new ArrayList<>();
    ImageView backButton;
    CreationAdapter adapter;
    RecyclerView creationList;
    private Dialog deleteDialog;
    private Context context;
    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_creation);
        getIntent();
        itemOpened = false;
        context = this;
        backButton = findViewById(R.id.iv_back);
        adContainer = findViewById(R.id.adMobView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        creationList = findViewById(R.id.rv_mycreation);
        creationPaths.clear();
        // Replaces the list object rather than filling it, so the clear above only empties the old
        // list.
        creationPaths = AppUtils.listFiles("Video_Background_Changer");
        if (AppUtils.listFiles("Video_Background_Changer").size() == 0) {
            // With no files the adapter is never created and stays null.
            creationList.setVisibility(View.INVISIBLE);
        } else {
            creationList.setHasFixedSize(true);
            // A grid with one column, so the items stack as a single list.
            this.creationList.setLayoutManager(new GridLayoutManager(this, 1));
            adapter = new CreationAdapter(this, this, creationPaths);
            this.creationList.setAdapter(adapter);
        }

       // The banner loads into adContainer whether or not there are videos.
       MyApplication.loadAdView(MycreationActivity.this, adContainer);
    }



    @Override
    public void onPlay(int position) {

        // Looks the path up in a fresh listing of the folder, not in creationPaths.
        String selectedVideo = AppUtils.listFiles("Video_Background_Changer").get(position);
        itemOpened = true;
        Bundle bundle = new Bundle();
        bundle.putString("key", selectedVideo);
        String pathname = AppUtils.listFiles("Video_Background_Changer").get(position);
        // The data set here is replaced by setDataAndType below.
        Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(pathname));
        // A player reads the video through the app's FileProvider, as onShare hands it on.
        myintent.setDataAndType(FileProvider.getUriForFile(this, "forest.background.changer.video.editor.provider", new File(selectedVideo)), "video/*");
        // Lets the receiving player read the content URI through this grant.
        myintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(myintent);
    }

    @Override
    public void onShare(int position) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        Uri uriForFile;
        // From API 23 a content URI from the FileProvider is shared, and older versions get a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uriForFile = FileProvider.getUriForFile(this, "forest.background.changer.video.editor.provider", new File(creationPaths.get(position)));
        } else {
            uriForFile = Uri.fromFile(new File(creationPaths.get(position)));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    @Override
    public void onDelete(final int position) {
        // Builds a new confirm dialog each time. OK deletes the file and its list entry, while
        // cancel only closes the dialog.
        deleteDialog = new Dialog(context, R.style.customDialog);
        deleteDialog.setContentView(R.layout.delete_dialog);
        // The window is resized again after show().
        deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView cancel_text = deleteDialog.findViewById(R.id.txt_cancel);

        cancel_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        TextView remove_text = deleteDialog.findViewById(R.id.txt_ok);


        remove_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File file = new File(creationPaths.get(position));

                // The path is removed from the list even if the file was already gone.
                if (file.exists()) {
                    file.delete();
                }
                creationPaths.remove(position);
                // Refreshes the whole list, since items after the deleted position shift down by
                // one.
                adapter.notifyDataSetChanged();
                // When the last item is deleted, the list stays visible but empty and a toast
                // reports it.
                if (creationPaths.size() == 0) {
                    Toast.makeText(context, "No Video Found..", Toast.LENGTH_LONG).show();
                }
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();


        // Applied after show(): full width and wrap-content height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        Window window = deleteDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
}
