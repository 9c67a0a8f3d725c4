/*
 * Draws a bitmap and lets the user annotate it with freehand strokes, measured lines, two-ray
 * angles, ovals and tapped-in text. Positions pass through three layers: a fit-to-view scale and
 * centring offset from initCentre, the user's scale and translation, and a rotation about the
 * image centre. onDraw applies these in that order and toImage undoes them for touches. Touch
 * events run startMark, moveMark and endMark, which build Mark objects in image coordinates and
 * label them through DrawUtil. An angle takes two drags; the half-done state lives in DrawUtil's
 * static fields and is mirrored to SPUtils under "angleFlage".
 */
package com.example.administrator.feituapp.graffiti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示图片并在上面标注：手绘、长度、角度、椭圆、文字。
 * 图片适应视图居中显示(缩放1)，标注按图片坐标保存，随缩放、平移、旋转一起变化。
 */
public class GraffitiView extends View {

    /**
     * Called with the user scale each time setScale runs.
     */
    public interface ScalListion {
        void scalData(float scal);
    }

    public enum Shape {
        HAND_WRITE, LINE, ANGLE, OVAL
    }

    public enum Pen {
        HAND, TEXT
    }

    //为false时不显示标注
    public boolean showFlage = true;

    private final GraffitiListener mGraffitiListener;
    private ScalListion mScalListion;
    private Bitmap mBitmap;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    //画布按图片缩放，文字用线性字形才不走样
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    //适应视图的缩放和居中平移
    private float mCentreScale = 1f;
    /**
     * Offset that centres the fitted bitmap; recomputed by initCentre.
     */
    private float mCentreTransX;
    private float mCentreTransY;
    //用户的缩放和平移
    private float mScale;
    private float mTransX;
    private float mTransY;
    /**
     * Kept in 0..359 by rotate.
     */
    private int mRotateDegree;
    private boolean mIsDrawableOutside = true;
    /**
     * Set once, so onReady fires only on the first size change.
     */
    private boolean mReady;

    private Shape mShape = Shape.HAND_WRITE;
    private Pen mPen = Pen.HAND;
    private int mColor = Color.RED;
    /**
     * Zero or less makes text marks size themselves from the pixel unit.
     */
    private float mTextSize;

    private final List<Mark> mMarks = new ArrayList<>();
    //正在拖动的标注
    private Mark mCurrent;
    /**
     * Pixel spacing read from SPUtils when each mark starts and used for all of that mark's
     * labels.
     */
    private String mPixel;
    private float mDownX;
    private float mDownY;
    /**
     * Screen distance below which a down-up pair counts as a tap.
     */
    private final int mTouchSlop;

    /**
     * @param scale 初始缩放倍数
     */
    public GraffitiView(Context context, Bitmap bitmap, float scale, GraffitiListener listener) {
        super(context);
        mGraffitiListener = listener;
        // This is the user scale, which is multiplied by the fit scale when drawing.
        mScale = scale;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // Until the view has a size, initCentre returns early, and onSizeChanged completes the fit
        // later.
        setImage(bitmap);
    }

    public void setScalListion(ScalListion scalListion) {
        mScalListion = scalListion;
    }

