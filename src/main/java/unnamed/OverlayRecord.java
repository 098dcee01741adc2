package unnamed;

import android.view.View;

/**
 * The record the editor keeps of each overlay it adds: the view, its index and two flags.
 */
public class dlv {
    private final View a;
    private final int b;
    private final boolean c;
    private final boolean d;

    public dlv(View view, int index, boolean first, boolean second) {
        this.a = view;
        this.b = index;
        this.c = first;
        this.d = second;
    }

    public View a() {
        return a;
    }
}
