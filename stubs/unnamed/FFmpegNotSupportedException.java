package unnamed;

/**
 * Stand-in for the ffmpeg library's exception: ffmpeg can't run at all on this machine.
 */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
