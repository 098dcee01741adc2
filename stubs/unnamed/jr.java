package unnamed;

/**
 * Stand-in for the ffmpeg library's command callbacks, reported on the main thread: a() on start,
 * b(String) for each line ffmpeg prints, a(String) with the output on success or c(String) on
 * failure, then b() when the command has finished.
 */
public interface jr {
    void a();

    void a(String output);

    void b();

    void b(String line);

    void c(String output);
}
