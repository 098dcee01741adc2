package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Draws a picture at its top-left corner and edits an ARGB copy of it by touch: mode 1 erases a
 * disc around the brush, mode 2 erases the connected pixels of the touched colour, mode 4 paints
 * the original back in the disc. Mode 5 (the mask layer) draws its picture half transparent. Mode 0,
 * mode 5 and a disabled view take no touches. Each stroke or auto erase is one step of undo and redo.
 */
public class EraserView extends View {
    private Bitmap edited;
    private boolean touchEnabled;
    private int mode;
    private int offset;
    private int radius = 28;
    private int threshold = 30;
    private boolean touching;
    private float brushX;
    private float brushY;
    private final ArrayDeque<Bitmap> undoSteps = new ArrayDeque<>();
    private final ArrayDeque<Bitmap> redoSteps = new ArrayDeque<>();
    private final Paint erasePaint = new Paint();
    private final Paint restorePaint = new Paint();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();

    public EraserView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(2);
        brushPaint.setColor(Color.RED);
        maskPaint.setAlpha(128);
    }

    /** Shows this picture and starts editing a copy of it, with an empty history. */
    public void setImageBitmap(Bitmap bitmap) {
        edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        restorePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        undoSteps.clear();
        redoSteps.clear();
        requestLayout();
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The brush sits this many pixels above the finger (below it when negative). */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /** Auto erase takes pixels whose red, green and blue each differ by at most this much. */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** Brings back the picture before the last step. */
    public void undo() {
        if (!undoSteps.isEmpty()) {
            redoSteps.push(edited);
            edited = undoSteps.pop();
            invalidate();
        }
    }

    /** Applies the last undone step again. */
    public void redo() {
        if (!redoSteps.isEmpty()) {
            undoSteps.push(edited);
            edited = redoSteps.pop();
            invalidate();
        }
    }

    public Bitmap getFinalBitmap() {
        return edited;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = edited == null ? 0 : edited.getWidth();
        int height = edited == null ? 0 : edited.getHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (edited == null) {
            return;
        }
        canvas.drawBitmap(edited, 0, 0, mode == 5 ? maskPaint : null);
        if (touching && (mode == 1 || mode == 4)) {
            canvas.drawCircle(brushX, brushY, radius, brushPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || edited == null || (mode != 1 && mode != 2 && mode != 4)) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == 2) {
                    autoErase((int) x, (int) y);
                    return true;
                }
                startStep();
                touching = true;
                brushX = x;
                brushY = y;
                paint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    paint(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Erases or restores along the brush's way from its last point to (x, y). */
    private void paint(float x, float y) {
        Paint paint = mode == 4 ? restorePaint : erasePaint;
        Canvas canvas = new Canvas(edited);
        if (x == brushX && y == brushY) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, radius, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 2);
            canvas.drawLine(brushX, brushY, x, y, paint);
        }
        brushX = x;
        brushY = y;
    }

    /** Clears the visible pixels 4-connected to (x, y) whose colour is within the threshold of its colour. */
    private void autoErase(int x, int y) {
        int width = edited.getWidth();
        int height = edited.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height || Color.alpha(edited.getPixel(x, y)) == 0) {
            return;
        }
        startStep();
        int[] pixels = new int[width * height];
        edited.getPixels(pixels, 0, width, 0, 0, width, height);
        int target = pixels[y * width + x];
        int[] queue = new int[width * height];
        int head = 0;
        int tail = 0;
        queue[tail++] = y * width + x;
        pixels[y * width + x] = 0;
        while (head < tail) {
            int p = queue[head++];
            int px = p % width;
            int[] next = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, p - width, p + width};
            for (int n : next) {
                if (n >= 0 && n < pixels.length && Color.alpha(pixels[n]) != 0 && near(pixels[n], target)) {
                    pixels[n] = 0;
                    queue[tail++] = n;
                }
            }
        }
        edited.setPixels(pixels, 0, width, 0, 0, width, height);
        invalidate();
    }

    private boolean near(int color, int target) {
        return Math.abs(Color.red(color) - Color.red(target)) <= threshold
                && Math.abs(Color.green(color) - Color.green(target)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(target)) <= threshold;
    }

    /** Keeps the picture as it is before a new step, and forgets the undone steps. */
    private void startStep() {
        undoSteps.push(edited.copy(Bitmap.Config.ARGB_8888, true));
        redoSteps.clear();
    }
}
