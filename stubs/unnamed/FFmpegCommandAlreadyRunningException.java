package unnamed;

/**
 * Stand-in for the ffmpeg library's exception: a command is still running.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