    /**
     * 换图片；尺寸不同时重新适应视图，缩放、平移、旋转和标注保留
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap == null) {
            if (mGraffitiListener != null) {
                mGraffitiListener.onError(-1, "bitmap is null");
            }
            return;
        }
        boolean sizeChanged = mBitmap == null || mBitmap.getWidth() != bitmap.getWidth() || mBitmap.getHeight() != bitmap.getHeight();
        mBitmap = bitmap;
        if (sizeChanged) {
            initCentre();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size always needs a new fit, even when the listener has already been told the
        // view is ready.
        initCentre();
        if (!mReady && mGraffitiListener != null) {
            mReady = true;
            mGraffitiListener.onReady();
        }
    }

    //适应视图(按旋转后的宽高)，图片中心对准视图中心
    private void initCentre() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // At 90 or 270 degrees the image's width and height trade places, so they are swapped for
        // the fit.
        boolean turned = mRotateDegree % 180 != 0;
        float w = turned ? mBitmap.getHeight() : mBitmap.getWidth();
        float h = turned ? mBitmap.getWidth() : mBitmap.getHeight();
        // Example: a 2000x1000 bitmap in a 1000x1000 view gives min(0.5, 1) = 0.5, and the offsets
        // below come to (0, 250), which centres the 1000x500 result.
        mCentreScale = Math.min(getWidth() / w, getHeight() / h);
        // The unrotated size is used because the canvas rotates about the bitmap centre, and this
        // offset places that centre at the view centre.
        mCentreTransX = getWidth() / 2f - mCentreScale * mBitmap.getWidth() / 2f;
        mCentreTransY = getHeight() / 2f - mCentreScale * mBitmap.getHeight() / 2f;
        updatePixelUnit();
    }

    private void updatePixelUnit() {
        // Image pixels per screen dp: density divided by the total scale, so strokes and text keep
        // their on-screen size while zooming.
        DrawUtil.setGraffitiPixelUnit(getResources().getDisplayMetrics().density / getAllScale());
    }

    private float getAllScale() {
        return mCentreScale * mScale;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
        // Translation is left unchanged; only the pixel unit and the listener follow the new
        // scale.
        updatePixelUnit();
        if (mScalListion != null) {
            mScalListion.scalData(mScale);
        }
        invalidate();
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /**
     * Neither notifies the scale listener nor changes the pixel unit.
     */
    public void setTrans(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        invalidate();
    }

    /**
     * 屏幕坐标转为(旋转后)图片坐标
     */
    public float toX(float touchX) {
        // Inverse of onDraw's translate and scale without the rotation; toImage adds the rotation
        // back.
        return (touchX - mCentreTransX - mTransX) / getAllScale();
    }

    public float toY(float touchY) {
        return (touchY - mCentreTransY - mTransY) / getAllScale();
    }

    /**
     * 使图片坐标graffitiX落在屏幕坐标touchX的平移
     */
    public float toTransX(float touchX, float graffitiX) {
        // Example: with total scale 2, centre offset 100 and graffitiX 50, touchX 300 gives a
        // translation of 100.
        return touchX - mCentreTransX - graffitiX * getAllScale();
    }

    public float toTransY(float touchY, float graffitiY) {
        return touchY - mCentreTransY - graffitiY * getAllScale();
    }

    /**
     * 居中：缩放1，无平移
     */
    public void centrePic() {
        mTransX = 0;
        mTransY = 0;
        // setScale also refreshes the pixel unit and notifies the scale listener.
        setScale(1f);
    }

    /**
     * 旋转到degree度(绕图片中心)
     */
    public void rotate(int degree) {
        // Normalises negative angles too: -90 becomes 270.
        mRotateDegree = (degree % 360 + 360) % 360;
        // Refits, because a quarter turn swaps the effective width and height.
        initCentre();
        invalidate();
    }

    public int getRotateDegree() {
        return mRotateDegree;
    }

    /**
     * false时标注限制在图片内
     */
    public void setIsDrawableOutside(boolean isDrawableOutside) {
        mIsDrawableOutside = isDrawableOutside;
    }

    public Shape getShape() {
        return mShape;
    }

    public void setShape(Shape shape) {
        mShape = shape;
    }

