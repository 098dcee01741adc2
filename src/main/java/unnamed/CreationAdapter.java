/*
 * Binds a list of video file paths to item_creation rows that show the file name and a video
 * thumbnail. Play, share and delete taps go to the listener as adapter positions. The list is the
 * caller's own instance, read live by getItemCount and onBindViewHolder, so a caller that removes
 * a path must also notify the adapter.
 */
package unnamed;

import android.app.Activity;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import forest.background.changer.video.editor.R;

/**
 * The rows of My Creation: each saved video's name and thumbnail, with play, share and delete.
 */
public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.Holder> {

    /**
     * Each method receives the row's current adapter position, not the path; the implementer looks
     * the path up in its own list.
     */
    public interface OnItemActionListener {
        void onPlay(int position);

        void onShare(int position);

        void onDelete(int position);
    }

    private final Activity activity;
    private final OnItemActionListener listener;
    private final ArrayList<String> paths;

    public CreationAdapter(Activity activity, OnItemActionListener listener, ArrayList<String> paths) {
        this.activity = activity;
        this.listener = listener;
        this.paths = paths;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_creation, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        String path = paths.get(position);
        holder.name.setText(new File(path).getName());
        // Decodes a thumbnail on the main thread at every bind. ThumbnailUtils returns null for a
        // file it cannot read, which leaves the image empty.
        holder.thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so after earlier rows are deleted the
                // shifted position is reported. While the row is being removed it is
                // RecyclerView.NO_POSITION (-1).
                listener.onPlay(holder.getAdapterPosition());
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Looks up the row's views once, so binding makes no findViewById calls.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final View play;
        final View share;
        final View delete;

        Holder(View row) {
            super(row);
            thumbnail = row.findViewById(R.id.iv_thumb);
            name = row.findViewById(R.id.tv_name);
            play = row.findViewById(R.id.iv_play);
            share = row.findViewById(R.id.iv_share);
            delete = row.findViewById(R.id.iv_delete);
        }
    }
}
