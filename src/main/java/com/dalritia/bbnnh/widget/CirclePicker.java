/*
 * A circular dial view that draws a grey track ring and a dark arc sweeping clockwise from twelve
 * o'clock, with an optional draggable thumb at the arc's end. The constructor reads the styled
 * attributes, then builds the paints and the fade animator. onMeasure fixes viewSize and places
 * the start and end points through computeX and computeY. While the thumb is dragged, onTouchEvent
 * turns each move into an angle step, wraps endDegree by maxDegree, tells the
 * OnTimerChangeListener and redraws. A repeating fade runs on the thumb fill and stops while a
 * drag is in progress.
 */
package com.dalritia.bbnnh.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.gm.alarm.cutesound.R;

import alarm.ui.settings.menu.OnTimerChangeListener;

public class CirclePicker extends View {
    public int radius;
    public Paint trackPaint;
    /**
     * Angle of the thumb within one turn, in degrees clockwise from the top; it is also the sweep
     * of the progress arc.
     */
    public float endBtnAngle;
    public Paint progressPaint;
    public float endBtnY;
    public Paint thumbFillPaint;
    public Bitmap thumbBitmap;
    public Paint thumbRingPaint;
    public float endBtnX;
    public OnTimerChangeListener timerListener;
    /**
     * Wrap limit for endDegree; it defaults to 720, so the value can cover two turns while the
     * drawn arc shows only endDegree % 360.
     */
    public int maxDegree;
    public float startBtnY;
    public boolean scrollBtnEnabled;
    public boolean animateOnStart;
    /**
     * Larger side of the thumb bitmap; thumbSize takes this value only when the thumb is enabled,
     * and is 0 otherwise.
     */
    public int thumbDimension;
    public float startBtnX;
    public ValueAnimator imageAlphaAnimator;
    public float endDegree;
    public int centerY;
    public int centerX;
    /**
     * Measured width, set in onMeasure; the geometry and hit tests all use it, so touches are only
     * handled correctly after a measure pass.
     */
    public int viewSize;
    public int thumbSize;
    public boolean dragging;
    public int strokeWidth;

    public CirclePicker(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the parent is asked not to intercept, so a scrolling container cannot
        // take over a drag of the thumb.
        if (scrollBtnEnabled && getParent() != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Leaves room for the thumb, or for the stroke when there is no thumb: with viewSize 200,
        // no thumb and stroke 10 the radius is 95, and with a 40 px thumb it is 80.
        radius = (viewSize - thumbSize - (scrollBtnEnabled ? 0 : (int) trackPaint.getStrokeWidth())) / 2;

        //draw static track
        canvas.drawCircle(centerX, centerY, radius, trackPaint);

        final float progress = endBtnAngle;

        // Both gradient stops use the same colour, so the arc is drawn in solid #333333; the
        // shader is rebuilt from the current start and end points on every draw.
        Shader gradient = new LinearGradient(startBtnX, startBtnY, endBtnX, endBtnY, Color.parseColor("#333333"),
                Color.parseColor("#333333"), Shader.TileMode.CLAMP);

        progressPaint.setShader(gradient);

        // The sweep starts at -90 degrees, which is the top of the circle, and matches the way
        // computeX and computeY measure angles clockwise from the top.
        canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), -90, progress,
                false, progressPaint);

