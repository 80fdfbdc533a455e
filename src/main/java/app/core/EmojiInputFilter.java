package app.core;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Passes typed or pasted text through EmojiCompat once it has loaded; before that the text is kept
 * as it is.
 */
final class EmojiInputFilter implements InputFilter {
    private final TextView textView;

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (textView.isInEditMode() || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return source;
        }
        CharSequence text = (start == 0 && end == source.length()) ? source : source.subSequence(start, end);
        return EmojiCompat.get().process(text, 0, text.length());
    }
}
