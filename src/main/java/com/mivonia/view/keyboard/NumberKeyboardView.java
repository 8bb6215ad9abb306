/*
 * Builds a four-by-three grid of text keys, row by row from KEYS, and turns each tap into either
 * an insert of the key's label or a delete call on the listener. No text field is touched here;
 * the listener decides what a key does.
 */
package com.mivonia.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.view.R;

/**
 * 数字键盘: 1-9, "." , 0 和删除键
 */
public class NumberKeyboardView extends LinearLayout {
    /**
     * Serves both as the delete key's label and as the value the click handler compares against.
     */
    public static final String KEY_DELETE = "⌫";
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", KEY_DELETE}};

    public interface OnKeyboardListener {
        void onInsertKeyEvent(String text);

        void onDeleteKeyEvent();
    }

    private OnKeyboardListener listener;

    public NumberKeyboardView(Context context) {
        this(context, null);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.base_keyboard_background);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (final String key : row) {
                TextView button = new TextView(context);
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                button.setBackgroundResource(R.color.base_keyboard_key);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so it may be set after construction;
                        // taps before that do nothing.
                        if (listener == null) return;
                        if (KEY_DELETE.equals(key)) {
                            listener.onDeleteKeyEvent();
                        } else {
                            listener.onInsertKeyEvent(key);
                        }
                    }
                });
                // Zero width with weight 1 splits each row into three equal keys.
                LayoutParams lp = new LayoutParams(0, height, 1);
                // A margin on every side leaves a double gap between neighbours, where this view's
                // own background shows through as dividing lines.
                lp.setMargins(gap, gap, gap, gap);
                line.addView(button, lp);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }
}