        if (scrollBtnEnabled) {
            //draw thumb ring
            canvas.drawCircle(endBtnX, endBtnY, 20, thumbRingPaint);

            canvas.drawCircle(endBtnX, endBtnY, thumbSize / 2, thumbFillPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        // An unspecified width takes the height size and an unspecified height takes the width
        // size, so a view left unconstrained on one axis comes out square.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = heightSize;
        }
        int height = (heightMode != MeasureSpec.UNSPECIFIED) ? heightSize : widthSize;
        viewSize = width;

        setMeasuredDimension(width, height);

        // circle might have changed, recalculate the start and end points
        refreshPositions();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollBtnEnabled) {
            return super.onTouchEvent(event);
        } else if (distance(event.getX(), event.getY(), centerX, centerY) > (viewSize / 2) + thumbSize) {
            return super.onTouchEvent(event);
        }

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only inside the thumb's hit square, but true is still returned so
                // the later events of the gesture reach this view.
                dragging = isTouchOnButton(x, y);
                if (dragging) {
                    cancelAnimation();
                    if (timerListener != null) {
                        timerListener.onTimerChanged(endDegree);
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    startAnimation(animateOnStart);
                    if (timerListener != null) {
                        timerListener.onTimerChangeEnd();
                    }
                    resetDragging();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // d1 is the cross product of the centre-to-thumb vector with the
                    // centre-to-touch vector, divided by the radius length. It is positive when
                    // the touch lies clockwise of the thumb on screen.
                    double d1 = ((centerY - endBtnY) * x + (endBtnX - centerX) *
                            y + (endBtnY * centerX - centerY * endBtnX))
                            / Math.sqrt((centerY - endBtnY) * (centerY - endBtnY)
                            + (endBtnX - centerX) * (endBtnX - centerX));

                    // d2 is the matching dot product. With the thumb at the top and the touch to
                    // the right, d1 > 0 and d2 = 0, so atan2 gives +90 degrees.
                    double d2 = ((endBtnX - centerX) * x + (-(centerY - endBtnY)) *
                            y + (-(endBtnX - centerX) * centerX - centerY * (-(centerY - endBtnY))))
                            / Math.sqrt((endBtnX - centerX) * (endBtnX - centerX)
                            + (-(centerY - endBtnY)) * (-(centerY - endBtnY)));

                    double moveDegree = Math.toDegrees(Math.atan2(d1, d2));
                    // floor rounds the step down, so 12.7 adds 12 and -3.2 adds -4.
                    endDegree += Math.floor(moveDegree);
                    // With a 360 limit, exactly 360 is kept rather than wrapped to 0 and is
                    // reported to the listener as 360. Otherwise, with a limit of 720, -5 becomes
                    // 715 and 730 becomes 10.
                    if (maxDegree == 360) {
                        if (endDegree != 360) {
                            endDegree = (endDegree < 0) ? maxDegree + endDegree
                                    : endDegree % maxDegree;
                        }
                    } else {
                        endDegree = (endDegree < 0) ? maxDegree + endDegree
                                : endDegree % maxDegree;
                    }
                    if (timerListener != null) {
                        timerListener.onTimerChanged(endDegree);
                    }
                    updateEndButton();
                    Log.d("Test", "mEndDegree==" + endDegree);

                    Log.d("Test", "d1==" + d1 +
                            "\nd2==" + d2 +
                            "\nmoveDegree==" + moveDegree + "\nmEndBtnAngle==" + endBtnAngle +
                            "\nmEndBtnCurX==" + endBtnX +
                            "\n/mEndBtnCurY==" + endBtnY);
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_OUTSIDE:
            default:
                return true;
        }
    }

    public void setInitialTime(float time) {
        // Same wrapping as a drag: with maxDegree 720, 800 becomes 80 and -20 becomes 700.
        endDegree = time < 0 ? maxDegree + time : time % maxDegree;

        Log.e("time", "mEndDegree" + endDegree);

        if (timerListener != null) {
            timerListener.onTimerInitialized(endDegree);
        }

        refreshPositions();

        invalidate();
    }

    public void setOnTimerChangeListener(OnTimerChangeListener listener) {
        // Only the first listener is stored and later calls are ignored; it must be non-null,
        // because it is sent the current endDegree at once.
        if (timerListener == null) {
            timerListener = listener;
            timerListener.onTimerInitialized(endDegree);
        }
    }

    public void setScrollBtn(boolean isScrollBtn) {
        // Only the flag changes here; thumbSize and the animator keep the values chosen from the
        // attributes at construction.
        scrollBtnEnabled = isScrollBtn;
        invalidate();
    }

    public final void updateStartButton(double slope) {
        startBtnX = computeX(0, slope);
        startBtnY = computeY(slope);
    }

    public void resetStartButton() {
        // cos 0 = 1 puts the start point at top centre: x is the width / 2 and y is the height / 2
        // minus (viewSize - thumbSize) / 2.
        updateStartButton(Math.cos(Math.toRadians(0)));
    }

