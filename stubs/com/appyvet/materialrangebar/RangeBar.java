// Small replacement for the range bar library: a plain two-thumb slider with whole ticks, holding
// only what the app calls.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    /**
     * Told of the pins after every setter and every drag step. Indices count from tickStart with a
     * tick interval of 1; the values are the ticks as text.
     */
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private float tickStart = 0, tickEnd = 5;
    private int leftIndex = 0, rightIndex = 5;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;
    private IRangeBarFormatter formatter;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.rgb(0, 121, 107));
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(14 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener l) {
        listener = l;
    }

    public void setFormatter(IRangeBarFormatter f) {
        formatter = f;
        invalidate();
    }

    /** Sets the first tick; the pins then span the whole range. */
    public void setTickStart(float v) {
        tickStart = v;
        leftIndex = 0;
        rightIndex = lastIndex();
        changed();
    }

    /** Sets the last tick; the pins then span the whole range. */
    public void setTickEnd(float v) {
        tickEnd = v;
        leftIndex = 0;
        rightIndex = lastIndex();
        changed();
    }

    /** Moves both pins to the ticks nearest the given values, kept in range and in order. */
    public void setRangePinsByValue(float left, float right) {
        leftIndex = clamp(Math.round(left - tickStart));
        rightIndex = clamp(Math.round(right - tickStart));
        if (leftIndex > rightIndex) {
            int t = leftIndex;
            leftIndex = rightIndex;
            rightIndex = t;
        }
        changed();
    }

    // One tick when end is below start or less than a whole step above it.
    private int lastIndex() {
        return tickEnd > tickStart ? (int) (tickEnd - tickStart) : 0;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(lastIndex(), index));
    }

    private String valueOf(int index) {
        float v = tickStart + index;
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }

    private void changed() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueOf(leftIndex),
                    valueOf(rightIndex));
        }
        invalidate();
    }

    private float trackLeft() {
        return getPaddingLeft() + 24 * density;
    }

    private float trackRight() {
        return Math.max(trackLeft(), getWidth() - getPaddingRight() - 24 * density);
    }

    private float xOf(int index) {
        int last = lastIndex();
        if (last == 0) {
            return trackLeft();
        }
        return trackLeft() + (trackRight() - trackLeft()) * index / last;
    }

    private int indexAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return 0;
        }
        return clamp(Math.round((x - trackLeft()) / width * lastIndex()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (200 * density), widthMeasureSpec);
        int height = resolveSize((int) (72 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 2 / 3f;
        float radius = 8 * density;
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        drawPin(canvas, leftIndex, y, radius);
        drawPin(canvas, rightIndex, y, radius);
    }

    private void drawPin(Canvas canvas, int index, float y, float radius) {
        float x = xOf(index);
        canvas.drawCircle(x, y, radius, thumbPaint);
        String label = formatter != null ? formatter.format(valueOf(index)) : valueOf(index);
        if (label != null) {
            canvas.drawText(label, x, y - radius - 6 * density, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit on one tick, the side of the touch decides.
                float toLeft = Math.abs(x - xOf(leftIndex)), toRight = Math.abs(x - xOf(rightIndex));
                draggingLeft = toLeft < toRight || (toLeft == toRight && x < xOf(leftIndex));
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int index = indexAt(x);
                if (draggingLeft) {
                    leftIndex = Math.min(index, rightIndex);
                } else {
                    rightIndex = Math.max(index, leftIndex);
                }
                changed();
                return true;
            default:
                return true;
        }
    }
}
