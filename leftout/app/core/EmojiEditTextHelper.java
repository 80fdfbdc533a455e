/*
 * On API 19 and above, makes an EditText emoji-aware: it attaches a text watcher and an editable
 * factory, and wraps key listeners and input connections in emoji versions. Below API 19 it hands
 * every value back unchanged. The helper is picked once in the constructor, and each public method
 * only delegates to it.
 */
package app.core;

import android.os.Build;
import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class EmojiEditTextHelper {
    private final NoOpHelper impl;

    /**
     * The view is checked for null first. The helper chosen here stays for the life of this
     * object, so the SDK check runs only once.
     */
    public EmojiEditTextHelper(EditText view, boolean enabled) {
        UriUtils.checkNotNull(view, "editText cannot be null");
        if (Build.VERSION.SDK_INT < 19) {
            this.impl = new NoOpHelper();
        } else {
            this.impl = new ApiAwareHelper(view, enabled);
        }
    }

    public KeyListener filterKeyListener(KeyListener listener) {
        return this.impl.filterKeyListener(listener);
    }

    /**
     * A null connection returns here and never reaches the helper, so ApiAwareHelper never wraps
     * null.
     */
    public InputConnection createInputConnection(InputConnection ic, EditorInfo editorInfo) {
        if (ic == null) {
            return null;
        }
        return this.impl.createInputConnection(ic, editorInfo);
    }

    public void setEnabled(boolean enabled) {
        this.impl.setEnabled(enabled);
    }

    private static class ApiAwareHelper extends NoOpHelper {
        private final EditText editText;
        private final EmojiTextWatcher watcher;

        /**
         * Building this helper changes the view straight away: it adds a text listener and
         * replaces the editable factory before any other call.
         */
        ApiAwareHelper(EditText editText, boolean enabled) {
            this.editText = editText;
            this.watcher = new EmojiTextWatcher(this.editText, enabled);
            this.editText.addTextChangedListener(this.watcher);
            this.editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        KeyListener filterKeyListener(KeyListener listener) {
            // An already wrapped listener is returned as it is, so calling this twice does not
            // wrap it twice.
            if (listener instanceof EmojiKeyListener) {
                return listener;
            }
            if (listener == null) {
                return null;
            }
            return new EmojiKeyListener(listener);
        }

        @Override
        InputConnection createInputConnection(InputConnection ic, EditorInfo editorInfo) {
            // An already wrapped connection is returned as it is, so repeated calls do not stack
            // wrappers.
            if (ic instanceof EmojiInputConnection) {
                return ic;
            }
            return new EmojiInputConnection(this.editText, ic, editorInfo);
        }

        @Override
        void setEnabled(boolean enabled) {
            // Only the watcher is switched on or off; listeners and connections wrapped earlier
            // stay wrapped.
            this.watcher.setEnabled(enabled);
        }
    }

    /**
     * Identity behaviour, used directly below API 19 and as the base class that ApiAwareHelper
     * overrides.
     */
    static class NoOpHelper {
        NoOpHelper() {
        }

        KeyListener filterKeyListener(KeyListener listener) {
            return listener;
        }

        InputConnection createInputConnection(InputConnection ic, EditorInfo editorInfo) {
            return ic;
        }

        void setEnabled(boolean enabled) {
        }
    }
}