    public final void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Circle_Picker, defStyle, 0);
        maxDegree = a.getInt(0, 720);
        endDegree = a.getFloat(2, 45);
        scrollBtnEnabled = a.getBoolean(6, false);
        animateOnStart = a.getBoolean(5, true);
        strokeWidth = a.getInt(4, 10);


        // Only values strictly above the limit are wrapped, so an initial value equal to maxDegree
        // is kept.
        if (endDegree > maxDegree) {
            endDegree %= maxDegree;
        }

        int imageResId = a.getResourceId(1, R.mipmap.ic_circle_thumb);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        thumbDimension = Math.max(thumbBitmap.getWidth(), thumbBitmap.getHeight());
        // A zero thumbSize when the thumb is disabled makes the radius, the hit square and the
        // point geometry ignore the bitmap.
        thumbSize = (scrollBtnEnabled ? thumbDimension : 0);

        a.recycle();
    }

    public final void initAnimator() {
        imageAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        imageAlphaAnimator.setDuration(1000);
        imageAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        imageAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value runs from 0 to 1 each second, so alpha falls from 100 to 0;
                // for example, 0.25 gives alpha 75.
                int alpha = 100 - ((int) (((float) valueAnimator.getAnimatedValue()) * 100));
                thumbFillPaint.setARGB(alpha, 51, 51, 51);
                invalidate();
            }
        });
        startAnimation(animateOnStart);
    }

    public void updateEndButton() {
        // cache the angle of the end button within one turn
        endBtnAngle = (endDegree % 360.0f);
        setEndPosition(Math.cos(Math.toRadians(endBtnAngle)));
    }

    public final void setEndPosition(double slope) {
        // The end point reuses the shared geometry, so a change in viewSize moves the thumb once
        // refreshPositions runs again.
        endBtnX = computeX(endBtnAngle, slope);
        endBtnY = computeY(slope);
    }

    public void cancelAnimation() {
        if (imageAlphaAnimator != null) {
            imageAlphaAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The fade repeats until cancelled, so it stops with the view.
        cancelAnimation();
    }

    public final void refreshPositions() {
        resetStartButton();
        updateEndButton();
    }

    public void startAnimation(boolean animate) {
        if (animate) {
            // The animator is null when the thumb was disabled at construction, so this call then
            // does nothing.
            if (imageAlphaAnimator != null) {
                imageAlphaAnimator.start();
            }
        }
    }

    /**
     * Check whether the touch event is in the button area
     *
     * @param x Coordinate of the event
     * @param y Coordinate of the event
     * @return true if the touch was on timer scroller, false otherwise
     */
    public final boolean isTouchOnButton(float x, float y) {
        // Because thumbSize is 0 when the thumb is disabled, the strict comparisons never pass
        // then; with a 40 px thumb, a touch must be under 20 px away on both axes.
        return Math.abs(endBtnX - x) < (thumbSize / 2)  // square hit area around the button
                && Math.abs(endBtnY - y) < (thumbSize / 2);
    }

    /**
     * Initialize the paints for the track, the progress arc and the thumb
     */
    public final void initPaints() {
        thumbFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbFillPaint.setAntiAlias(true);
        thumbFillPaint.setDither(false);
        thumbFillPaint.setARGB(51,51,51,51);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(false);
        trackPaint.setColor(Color.parseColor("#999999"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        // The track and progress strokes share strokeWidth, which comes from the attributes, so
        // readAttributes must run before this method.
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(false);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        thumbRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbRingPaint.setAntiAlias(true);
        thumbRingPaint.setDither(false);
        thumbRingPaint.setARGB(51,51,51,51);

        // The fade animator exists only when the thumb was enabled by the attributes.
        if (scrollBtnEnabled) {
            initAnimator();
        }
    }

    public final void resetDragging() {
        dragging = false;
    }

    /**
     * Calculate the y-coordinate of a point using the slope
     *
     * @param slope the slope of the line joining the point to origin (Here, center of the view)
     * @return The y-coordinate
     */
    public final float computeY(double slope) {
        // The slope passed in is the cosine of the angle from the top. At 0 degrees y is the top
        // of the path, at 90 degrees it is the centre, and at 180 degrees it is the bottom.
        return (float) (getMeasuredHeight() / 2 - (slope * (viewSize - thumbSize) / 2));
    }

    /**
     * Calculate the x-coordinate of the point using the quadrant and the slope
     *
     * @param angle the angle made by the point from the horizontal
     * @param slope the slope of the line joining the point to origin (Here, center of the view)
     * @return The x-coordinate
     */
    public final float computeX(double angle, double slope) {
        // sqrt(1 - cos²) is the size of the sine, and the angle picks the side: below 180 it goes
        // right of centre and otherwise left. At 270, x is the width / 2 minus (viewSize -
        // thumbSize) / 2.
        return (float) (angle < 180.0 ? getMeasuredWidth() / 2 + (Math.sqrt(1 - (slope * slope)) * (viewSize - thumbSize) / 2) :
                getMeasuredWidth() / 2 - (Math.sqrt(1 - (slope * slope)) * (viewSize - thumbSize) / 2));
    }

    public float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public CirclePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The order matters: the attributes supply strokeWidth and the thumb flag that initPaints
        // reads.
        readAttributes(attrs, defStyle);
        initPaints();
        resetDragging();
    }
}
