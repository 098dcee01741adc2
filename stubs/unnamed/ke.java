package unnamed;

/**
 * Stand-in for the ffmpeg library's exception: ffmpeg can't run at all on this machine.
 */
public class ke extends Exception {
    public ke(String message, Throwable cause) {
        super(message, cause);
    }
}
