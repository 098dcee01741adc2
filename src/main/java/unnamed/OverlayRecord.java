package unnamed;

import android.view.View;

/**
 * The record the editor keeps of each overlay it adds: the view, its index and two flags.
 */
public class OverlayRecord {
    private final View view;
    private final int index;
    private final boolean first;
    private final boolean second;

    public OverlayRecord(View view, int index, boolean first, boolean second) {
        this.view = view;
        this.index = index;
        this.first = first;
        this.second = second;
    }

    public View getView() {
        return view;
    }
}
