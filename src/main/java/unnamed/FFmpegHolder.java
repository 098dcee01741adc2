package unnamed;

import android.content.Context;

/**
 * Holds the one ffmpeg runner of the app.
 */
public final class FFmpegHolder {
    public static FFmpeg ffmpeg;

    private FFmpegHolder() {
    }

    public static void init(Context context) {
        if (ffmpeg == null) {
            ffmpeg = FFmpeg.getInstance(context);
        }
    }
}
