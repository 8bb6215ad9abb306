/*
 * Makes a checked text view flip its own checked state on each click and tell one listener
 * whenever the checked state is set. Each constructor installs a private click listener, and that
 * listener calls toggle, which goes through the overridden setChecked.
 */
package com.mivonia.view.scanform;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * A checked text view that toggles on click and reports check changes.
 */
public class CheckableTextView extends AppCompatCheckedTextView {

    private OnCheckedChangeListener listener;

    public CheckableTextView(Context context) {
        super(context);
        // This runs after the superclass constructor and field initializers, so clickListener is
        // already assigned here.
        setupClickListener();
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    private void setupClickListener() {
        // This goes through super so the internal listener is installed directly. A later
        // setOnClickListener call on this view replaces it and stops the toggling.
        super.setOnClickListener(clickListener);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (listener != null) {
            // This reports isChecked() rather than the argument. It fires on every call, even when
            // the state did not change, and does nothing while no listener is set.
            listener.onCheckedChanged(this, isChecked());
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckedTextView view, boolean isChecked);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggle();
        }
    };
}
