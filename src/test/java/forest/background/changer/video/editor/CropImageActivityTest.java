/*
 * Robolectric tests of the crop screen. Each starts from one shared 200x100 picture, taps aspect
 * options and Done, and reads the cropped result back from AppUtils.editBitmap. They check the
 * size and centring of each fixed ratio, rotation, that only the tapped option is highlighted,
 * that drags move or resize the frame, and that close finishes the screen.
 */
package forest.background.changer.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import forest.background.changer.video.editor.AppContent.Activities.CropImageActivity;
import forest.background.changer.video.editor.AppContent.Activities.EraseImageActivity;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    private CropImageActivity crop;

    /** A 200x100 picture, red on the left half and blue on the right half, on the crop screen. */
    @Before
    public void openCrop() {
        // Columns 0 to 99 are red and 100 to 199 are blue, so the colour of any crop column shows
        // which part of the picture it came from.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(picture).drawRect(100, 0, 200, 100, blue);
        // The picture is set before the activity is built, the order these tests rely on.
        AppUtils.editBitmap = picture;
        crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();
    }

    private Bitmap tapThenDone(int... ids) {
        for (int id : ids) {
            crop.findViewById(id).performClick();
        }
        crop.findViewById(R.id.buttonDone).performClick();
        // The result is read from the same shared field the picture was passed in through.
        return AppUtils.editBitmap;
    }

    @Test
    public void squareThenDoneCropsTheCentreAndOpensErase() throws Exception {
        Bitmap out = tapThenDone(R.id.lll_1_1);
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
        // A centred 100x100 square starts at x 50, so its column 49 is picture column 99, the last
        // red one, and its column 50 is the first blue one.
        assertEquals(Color.RED, out.getPixel(49, 50));
        assertEquals(Color.BLUE, out.getPixel(50, 50));
        assertEquals(EraseImageActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        FrameLayout ad = crop.findViewById(R.id.adMobView);
        // The ad container must gain one child within two seconds.
        TestSupport.waitFor(() -> ad.getChildCount() == 1, 2000);
    }

    @Test
    public void rotateRightInOriginalTurnsThePictureClockwise() {
        Bitmap out = tapThenDone(R.id.lll_Original, R.id.buttonRotateRight);
        assertEquals(100, out.getWidth());
        assertEquals(200, out.getHeight());
        // Turning clockwise moves the red left half to the top and the blue right half to the
        // bottom.
        assertEquals(Color.RED, out.getPixel(50, 10));
        assertEquals(Color.BLUE, out.getPixel(50, 190));
    }

    @Test
    public void tappingAnOptionHighlightsItAlone() {
        int accent = crop.getResources().getColor(R.color.colorAccent);
        crop.findViewById(R.id.lll_9_16).performClick();
        int[] icons = {R.id.ll_free, R.id.ll_Original, R.id.ll_1_1, R.id.ll_3_4, R.id.ll_4_3,
                R.id.ll_4_6, R.id.ll_6_4, R.id.ll_9_16, R.id.ll_16_9};
        int[] texts = {R.id.tv_free, R.id.tv_Original, R.id.tv_1_1, R.id.tv_3_4, R.id.tv_4_3,
                R.id.tv_4_6, R.id.tv_6_4, R.id.tv_9_16, R.id.tv_16_9};
        for (int i = 0; i < icons.length; i++) {
            boolean chosen = icons[i] == R.id.ll_9_16;
            ImageView icon = crop.findViewById(icons[i]);
            // Only the chosen option's icon has a colour filter and only its label has the accent
            // colour; all others stay unfiltered and white.
            assertEquals(chosen, icon.getColorFilter() != null);
            int color = ((TextView) crop.findViewById(texts[i])).getCurrentTextColor();
            assertEquals(chosen ? accent : Color.WHITE, color);
        }
    }

    @Test
    public void sixteenNineAndCustomFourSixFramesAreTheLargestCentred() {
        Bitmap wide = tapThenDone(R.id.lll_16_9);
        // At full height 100, 16:9 is 177.8 wide, which rounds to 178.
        assertEquals(178, wide.getWidth());
        assertEquals(100, wide.getHeight());
        Bitmap tall = tapThenDone(R.id.lll_4_6);
        assertEquals(67, tall.getWidth());
        assertEquals(100, tall.getHeight());
        assertEquals(Color.RED, tall.getPixel(32, 50));
        // At height 100, 4:6 gives 66.7, so 67 columns. The red-blue edge falling between columns
        // 32 and 33 places the frame's left side at picture column 67.
        assertEquals(Color.BLUE, tall.getPixel(33, 50));
    }

    @Test
    public void dragsMoveTheFrameAndAFreeCornerResizesIt() {
        View view = crop.findViewById(R.id.cropImageView);
        float centreX = view.getWidth() / 2f;
        float centreY = view.getHeight() / 2f;
        crop.findViewById(R.id.lll_1_1).performClick();
        // Dragging a full view width to the left is expected to stop the square at the picture's
        // left edge, so its last column is red.
        drag(view, centreX, centreY, -view.getWidth(), 0);
        assertEquals(Color.RED, tapThenDone().getPixel(99, 50));

        crop.findViewById(R.id.lll_free).performClick();
        // scale maps picture pixels to view pixels for a picture fitted and centred in the view,
        // so the centre plus (100, 50) times scale is its bottom-right corner. Dragging that
        // corner back by (50, 25) picture pixels leaves 150x75.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        drag(view, centreX + 100 * scale, centreY + 50 * scale, -50 * scale, -25 * scale);
        Bitmap out = tapThenDone();
        assertEquals(150, out.getWidth());
        assertEquals(75, out.getHeight());
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        // One move carries the whole offset, then up ends the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void closeGoesBack() {
        crop.findViewById(R.id.buttonclose).performClick();
        assertTrue(crop.isFinishing());
    }
}
