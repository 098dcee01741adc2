/*
 * Supplies a strip of fixed-width ImageViews, one per link in urls, each loaded through one shared
 * Volley queue. setUrls replaces the list and redraws the strip. setSelected only records a
 * position, which getView reads when it colours the background behind the padded picture, so the
 * accent border shows from the next time a row is bound. Each view carries its link as a tag, and
 * both the reuse check and the late-response check compare against that tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import forest.background.changer.video.editor.R;

import java.util.ArrayList;

/**
 * The editor's thumbnail strip: one picture per link, loaded with Volley. The selected thumbnail
 * is drawn with a border in the accent colour.
 */
public class ThumbnailAdapter extends BaseAdapter {
    private final Context context;
    private final RequestQueue queue;
    private final int width, border;
    private ArrayList<String> urls = new ArrayList<String>();
    private int selected;

    public ThumbnailAdapter(Context context) {
        this.context = context;
        queue = Volley.newRequestQueue(context);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, width is 160 px and border is 6 px; Math.round keeps both whole pixels.
        width = Math.round(80 * density);
        border = Math.round(3 * density);
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getCount() {
        return urls.size();
    }

    public Object getItem(int position) {
        return urls.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /** A convertView already showing the same link keeps its picture; otherwise it is loaded. */
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView view;
        if (convertView instanceof ImageView) {
            view = (ImageView) convertView;
        } else {
            view = new ImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPadding(border, border, border, border);
        }
        // The padding leaves a border-wide ring of background around the picture, so this colour
        // forms the selection frame.
        view.setBackgroundColor(position == selected ? context.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
        final String url = urls.get(position);
        // A reused view already tagged with this link keeps its picture and sends no request.
        // Otherwise the old picture is cleared, so a recycled row never shows another link's image
        // while it loads.
        if (!url.equals(view.getTag())) {
            view.setTag(url);
            view.setImageBitmap(null);
            // Volley decodes the picture to at most width pixels wide, and 0 leaves the height
            // unbounded. With no error listener, a failed load leaves the view blank.
            queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // The view may have been rebound to another link while the request ran, so a
                    // response whose link no longer matches the tag is dropped.
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }, width, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null));
        }
        return view;
    }
}
