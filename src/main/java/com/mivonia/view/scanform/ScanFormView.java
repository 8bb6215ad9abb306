/*
 * Builds a labelled input row from an inflated layout, with an optional image button, and exposes
 * its text to two-way data binding. Attributes read once in initView choose between two modes. In
 * the editable mode, every change notifies the binding listener. In the read-only mode, direct
 * edits are reverted and clicks and Enter are passed on to a caller listener. Programmatic setters
 * raise the shared updating flag first, so the read-only watcher lets that one change through. In
 * entity mode, getText returns the entity's code while the field shows its value.
 */
package com.mivonia.view.scanform;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.databinding.InverseBindingListener;
import android.databinding.InverseBindingMethod;
import android.databinding.InverseBindingMethods;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.view.MyEditText;
import com.mivonia.view.R;

/**
 * Lets data binding read contentEditText back through getText, triggered by the
 * contentEditTextAttrChanged event whose listener bindChangeListener stores.
 */
@InverseBindingMethods({
        @InverseBindingMethod(type = ScanFormView.class, attribute = "contentEditText", event = "contentEditTextAttrChanged",
                method = "getText")
})
public class ScanFormView extends LinearLayout {

    private final String placeholder = "*";

    private View root;
    private TextInputLayout inputLayout;
    private MyEditText editText;
    private ImageView button;

    private final int errorColor = Color.RED;

    private String tag;         // 标签

    private final int textColor = Color.BLACK;
    // This is the default length limit when the attribute is absent. initView shadows it with a
    // local of the same name.
    private final int maxLength = 100;
    private final int textSize = 14;
    private final int hintColor = Color.LTGRAY;

    private boolean inputEnabled = true;    // 是否允许输入
    // When true, getText returns the entity's code instead of the field's text.
    private boolean useEntity = false;      // 是否使用实体

    private OnClickListener buttonClickListener;
    private OnClickListener editTextClickListener;
    private TextView.OnEditorActionListener editorActionListener;

    // Set only by bindChangeListener. It stays null until binding supplies one, so every notify
    // site checks it first.
    private InverseBindingListener changeListener;

    private ScanFormItemEntity entity;

    public ScanFormView(Context context) {
        super(context);
        initView(context, null);
    }

    public ScanFormView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ScanFormView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    // The four-argument superclass constructor exists only from API 21.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScanFormView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * 初始化生成view
     */
    private void initView(Context context, AttributeSet attrs) {
        // Inflated without a parent so it can be added as a child at the end of initView with
        // match-parent width.
        root = LayoutInflater.from(context).inflate(R.layout.view_scan_form_item, null, false);
        inputLayout = (TextInputLayout) root.findViewById(R.id.inputLayout);
        editText = (MyEditText) root.findViewById(R.id.edittext);
        button = (ImageView) root.findViewById(R.id.rigthButton);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ScanFormView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Without a TypedArray the row is added at once, and none of the listeners below are
        // attached.
        if (a == null) {
            addView(root, params);
            return;
        }
        // 判断editText是否有设置背景
        Drawable drawable = a.getDrawable(R.styleable.ScanFormView_contentEditBackground);
        if (drawable != null) {
            editText.setBackgroundDrawable(drawable);
        }
        // 设置文字限制长度
        int maxLength = a.getInt(R.styleable.ScanFormView_contextEditMaxLength, this.maxLength);
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filters);

        // 判断editText设置的内容
        String content = a.getString(R.styleable.ScanFormView_contentEditText);
        if (content != null) {
            editText.setText(content);
        }
        String hint = a.getString(R.styleable.ScanFormView_contentEditHintText);
        if (hint != null) {
            inputLayout.setHint(hint);
        }

        // 判断是否是选择
        useEntity = a.getBoolean(R.styleable.ScanFormView_contentEditSelect, false);