    public void setPen(Pen pen) {
        mPen = pen;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void clear() {
        mMarks.clear();
        mCurrent = null;
        // Also resets the shared angle state, so the next angle starts with a new mark.
        resetAngle();
        marksChanged();
    }

    public void undo() {
        if (mMarks.isEmpty()) {
            return;
        }
        Mark last = mMarks.remove(mMarks.size() - 1);
        // Removing a one-ray angle leaves no half-drawn angle, so the shared state is reset; a
        // finished angle is removed with both rays at once.
        if (last.shape == Shape.ANGLE && last.rays == 1) {
            resetAngle();
        }
        // Drops any mark in progress, which may be the one just removed.
        mCurrent = null;
        marksChanged();
    }

    //没有只画了一条边的角度
    private void resetAngle() {
        DrawUtil.NUMBERLINE = 0;
        DrawUtil.showAngle = true;
        SPUtils.put("angleFlage", true);
    }

    //标注变化后重画，并把各标注的数值作为内容描述(无障碍朗读)
    private void marksChanged() {
        // Labels are joined with commas, for example "12.00mm, 45.0°".
        StringBuilder labels = new StringBuilder();
        for (Mark mark : mMarks) {
            if (mark.label != null) {
                labels.append(labels.length() > 0 ? ", " : "").append(mark.label);
            }
        }
        setContentDescription(labels.toString());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // The order matters: translate, scale, then rotate about the bitmap centre, so marks
        // stored in image coordinates follow all three.
        canvas.save();
        canvas.translate(mCentreTransX + mTransX, mCentreTransY + mTransY);
        canvas.scale(getAllScale(), getAllScale());
        canvas.rotate(mRotateDegree, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (showFlage) {
            for (Mark mark : mMarks) {
                // Each mark gets the pixel unit so its stroke width and text size stay fixed on
                // screen.
                mark.draw(canvas, mPaint, DrawUtil.getGraffitiPixelUnit());
            }
        }
        canvas.restore();
    }

    //屏幕坐标转为未旋转的图片坐标
    private float[] toImage(float touchX, float touchY) {
        float[] point = {toX(touchX), toY(touchY)};
        Matrix matrix = new Matrix();
        // A rotation by the negative angle about the same centre undoes the canvas rotation.
        matrix.setRotate(-mRotateDegree, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
        matrix.mapPoints(point);
        // With drawing outside turned off, points are clamped to the bitmap bounds.
        if (!mIsDrawableOutside) {
            point[0] = Math.max(0, Math.min(mBitmap.getWidth(), point[0]));
            point[1] = Math.max(0, Math.min(mBitmap.getHeight(), point[1]));
        }
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // The point is converted once per event and used by whichever action follows.
        float[] point = toImage(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Any touch shows hidden marks again.
                showFlage = true;
                // The text pen starts nothing here; text is placed on the up event.
                if (mPen == Pen.HAND) {
                    startMark(point);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    moveMark(point);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap is measured in screen pixels from down to up, so zoom does not change the
                // threshold.
                boolean tap = Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop;
                if (mPen == Pen.TEXT) {
                    // A cancel never opens the text dialog.
                    if (tap && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        inputText(point);
                    }
                } else if (mCurrent != null) {
                    // The final point is applied before the mark is ended.
                    moveMark(point);
                    endMark(tap);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void startMark(float[] point) {
        // Read again for each mark, so a spacing changed elsewhere takes effect.
        mPixel = (String) SPUtils.get("Pixel", "");
        Mark last = mMarks.isEmpty() ? null : mMarks.get(mMarks.size() - 1);
        // A second ray is drawn only when the shared state says one ray exists and the newest mark
        // really is a one-ray angle.
        if (mShape == Shape.ANGLE && DrawUtil.NUMBERLINE == 1 && !DrawUtil.showAngle
                && last != null && last.shape == Shape.ANGLE && last.rays == 1) {
            //角度的第二条边，从同一顶点出发
            mCurrent = last;
            // With two rays, moveMark writes slots 4 and 5 and the vertex and first ray stay.
            mCurrent.rays = 2;
        } else {
            mCurrent = new Mark(mShape, mColor);
            mCurrent.points[0] = point[0];
            mCurrent.points[1] = point[1];
            mCurrent.path.moveTo(point[0], point[1]);
            // Added at once so the mark is drawn while it is being dragged.
            mMarks.add(mCurrent);
        }
        // The end starts equal to the start, so a new line first reads 0.00px.
        moveMark(point);
    }

    private void moveMark(float[] point) {
        Mark mark = mCurrent;
        // Slots 2-3 hold the end point or the end of the first ray; slots 4-5 hold the end of the
        // second ray.
        int i = mark.rays == 2 ? 4 : 2;
        mark.points[i] = point[0];
        mark.points[i + 1] = point[1];
        float[] p = mark.points;
        switch (mark.shape) {
            case HAND_WRITE:
                mark.path.lineTo(point[0], point[1]);
                break;
            case LINE:
                mark.label = DrawUtil.lengthText(p[0], p[1], p[2], p[3], mPixel);
                break;
            case OVAL:
                // These are signed extents; ovalAreaText takes their absolute values.
                mark.label = DrawUtil.ovalAreaText(p[2] - p[0], p[3] - p[1], mPixel);
                break;
            case ANGLE:
                // There is no label until both rays exist.
                mark.label = mark.rays == 2 ? DrawUtil.angleText(DrawUtil.angle(p[0], p[1], p[2], p[3], p[4], p[5], mPixel)) : null;
                break;
        }
    }

    //拖动结束；只点了一下的不算
    private void endMark(boolean tap) {
        Mark mark = mCurrent;
        mCurrent = null;
        // A tap while adding the second ray takes the angle back to one ray instead of removing
        // it; any other tap drops the mark.
        if (tap) {
            if (mark.rays == 2) {
                mark.rays = 1;
                mark.label = null;
            } else {
                mMarks.remove(mark);
            }
        } else if (mark.shape == Shape.ANGLE) {
            boolean complete = mark.rays == 2;
            DrawUtil.NUMBERLINE = mark.rays;
            DrawUtil.showAngle = complete;
            SPUtils.put("angleFlage", complete);
        }
        marksChanged();
    }

    //点击处输入文字
    private void inputText(float[] point) {
        final float x = point[0];
        final float y = point[1];
        final EditText editText = new EditText(getContext());
        if (mGraffitiListener != null) {
            // Tells the listener that the dialog is opening.
            mGraffitiListener.onEditText(true, null);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.graffiti_input_text)
                .setView(editText)
                .setNegativeButton(R.string.graffiti_cancel, null)
                .setPositiveButton(R.string.graffiti_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank input adds no mark, but the listener is still told that input has
                        // ended.
                        String text = editText.getText().toString().trim();
                        if (text.length() > 0) {
                            Mark mark = new Mark(null, mColor);
                            mark.points[0] = x;
                            mark.points[1] = y;
                            mark.label = text;
                            // The default is 20 dp in image pixels at the current zoom, and it
                            // stays fixed after that.
                            mark.textSize = mTextSize > 0 ? mTextSize : DrawUtil.getGraffitiPixelUnit() * 20;
                            mMarks.add(mark);
                            showFlage = true;
                            marksChanged();
                        }
                        if (mGraffitiListener != null) {
                            mGraffitiListener.onEditText(false, text);
                        }
                    }
                })
                .show();
    }

    /**
     * 一个标注，坐标为图片坐标：shape为null时是文字
     */
    private static class Mark {
        /**
         * Null for text marks.
         */
        final Shape shape;
        final int color;
        //LINE、OVAL：起点、终点；ANGLE：顶点、第一条边终点、第二条边终点
        final float[] points = new float[6];
        /**
         * Filled only for freehand marks.
         */
        final Path path = new Path();
        /**
         * Angle marks use 1 or 2; other shapes stay at 1.
         */
        int rays = 1;
        //测量值或文字
        String label;
        float textSize;

        Mark(Shape shape, int color) {
            this.shape = shape;
            this.color = color;
        }

        void draw(Canvas canvas, Paint paint, float unit) {
            float[] p = points;
            paint.setColor(color);
            // Shadow, stroke and default text size all scale with unit, so they stay constant on
            // screen.
            paint.setShadowLayer(unit, 0, 0, Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * unit);
            paint.setTextSize(textSize > 0 ? textSize : 14 * unit);
            if (shape == Shape.HAND_WRITE) {
                canvas.drawPath(path, paint);
            } else if (shape == Shape.LINE) {
                canvas.drawLine(p[0], p[1], p[2], p[3], paint);
            } else if (shape == Shape.OVAL) {
                // The corners are sorted so a box dragged in any direction still draws.
                canvas.drawOval(new RectF(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3])), paint);
            } else if (shape == Shape.ANGLE) {
                canvas.drawLine(p[0], p[1], p[2], p[3], paint);
                if (rays == 2) {
                    canvas.drawLine(p[0], p[1], p[4], p[5], paint);
                }
            }
            if (label != null) {
                paint.setStyle(Paint.Style.FILL);
                //文字在点击处，角度在顶点，其余在终点
                int i = shape == null || shape == Shape.ANGLE ? 0 : 2;
                // The label is offset 4 dp right and up from its anchor point.
                canvas.drawText(label, p[i] + 4 * unit, p[i + 1] - 4 * unit, paint);
            }
        }
    }
}
