/*
 * Offers the same numeric keypad as a PopupWindow anchored to the bottom of the bound field's
 * window, instead of a dialog. attachTo binds an EditText, or a ScanFormView whose
 * insertText/deleteText then receive each edit, and makes focus and clicks on the field call
 * showKeyboard. The keypad listener handles each press against the field's current cursor: it
 * filters decimal points through decimalEnabled, vibrates, then inserts text or removes one
 * character. showKeyboard must follow attachTo, and it also switches the field's input type to
 * match decimalEnabled.
 */
package com.mivonia.view.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mivonia.view.R;
import com.mivonia.view.scanform.ScanFormView;

/**
 * 数字键盘PopupWindow
 */
public class NumberKeyboardPopup extends PopupWindow {

    /**
     * Length of the vibration, in milliseconds, for each accepted insert or delete.
     */
    private final long vibrateDuration = 25;
    private Vibrator vibrator;

    private Context            context;
    private View               keyboardView;
    private NumberKeyboardView keyboard;

    private EditText     editText;
    /**
     * When present, it takes every edit in place of the EditText's Editable. The cursor position
     * still comes from editText.
     */
    private ScanFormView inputTarget;

    private boolean decimalEnabled = true;

    public NumberKeyboardPopup(Context context) {
        super(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.context = context;
        keyboardView = LayoutInflater.from(context).inflate(R.layout.dialog_number_keyboard, null, false);
        keyboardView.findViewById(R.id.keyboardHide).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        keyboard = (NumberKeyboardView) keyboardView.findViewById(R.id.keyboard);

        keyboard.setOnKeyboardListener(new NumberKeyboardView.OnKeyboardListener() {
            @Override
            public void onInsertKeyEvent(String text) {
                if (editText != null) {
                    // A "." is ignored if decimals are disabled, the text is empty, or the text
                    // already contains a dot. For example, "" or "3.1" reject it, while "3"
                    // becomes "3.".
                    if (".".equals(text)) {
                        String editTextStr = editText.getText().toString();
                        if (!decimalEnabled || editTextStr.length() == 0 || editTextStr.indexOf(".") >= 0) {
                            return;
                        }
                    }
                    vibrator.vibrate(vibrateDuration);
                    int index = editText.getSelectionStart();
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
                    // Removes the character just left of the cursor. With cursor 4 in "1.25",
                    // delete(3, 4) gives "1.2". A cursor at 0 is ignored.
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

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Together with the non-null background below, this lets a touch outside the popup dismiss
        // it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.BottomDialog);
        setContentView(keyboardView);
    }

    /**
     * Overwrites the field's existing focus and click listeners, so both only open the keypad.
     */
    public void attachTo(EditText editText) {
        this.editText = editText;
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showKeyboard();
            }
        });

        // The helper is called only when the field's context is directly an Activity.
        Context c = editText.getContext();
        if (c instanceof Activity) {
            KeyboardHelper.attachToActivity((Activity) c, editText);
        }
    }

    /**
     * Records the ScanFormView before delegating, so the listener routes edits to it.
     */
    public void attachTo(ScanFormView scanFormView) {
        this.inputTarget = scanFormView;
        attachTo(scanFormView.getEditText());
    }


    /**
     * Throws unless attachTo has bound a field. If the popup is already showing, it returns at
     * once.
     */
    public void showKeyboard() {
        if (editText == null) throw new RuntimeException("请先调用 attachTo  绑定输入控件");
        if (isShowing()) return;

        if (decimalEnabled) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // The field only provides the window token. Gravity places the popup at the bottom centre
        // of that window, with no offset.
        showAtLocation(editText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void setDecimalEnabled(boolean decimalEnabled) {
        this.decimalEnabled = decimalEnabled;
    }

}
