package unnamed;

/**
 * Takes the overlays of the editor out of edit mode.
 */
public interface EditStateListener {
    void clearEditMode();
}
