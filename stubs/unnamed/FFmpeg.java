package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Android ffmpeg library, whose binary can't run here. It hands the work on to
 * the machine's ffmpeg program, whose path is the system property ffmpeg.path ("ffmpeg" by
 * default), and reports through the library's callbacks on the main thread.
 */
public final class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    private FFmpeg() {
    }

    /**
     * The context is ignored here, whereas the library keeps it to locate its binary in the app's
     * files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String program() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /** Checks that the ffmpeg program starts: onSuccess() when it does, onFailure() when not. */
    public void loadBinary(FFmpegLoadBinaryResponseHandler listener) throws FFmpegNotSupportedException {
        // This check runs on the calling thread and calls the listener before returning, whereas
        // the library loads its binary in a background task.
        boolean started;
        try {
            Process process = new ProcessBuilder(program(), "-version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            started = process.waitFor() == 0;
        } catch (IOException e) {
            started = false;
        } catch (SecurityException | UnsupportedOperationException | InterruptedException e) {
            throw new FFmpegNotSupportedException("ffmpeg can't run here", e);
        }
        if (started) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /** Runs ffmpeg with these arguments off the main thread; throws FFmpegCommandAlreadyRunningException while a
     * command still runs. */
    public synchronized void execute(final String[] args, final FFmpegExecuteResponseHandler listener)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is still running");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add(program());
        command.addAll(Arrays.asList(args));
        post(new Runnable() {
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String printed = line;
                        post(new Runnable() {
                            public void run() {
                                listener.onProgress(printed);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exitCode = -1;
                }
                final String result = output.toString();
                final boolean success = exitCode == 0;
                post(new Runnable() {
                    public void run() {
                        running = false;
                        if (success) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(result);
                        }
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    private void post(Runnable step) {
        mainHandler.post(step);
    }
}
