/*
 * Static helpers that each wrap a String in a new SpannableString carrying one style span over the
 * range start to end. Every method validates first and returns null for a null or empty string, a
 * negative start, an end past the length, or an empty or reversed range, so callers must
 * null-check. Each call starts from a plain String and returns a fresh SpannableString, so styles
 * cannot be stacked by chaining these calls.
 */
package com.PelbeVan.print.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class SpanUtils {
    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private SpanUtils() {
    }

    public static SpannableString setAbsoluteSize(String mKey, int start, int end, int size) {
        // This check also rejects a size of 0 or less. For "Hello", (1, 3, 24) is accepted, while
        // (3, 3, 24) and (1, 6, 24) return null.
        if (TextUtils.isEmpty(mKey) || size <= 0 || start >= end || start < 0 || end > mKey.length()) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        // AbsoluteSizeSpan(int) takes the size in pixels. EXCLUSIVE_EXCLUSIVE means text later
        // inserted at either edge in an editable copy does not take the span.
        msp.setSpan(new android.text.style.AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setSubscript(String mKey, int start, int end) {
        // The same range check as the other helpers: end is exclusive, so end may equal the
        // length, but start must be strictly below end.
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        // SubscriptSpan shifts the baseline down without changing the text size.
        msp.setSpan(new SubscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setSuperscript(String mKey, int start, int end) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        msp.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setStrikethrough(String mKey, int start, int end) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        msp.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setUnderline(String mKey, int start, int end) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        msp.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setBold(String mKey, int start, int end) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setItalic(String mKey, int start, int end) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        msp.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setBoldItalic(String mKey, int start, int end) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setForegroundColor(String mKey, int start, int end, int color) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        // color is a packed ARGB int, not a resource id, so a colour resource must be resolved to
        // its value first.
        msp.setSpan(new android.text.style.ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setBackgroundColor(String mKey, int start, int end, int color) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        // The same ARGB rule as setForegroundColor applies; the background fills only the spanned
        // characters.
        msp.setSpan(new android.text.style.BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setUrl(String mKey, int start, int end, String url) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        // The url is not checked. The span becomes clickable only when the text is shown in a view
        // with a movement method such as LinkMovementMethod.
        msp.setSpan(new android.text.style.URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString setImage(String mKey, int start, int end, Drawable drawable) {
        if (TextUtils.isEmpty(mKey) || start < 0 || end > mKey.length() || start >= end) {
            return null;
        }
        SpannableString msp = new SpannableString(mKey);
        // ImageSpan draws the drawable in place of the spanned characters and sizes itself from
        // the drawable's bounds, so set the bounds before calling.
        msp.setSpan(new ImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
}
