/*
 * Splits its height into 27 equal rows, one per letter, draws them and turns touches into letter
 * picks. onTouchEvent maps the finger's y to a row and keeps it in touched, so onDraw colours it.
 * A row is reported only when it changes. Lifting or cancelling clears it and hides the letter
 * view.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letters A to Z and # down the side of a list. Touching a letter reports it to the listener and shows
 * it in the given TextView while the finger is down.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SideBarListener listener;
    private TextView letterView;
    /**
     * -1 while no finger is down; otherwise the highlighted row.
     */
    private int touched = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setOnTouchingLetterChangedListener(SideBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = (float) getHeight() / LETTERS.length;
        paint.setTextSize(rowHeight * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? Color.BLUE : Color.DKGRAY);
            // The baseline sits at 0.8 of the row, so the text rests in its lower part.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With height 540 each row is 20 tall, and y = 205 gives 205 / 540 * 27 = 10.25, which is
        // row 10, K. Rows past the end fail the bounds test and are dropped.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            if (letterView != null) {
                letterView.setVisibility(View.INVISIBLE);
            }
        } else if (index != touched && index >= 0 && index < LETTERS.length) {
            touched = index;
            if (letterView != null) {
                letterView.setText(LETTERS[index]);
                letterView.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture, its moves and its lift, coming to this
        // view.
        return true;
    }

    public interface SideBarListener {
        void onTouchingLetterChanged(String letter);
    }
}
