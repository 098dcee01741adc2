package unnamed;

/**
 * Stand-in for the ffmpeg library's load callbacks: d() when the ffmpeg program starts, c() when
 * it does not.
 */
public interface jy {
    void c();

    void d();
}