        // 判断edittext是否可输入
        inputEnabled = a.getBoolean(R.styleable.ScanFormView_contentEditInput, true);
        if (!inputEnabled) {
            // TYPE_NULL stops keyboard editing. Any other change to the text is undone by
            // editTextWatcher.
            editText.setInputType(EditorInfo.TYPE_NULL);

            editText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the release of Enter counts as a click and is consumed. The press and
                    // all other keys pass on.
                    if (keyCode == KeyEvent.KEYCODE_ENTER &&
                            event.getAction() == KeyEvent.ACTION_UP) {
                        if (editTextClickListener != null) {
                            editTextClickListener.onClick(v);
                        }
                        return true;
                    }
                    return false;
                }
            });

            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editTextClickListener != null) {
                        editTextClickListener.onClick(v);
                    }
                }
            });

            // In this mode notifyWatcher is not attached, so only setText, insertText, deleteText
            // and setScanFormItemEntity notify the binding listener.
            editText.addTextChangedListener(editTextWatcher);
        } else {
            editText.addTextChangedListener(notifyWatcher);
            // 设置输入类型
            int inputType = a.getInt(R.styleable.ScanFormView_contentEditInputType, InputType.TYPE_CLASS_TEXT);
            // TYPE_CLASS_TEXT is the default, so the field's input type is changed only when the
            // attribute asks for something else.
            if (inputType != InputType.TYPE_CLASS_TEXT) {
                editText.setInputType(inputType);
            }
        }

        // 判断通用button是否被启用
        int visibility = a.getInt(R.styleable.ScanFormView_rigthButtonVisibility, View.GONE);
        button.setVisibility(visibility);

        // 判断是否有button资源
        Drawable background = a.getDrawable(R.styleable.ScanFormView_rigthButtonResources);
        if (background != null) {
            button.setImageDrawable(background);
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }
                // After any caller handler runs, focus moves to the text field.
                focusEditText();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (editorActionListener != null) {
                    editorActionListener.onEditorAction(v, actionId, event);
                }
                // Always returns false, so the caller's result is ignored and the framework's
                // default handling of the action still runs.
                return false;
            }
        });

        Object obj = getTag();
        if (obj != null) {
            // Copies a tag already present on this view to the input layout as a string.
            inputLayout.setTag(obj.toString());
        }

        // 获取tag的item值
        tag = a.getString(R.styleable.ScanFormView_tag);
        // Only the exact value i18n replaces that copy. Any other value is kept in the tag field
        // alone.
        if ("i18n".equals(tag)) {
            inputLayout.setTag(tag);
        }

        addView(root, params);

        a.recycle();
    }

    /**
     * 设置Button的点击事件
     */
    public void setButtonOnClickListener(OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Routed to the right button rather than this layout. It replaces any listener given to
        // setButtonOnClickListener, and clicks on the row itself do not reach it.
        this.buttonClickListener = l;
    }

    /**
     * 设置EditText的点击事件
     */
    public void setEdittextOnClickListener(OnClickListener listener) {
        this.editTextClickListener = listener;
    }

    /**
     * 设置键盘事件监听
     */
    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        this.editorActionListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the field and the button are switched. This layout's own enabled state stays as it
        // was.
        editText.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    /**
     * 获取Text
     */
    public String getText() {
        // With no entity set this returns an empty string. Otherwise, outside entity mode, the
        // field text is trimmed, so " A12 " gives "A12".
        if (useEntity) {
            return entity != null ? entity.getCode() : "";
        }
        return editText.getText().toString().trim();
    }

    /**
     * 设置Text
     * @param text  设置的字符内容
     */
    public void setText(String text) {
        if (!inputEnabled) {
            // Lets the read-only watcher accept this one change instead of reverting it.
            updating = true;
        }
        try {
            // Measured before setText so the focus step can tell whether the field was empty.
            boolean isEmpty = editText.length() == 0;
            editText.setText(text);
            editText.setSelection(editText.length());

            if (text != null && isEmpty) {

                // When text arrives in an empty field, the field takes focus and then hands it
                // back to the view that held it. If no view held focus, the field keeps it.
                View old = editText.getRootView().findFocus();

                editText.requestFocus();

                if (old != null) {
                    old.requestFocus();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when setText threw, because the exception is caught above.
        if (null != changeListener) {
            changeListener.onChange();
        }
    }

    /**
     * 在指定位置插入text
     */
    public void insertText(int start, String text) {
        if (!inputEnabled) {
            updating = true;
        }
        // start must lie within the current text, otherwise insert throws and no notification is
        // sent.
        editText.getText().insert(start, text);
        if (null != changeListener) {
            changeListener.onChange();
        }
    }

    /**
     * 删除指定位置的string
     */
    public void deleteText(int start, int end) {
        if (!inputEnabled) {
            updating = true;
        }
        // start and end must lie within the text with start not after end, otherwise delete throws
        // before notifying.
        editText.getText().delete(start, end);
        if (null != changeListener) {
            changeListener.onChange();
        }
    }

    /**
     * get标题
     */
    public String getTitle() {
        return inputLayout.getHint().toString();
    }

    /**
     * set标题
     */
    public void setTitle(String title) {
        inputLayout.setHint(title);
    }

    /**
     * clear EditText
     */
    public void clear() {
        if (!inputEnabled) {
            updating = true;
        }
        // Unlike setText, this does not call changeListener itself. In editable mode notifyWatcher
        // still reports the change.
        editText.setText("");
    }

    /**
     * 在EditText上获取焦点
     */
    public void focusEditText() {
        editText.requestFocus();
    }

    public MyEditText getEditText() {
        return editText;
    }

    public ImageView getButton() {
        return button;
    }

    public ScanFormItemEntity getScanFormItemEntity() {
        return entity;
    }

    public void setScanFormItemEntity(ScanFormItemEntity scanFormItemEntity) {
        // The entity is stored before the text changes, so getText already returns its code when
        // the listener fires. A null entity empties the field.
        this.entity = scanFormItemEntity;
        if (!inputEnabled) {
            updating = true;
        }
        if (scanFormItemEntity == null) {
            editText.setText("");
            editText.setSelection(editText.length());
        } else {
            editText.setText(this.entity.getValue());
            editText.setSelection(editText.length());
        }
        if (changeListener != null) {
            changeListener.onChange();
        }
    }

    // One-shot pass shared by the setters and editTextWatcher. It is set true to let the next text
    // change through, and the watcher clears it.
    public boolean updating = false;

    /**
     * 不可使用时，input没有可操作输入事件的处理类
     */
    private TextWatcher editTextWatcher = new TextWatcher() {
        // Snapshot of the text taken before each change, used to restore it.
        private String str;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            str = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Programmatic changes (setText, insertText, deleteText, clear, setScanFormItemEntity) set
            // updating first, so they pass once.
            if(updating){
                // Consumes the pass so the next change is checked again.
                updating = false;
                return;
            }
            updating = true;
            // The flag is set before restoring because setText re-enters this watcher, whose
            // nested call clears it and returns instead of looping. Example: the field holds "AB"
            // and a key adds "C". beforeTextChanged saves "AB", the flag is false, it is set, and
            // setText("AB") re-enters and passes.
            editText.setText(str);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 可使用时，对editText处理的监听事件
     */
    private TextWatcher notifyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typed and programmatic edits alike notify here, so in this mode setText and the
            // other setters notify once more on their own.
            if (changeListener != null) {
                changeListener.onChange();
            }
        }
    };

    @BindingAdapter("contentEditTextAttrChanged")
    public static void bindChangeListener(ScanFormView view, final InverseBindingListener listener) {
        // A null listener leaves any stored one in place.
        if (listener != null) {
            view.changeListener = listener;
        }
    }

    @BindingAdapter("contentEditText")
    public static void bindText(ScanFormView view, String text) {
        String old = view.getEditText().getText().toString();
        String code = view.entity != null ? view.entity.getValue() : null;

        // Returning on an equal value ends the round trip in which setText notifies, binding reads
        // getText and calls back with the same value. A null text never matches, so it always
        // reaches setText.
        if (view.getText().equals(text)) {
            return;
        }
        view.setText(text);
    }
}
