package unnamed;

/**
 * Stand-in for the ffmpeg library's exception: a command is still running.
 */
public class kd extends Exception {
    public kd(String message) {
        super(message);
    }
}
