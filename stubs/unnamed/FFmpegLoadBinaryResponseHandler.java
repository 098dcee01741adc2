package unnamed;

/**
 * Stand-in for the ffmpeg library's load callbacks: onSuccess() when the ffmpeg program starts,
 * onFailure() when it does not.
 */
public interface FFmpegLoadBinaryResponseHandler {
    void onFailure();

    void onSuccess();
}
