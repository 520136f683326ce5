package cn.zaldarix.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with a label at each of its positions and two thumbs, low and high, that the user drags. A thumb
 * that is let go settles on the nearest position; the low thumb stays at or below the high one.
 */
public class SeekBarPressure extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] labels = {"", ""};
    private double low;
    private double high = 1;
    /** The thumb being dragged: 0 none, 1 low, 2 high. */
    private int dragging;
    private SeekBarListener listener;

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The labels of the positions; the thumbs go to the first and the last. */
    public void setMoney(String[] labels) {
        this.labels = labels;
        low = 0;
        high = labels.length - 1;
        invalidate();
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setProgressLowInt(int position) {
        low = Math.max(0, Math.min(position, high));
        report();
    }

    public void setProgressHighInt(int position) {
        high = Math.min(labels.length - 1, Math.max(position, low));
        report();
    }

    private float radius() {
        return getHeight() / 6f;
    }

    private float xOf(double position) {
        float left = radius() * 2;
        return (float) (left + position * (getWidth() - 2 * left) / (labels.length - 1));
    }

    private double positionOf(float x) {
        float left = radius() * 2;
        double position = (x - left) * (labels.length - 1) / (getWidth() - 2 * left);
        return Math.max(0, Math.min(labels.length - 1, position));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineY = getHeight() * 2 / 3f;
        paint.setStrokeWidth(radius() / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(0), lineY, xOf(labels.length - 1), lineY, paint);
        paint.setColor(Color.rgb(0x2E, 0x9E, 0x5B));
        canvas.drawLine(xOf(low), lineY, xOf(high), lineY, paint);
        paint.setTextSize(getHeight() / 4f);
        for (int i = 0; i < labels.length; i++) {
            paint.setColor(i >= Math.round(low) && i <= Math.round(high) ? Color.rgb(0x2E, 0x9E, 0x5B) : Color.GRAY);
            canvas.drawText(labels[i], xOf(i), getHeight() / 3f, paint);
        }
        paint.setColor(Color.rgb(0x2E, 0x9E, 0x5B));
        canvas.drawCircle(xOf(low), lineY, radius(), paint);
        canvas.drawCircle(xOf(high), lineY, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double position = positionOf(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; where both stand together, the one the finger is past.
                double toLow = Math.abs(position - low);
                double toHigh = Math.abs(position - high);
                dragging = toLow < toHigh || (toLow == toHigh && position < low) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(position);
                report();
                return true;
            case MotionEvent.ACTION_UP:
                move(position);
                if (dragging == 1) {
                    low = Math.round(low);
                } else if (dragging == 2) {
                    high = Math.round(high);
                }
                dragging = 0;
                report();
                return true;
            default:
                dragging = 0;
                return super.onTouchEvent(event);
        }
    }

    private void move(double position) {
        if (dragging == 1) {
            low = Math.min(position, high);
        } else if (dragging == 2) {
            high = Math.max(position, low);
        }
    }

    private void report() {
        invalidate();
        if (listener != null) {
            int lowIndex = (int) Math.round(low);
            int highIndex = (int) Math.round(high);
            listener.onProgressChanged(this, low, high, lowIndex, highIndex,
                    low * 100 / (labels.length - 1), high * 100 / (labels.length - 1));
        }
    }

    public interface SeekBarListener {
        /** low and high as positions, their nearest whole positions, and both as a percentage of the bar. */
        void onProgressChanged(SeekBarPressure seekBar, double low, double high, int lowIndex, int highIndex,
                               double lowPercent, double highPercent);
    }
}
