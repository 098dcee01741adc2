package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the SimpleCropView library's CropImageView, which is not served here. It shows the
 * picture fitted into its bounds with the crop frame drawn over it. The frame is kept in picture
 * coordinates: a fixed ratio gives the largest frame of that ratio centred in the picture, FREE
 * starts as the whole picture. A drag moves the frame within the picture; in FREE a drag on a
 * corner resizes it. getCroppedBitmap returns the picture's pixels under the frame.
 */
public class CropImageView extends View {
    public enum CropMode { FREE, FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9 }

    public enum RotateDegrees { ROTATE_90D, ROTATE_M90D }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final RectF frame = new RectF();
    private final float handle;
    private Bitmap picture;
    /** The current mode; null while a custom ratio is used. */
    private CropMode mode = CropMode.FREE;
    private int customWidth;
    private int customHeight;
    private float scale;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;
    /** The corner being dragged (0 top left, 1 top right, 2 bottom left, 3 bottom right), or -1. */
    private int corner = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = 24 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        picture = bitmap;
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        resetFrame();
    }

    public void setCustomRatio(int width, int height) {
        mode = null;
        customWidth = width;
        customHeight = height;
        resetFrame();
    }

    /** Turns the picture by 90 degrees (ROTATE_90D clockwise) and sets the frame again. */
    public void rotateImage(RotateDegrees degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees == RotateDegrees.ROTATE_90D ? 90 : -90);
        picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        resetFrame();
    }

    /** The pixels of the (rotated) picture under the frame, at the picture's resolution. */
    public Bitmap getCroppedBitmap() {
        int width = Math.max(1, Math.round(frame.width()));
        int height = Math.max(1, Math.round(frame.height()));
        int x = Math.min(Math.round(frame.left), picture.getWidth() - width);
        int y = Math.min(Math.round(frame.top), picture.getHeight() - height);
        return Bitmap.createBitmap(picture, x, y, width, height);
    }

    /** Width over height of the current mode; 0 for FREE. */
    private float ratio() {
        if (mode == null) {
            return (float) customWidth / customHeight;
        }
        switch (mode) {
            case FIT_IMAGE:
                return (float) picture.getWidth() / picture.getHeight();
            case SQUARE:
                return 1f;
            case RATIO_3_4:
                return 3f / 4f;
            case RATIO_4_3:
                return 4f / 3f;
            case RATIO_9_16:
                return 9f / 16f;
            case RATIO_16_9:
                return 16f / 9f;
            default:
                return 0f;
        }
    }

    /** The whole picture for FREE, else the largest frame of the ratio centred in the picture. */
    private void resetFrame() {
        float width = picture.getWidth();
        float height = picture.getHeight();
        float ratio = ratio();
        float frameWidth = width;
        float frameHeight = height;
        if (ratio > 0 && width / height > ratio) {
            frameWidth = height * ratio;
        } else if (ratio > 0) {
            frameHeight = width / ratio;
        }
        frame.set((width - frameWidth) / 2, (height - frameHeight) / 2,
                (width + frameWidth) / 2, (height + frameHeight) / 2);
        invalidate();
    }

    /** Fits the picture into the view: sets the scale and the offsets of picture to view. */
    private void fit() {
        scale = Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
        offsetX = (getWidth() - picture.getWidth() * scale) / 2;
        offsetY = (getHeight() - picture.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        fit();
        RectF image = new RectF(offsetX, offsetY, offsetX + picture.getWidth() * scale,
                offsetY + picture.getHeight() * scale);
        canvas.drawBitmap(picture, null, image, null);
        RectF shown = new RectF(offsetX + frame.left * scale, offsetY + frame.top * scale,
                offsetX + frame.right * scale, offsetY + frame.bottom * scale);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        outside.addRect(shown, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fit();
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = mode == CropMode.FREE ? cornerAt(x, y, handle / scale) : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    resize(x, y);
                } else {
                    float dx = Math.max(-frame.left, Math.min(x - lastX, picture.getWidth() - frame.right));
                    float dy = Math.max(-frame.top, Math.min(y - lastY, picture.getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                }
                invalidate();
                break;
            default:
                corner = -1;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private int cornerAt(float x, float y, float reach) {
        for (int i = 0; i < 4; i++) {
            float cornerX = i % 2 == 0 ? frame.left : frame.right;
            float cornerY = i < 2 ? frame.top : frame.bottom;
            if (Math.abs(x - cornerX) <= reach && Math.abs(y - cornerY) <= reach) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the dragged corner to the point, kept inside the picture and at least a pixel from the other side. */
    private void resize(float x, float y) {
        x = Math.max(0, Math.min(x, picture.getWidth()));
        y = Math.max(0, Math.min(y, picture.getHeight()));
        if (corner % 2 == 0) {
            frame.left = Math.min(x, frame.right - 1);
        } else {
            frame.right = Math.max(x, frame.left + 1);
        }
        if (corner < 2) {
            frame.top = Math.min(y, frame.bottom - 1);
        } else {
            frame.bottom = Math.max(y, frame.top + 1);
        }
    }
}
