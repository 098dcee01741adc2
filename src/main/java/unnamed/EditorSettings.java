package unnamed;

/**
 * Editor settings shared between screens: c is the asset path of the default font of the text
 * dialog, b the drawable id of the sticker last picked in NewStickerActivity.
 */
public final class dlx {
    public static String c = "fonts/Roboto-Light.ttf";
    public static int b;

    private dlx() {
    }
}
