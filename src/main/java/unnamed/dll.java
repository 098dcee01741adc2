package unnamed;

import android.content.Context;

/**
 * Holds the one ffmpeg runner of the app.
 */
public final class dll {
    public static js a;

    private dll() {
    }

    public static void a(Context context) {
        if (a == null) {
            a = js.a(context);
        }
    }
}
