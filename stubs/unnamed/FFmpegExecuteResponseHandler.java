package unnamed;

/**
 * Stand-in for the ffmpeg library's command callbacks, reported on the main thread: onStart(),
 * onProgress(String) for each line ffmpeg prints, onSuccess(String) with the output or
 * onFailure(String), then onFinish() when the command has finished.
 */
public interface FFmpegExecuteResponseHandler {
    void onStart();

    void onSuccess(String output);

    void onFinish();

    void onProgress(String line);

    void onFailure(String output);
}
