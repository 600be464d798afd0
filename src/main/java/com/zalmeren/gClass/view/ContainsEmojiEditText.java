/*
 * Appends an input filter to those the EditText already has. The filter removes emoji-like
 * characters from each piece of text being inserted.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that drops emoji (characters outside the basic plane and symbol blocks) as they are typed.
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Copying keeps earlier filters, such as a length limit, in front of the new one.
        InputFilter[] filters = java.util.Arrays.copyOf(getFilters(), getFilters().length + 1);
        filters[filters.length - 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // sb stays null while nothing is dropped, and a null return from filter keeps the
                // source as typed.
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    if (isEmoji(source.charAt(i))) {
                        if (sb == null) {
                            // At the first dropped char the kept prefix is copied, and later kept
                            // chars are appended: "ab☀c" gives "abc".
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(source.charAt(i));
                    }
                }
                return sb;
            }
        };
        setFilters(filters);
    }

    private static boolean isEmoji(char c) {
        // Each half of a surrogate pair counts, so every character outside the basic plane goes,
        // along with U+2600 to U+27BF, FE0F and the zero-width joiner 200D.
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
    }
}
