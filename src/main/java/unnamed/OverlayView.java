package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * An overlay of the editor: it fills its parent and draws one picture through a matrix, first
 * fitted and centred. In edit mode it draws a frame around the picture with three handles: delete
 * at the top-left corner, the second action at the top-right and scale/rotate at the
 * bottom-right. A touch on neither the picture nor a handle is not taken, so the view beneath
 * gets it.
 */
public class OverlayView extends View {
    /** Receives the overlay's actions. */
    public interface OperationListener {
        /** The delete handle was touched. */
        void onDeleteClick();

        /** The picture was touched. */
        void onSelect(OverlayView overlay);

        /** The second-action handle was touched. */
        void onSecondAction(OverlayView overlay);
    }

    private static final int NONE = 0, MOVE = 1, SCALE_ROTATE = 2;
    public static final int DELETE_COLOR = 0xFFE53935, ACTION_COLOR = 0xFF1E88E5, SCALE_COLOR = 0xFF43A047;

    private final boolean isPicture;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean fitted;
    private boolean inEdit;
    private OperationListener listener;
    private int mode = NONE;
    private float lastX, lastY;

    /** isPicture is true for pictures and stickers, false for text, which is never enlarged. */
    public OverlayView(Context context, boolean isPicture) {
        super(context);
        this.isPicture = isPicture;
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitted = false;
        fit();
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Scales the picture to fit inside the view less a handle radius on each side, so the handles
     * stay reachable, and centres it. Runs once per picture, as soon as the view has a size.
     */
    private void fit() {
        if (fitted || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float room = 2 * handleRadius;
        float scale = Math.min((getWidth() - room) / bitmap.getWidth(), (getHeight() - room) / bitmap.getHeight());
        if (!isPicture) {
            scale = Math.min(scale, 1f);
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        fitted = true;
    }

    /** The picture's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    private float[] center() {
        float[] pts = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] p = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], framePaint);
        }
        drawHandle(canvas, p[0], p[1], DELETE_COLOR);
        drawHandle(canvas, p[2], p[3], ACTION_COLOR);
        drawHandle(canvas, p[4], p[5], SCALE_COLOR);
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius;
    }

    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                if (inEdit && onHandle(x, y, p[0], p[1])) {
                    mode = NONE;
                    listener.onDeleteClick();
                } else if (inEdit && onHandle(x, y, p[2], p[3])) {
                    mode = NONE;
                    listener.onSecondAction(this);
                } else if (inEdit && onHandle(x, y, p[4], p[5])) {
                    mode = SCALE_ROTATE;
                } else if (onPicture(x, y)) {
                    mode = MOVE;
                    listener.onSelect(this);
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    scaleAndRotate(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Scales by the change in the finger's distance from the picture's centre and rotates by the
     * change in its angle around the centre, both about the centre.
     */
    private void scaleAndRotate(float x, float y) {
        float[] c = center();
        double before = Math.hypot(lastX - c[0], lastY - c[1]);
        double after = Math.hypot(x - c[0], y - c[1]);
        if (before > 0 && after > 0) {
            float scale = (float) (after / before);
            matrix.postScale(scale, scale, c[0], c[1]);
        }
        double angle = Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]);
        matrix.postRotate((float) Math.toDegrees(angle), c[0], c[1]);
    }
}
