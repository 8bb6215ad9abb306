// Stand-in for the Knife rich-text editor (io.github.mthli.knife.KnifeText): an EditText that can make the selected
// text bold and tell whether it is bold.
package io.github.mthli.knife;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class KnifeText extends EditText {
    public static final int FORMAT_BOLD = 0x01;

    public KnifeText(Context context) {
        super(context);
    }

    public KnifeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KnifeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Makes the selected text bold (true) or plain (false). */
    public void bold(boolean valid) {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start < 0 || start >= end) return;
        Editable text = getEditableText();
        if (valid) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() != Typeface.BOLD) continue;
            int ss = text.getSpanStart(span), se = text.getSpanEnd(span);
            text.removeSpan(span);
            if (ss < start) text.setSpan(new StyleSpan(Typeface.BOLD), ss, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (se > end) text.setSpan(new StyleSpan(Typeface.BOLD), end, se, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Whether every selected character (or the one before the cursor) has the format. */
    public boolean contains(int format) {
        // Any format other than bold gives false in this stub, unlike Knife, which also checks
        // italic, underline, strikethrough, bullet, quote and link.
        if (format != FORMAT_BOLD) return false;
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start == end) start--;
        if (start < 0) return false;
        Editable text = getEditableText();
        StyleSpan[] spans = text.getSpans(start, end, StyleSpan.class);
        for (int i = start; i < end; i++) {
            boolean bold = false;
            for (StyleSpan span : spans)
                if (span.getStyle() == Typeface.BOLD && text.getSpanStart(span) <= i && text.getSpanEnd(span) > i)
                    bold = true;
            if (!bold) return false;
        }
        return true;
    }
}
