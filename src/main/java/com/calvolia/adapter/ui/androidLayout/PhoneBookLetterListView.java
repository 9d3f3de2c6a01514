package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z bar beside the phone book list: the letters stand one under the other, and touching or
 * sliding over one reports it to the listener.
 */
public class PhoneBookLetterListView extends View {

    public interface LetterSelectListener {
        void onLetterSelected(String letter);
    }

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterSelectListener listener;
    /** The letter last reported during the current touch, or -1. */
    private int touched = -1;

    public PhoneBookLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Colour of the letters, as "#RRGGBB"; an unreadable value keeps the current one. */
    public void setLetterColor(String color) {
        try {
            paint.setColor(Color.parseColor(color));
            invalidate();
        } catch (RuntimeException e) {
            // not a colour
        }
    }

    public void setOnLetterSelectedListener(LetterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length();
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f,
                    cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            return true;
        }
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        index = Math.max(0, Math.min(LETTERS.length() - 1, index));
        // A slide reports each letter once, when the finger reaches it.
        if (index != touched) {
            touched = index;
            if (listener != null) {
                listener.onLetterSelected(LETTERS.substring(index, index + 1));
            }
        }
        return true;
    }
}
