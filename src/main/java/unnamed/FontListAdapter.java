/*
 * Lists font asset paths as "Abc" samples, each drawn in white in its own font, and passes the
 * tapped path to an optional listener. Nothing is selected or remembered here.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The font list of the text dialog: a sample in each font; a tap reports the font's asset path.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.Holder> {
    public interface OnFontClickListener {
        void onFontClick(View view, String path);
    }

    /**
     * Paths relative to the assets folder, in the same form as EditorSettings.fontPath.
     */
    private final String[] fontPaths;
    private final Context context;
    private OnFontClickListener listener;

    public FontListAdapter(String[] fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView sample = new TextView(context);
        // The width follows the sample text, and the height fills the RecyclerView.
        sample.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sample.setGravity(Gravity.CENTER);
        sample.setPadding(16, 0, 16, 0);
        sample.setTextColor(Color.WHITE);
        // The size is in scaled pixels, while the padding above is in raw pixels.
        sample.setTextSize(20);
        sample.setText("Abc");
        return new Holder(sample);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A new Typeface is loaded from assets at every bind; a path with no asset behind it makes
        // createFromAsset throw.
        final String path = fontPaths[position];
        ((TextView) holder.itemView).setTypeface(Typeface.createFromAsset(context.getAssets(), path));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener was ever set, taps are ignored.
                if (listener != null) {
                    listener.onFontClick(v, path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontPaths.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
