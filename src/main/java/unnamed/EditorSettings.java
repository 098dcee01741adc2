package unnamed;

/**
 * Editor settings shared between screens: fontPath is the asset path of the default font of the
 * text dialog, stickerId the drawable id of the sticker last picked in NewStickerActivity.
 */
public final class EditorSettings {
    public static String fontPath = "fonts/Roboto-Light.ttf";
    public static int stickerId;

    private EditorSettings() {
    }
}
