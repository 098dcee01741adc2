/*
 * Shows each colour string as a square swatch in a RecyclerView and reports the tapped string,
 * unchanged, to an optional listener. The set of colours is fixed once the adapter is constructed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The colour list of the text dialog: one swatch of each colour; a tap reports the colour.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.Holder> {
    public interface OnColorClickListener {
        void onColorClick(View view, String colour);
    }

    /**
     * Each entry must be a string Color.parseColor accepts, such as "#FF0000" or "red"; any other
     * string throws IllegalArgumentException when its row binds.
     */
    private final String[] colours;
    private final Context context;
    /**
     * Stays null until it is set; taps made before then do nothing.
     */
    private OnColorClickListener listener;

    public ColorListAdapter(String[] colours, Context context) {
        this.colours = colours;
        this.context = context;
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 48 dp in pixels, for example 144 at density 3.0; the 4-pixel margins below are not
        // scaled.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        View swatch = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        swatch.setLayoutParams(params);
        return new Holder(swatch);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String colour = colours[position];
        holder.itemView.setBackgroundColor(Color.parseColor(colour));
        // The listener is read at click time, so a listener set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorClick(v, colour);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colours.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
