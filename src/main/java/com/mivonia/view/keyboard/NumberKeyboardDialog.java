/*
 * Shows a custom numeric keypad in a bottom-anchored dialog and feeds its key presses into one
 * bound EditText. attachTo must run before show. It records the field, or a ScanFormView that then
 * receives every edit in place of the field's own text, and hooks the field's focus and click
 * events to open the dialog. Each key press reads the field's cursor, applies the decimal-point
 * rule, vibrates, then inserts or deletes at that cursor. decimalEnabled drives both that rule and
 * the input type set in show.
 */
package com.mivonia.view.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivonia.view.R;
import com.mivonia.view.scanform.ScanFormView;

/**
 * 数字键盘Dialog
 */
public class NumberKeyboardDialog extends Dialog {
    /**
     * Length of the haptic pulse, in milliseconds, given for each key press that is accepted.
     */
    private final long vibrateDuration = 25;
    private Vibrator vibrator;

    private View     keyboardView;
    private NumberKeyboardView keyboard;

    private EditText     editText;
    /**
     * Set only by attachTo(ScanFormView). When it is non-null, edits go through it, while the
     * cursor is still read from editText.
     */
    private ScanFormView inputTarget;
    /**
     * Read on every "." key press and on every show. A change takes effect on the next key press,
     * but the input type changes only when the dialog is next shown.
     */
    private boolean decimalEnabled = true;

    private Context context;

    public NumberKeyboardDialog(Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        keyboardView = LayoutInflater.from(context).inflate(R.layout.dialog_number_keyboard, null, false);
        keyboardView.findViewById(R.id.keyboardHide).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        keyboard = keyboardView.findViewById(R.id.keyboard);

        keyboard.setOnKeyboardListener(new NumberKeyboardView.OnKeyboardListener() {
            @Override
            public void onInsertKeyEvent(String text) {
                if (editText != null) {
                    // A dot is rejected when decimals are off, when the field is empty, or when
                    // the field already has a dot anywhere. For example, "12" becomes "12." but
                    // "12.5" stays unchanged. A rejected key returns before the vibration.
                    if (".".equals(text)) {
                        String editTextStr = editText.getText().toString();
                        if (!decimalEnabled || editTextStr.length() == 0 || editTextStr.indexOf(".") >= 0) {
                            return;
                        }
                    }
                    int index = editText.getSelectionStart();
                    vibrator.vibrate(vibrateDuration);

                    if (inputTarget != null) {
                        inputTarget.insertText(index, text);
                    } else {
                        editText.getText().insert(index, text);
                    }
                }
            }

            @Override
            public void onDeleteKeyEvent() {
                if (editText != null) {
                    int start = editText.getSelectionStart();
                    // Deletes the one character before the cursor. With "123" and the cursor at 2,
                    // delete(1, 2) leaves "13". At position 0 nothing happens and there is no
                    // vibration.
                    if (start > 0) {
                        vibrator.vibrate(vibrateDuration);
                        if (inputTarget != null) {
                            inputTarget.deleteText(start - 1, start);
                        } else {
                            editText.getText().delete(start - 1, start);
                        }
                    }
                }
            }
        });

        setContentView(keyboardView);
    }

    /**
     * This replaces any focus or click listener the field already had, so both now only open this
     * dialog.
     */
    public void attachTo(EditText editText) {
        this.editText = editText;
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    show();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                show();
            }
        });

        // KeyboardHelper is called only when the field's context is an Activity itself. A wrapped
        // context skips it.
        Context c = editText.getContext();
        if (c instanceof Activity) {
            KeyboardHelper.attachToActivity((Activity) c, editText);
        }
    }

    /**
     * Stores the target before binding its inner EditText, so key events find both ready.
     */
    public void attachTo(ScanFormView scanFormView) {
        this.inputTarget = scanFormView;
        attachTo(scanFormView.getEditText());
    }

    @Override
    public void show() {
        // Throws if attachTo was never called. A second show while the dialog is visible does
        // nothing.
        if (editText == null) throw new RuntimeException("请先调用 attachTo  绑定输入控件");
        if (isShowing()) return;

        if (decimalEnabled) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        ViewGroup.LayoutParams lp = keyboardView.getLayoutParams();
        // Stretches the keypad to the full screen width before the window is pinned to the bottom.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        keyboardView.setLayoutParams(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        super.show();
    }

    public void setDecimalEnabled(boolean decimalEnabled) {
        this.decimalEnabled = decimalEnabled;
    }

}
