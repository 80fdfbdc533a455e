/*
 * Adds emoji support to a TextView by picking one strategy at construction and forwarding every
 * call to it: a no-op base below API 19, an EnabledHelper when assumeReady is true, and otherwise
 * a ConditionalEmojiHelper that hands off to an EnabledHelper only once EmojiCompat is configured.
 * While enabled, the acting helper appends an EmojiInputFilter to the view's filters and wraps its
 * transformation method in an EmojiTransformationMethod. While disabled it strips such filters and
 * unwraps. setEnabled updates the transformation method before the filters.
 */
package app.core;

import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextViewHelper {
    private final EmojiHelperBase helper;

    /**
     * With assumeReady true the emoji behavior applies at once; with false, each call first checks
     * whether EmojiCompat is configured. A null textView throws NullPointerException with the
     * given message before any helper is built.
     */
    public EmojiTextViewHelper(TextView textView, boolean assumeReady) {
        androidx.core.util.Preconditions.checkNotNull(textView, "textView cannot be null");
        // Below API 19 the no-op base helper is used, so filters and transformation methods pass
        // through and isEnabled reports false.
        if (Build.VERSION.SDK_INT < 19) {
            this.helper = new EmojiHelperBase();
        } else {
            this.helper = assumeReady ? new EnabledHelper(textView) : new ConditionalEmojiHelper(textView);
        }
    }

    public InputFilter[] applyInputFilters(InputFilter[] filters) {
        return this.helper.applyInputFilters(filters);
    }

    public void setEnabled(boolean enabled) {
        this.helper.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return this.helper.isEnabled();
    }

    public void refreshTransformation(boolean shouldRefresh) {
        this.helper.refreshTransformation(shouldRefresh);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return this.helper.wrapTransformationMethod(transformationMethod);
    }

    /**
     * Starts enabled and owns one EmojiInputFilter instance; both the filter array and the
     * transformation method of the TextView are rewritten from the enabled flag.
     */
    private static class EnabledHelper
    extends EmojiHelperBase {
        private boolean enabled;
        private final EmojiInputFilter emojiFilter;
        private final TextView textView;

        EnabledHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Reads the view's current filters, adds or removes the emoji filter according to the
         * flag, and sets the result back on the view.
         */
        private void applyFilters() {
            InputFilter[] filters = this.textView.getFilters();
            this.textView.setFilters(this.applyInputFilters(filters));
        }

        /**
         * Drops every EmojiInputFilter, not only this helper's own instance, and keeps the rest in
         * order. For [A, E1, B, E2] positions 1 and 3 are recorded and the result is [A, B]; with
         * none found, the same array is returned.
         */
        private InputFilter[] removeEmojiFilter(InputFilter[] filters) {
            SparseArray<InputFilter> emojiFilters = this.findEmojiFilters(filters);
            if (emojiFilters.size() == 0) {
                return filters;
            }
            int length = filters.length;
            InputFilter[] result = new InputFilter[filters.length - emojiFilters.size()];
            int index = 0;
            for (int i = 0; i < length; ++i) {
                if (emojiFilters.indexOfKey(i) >= 0) continue;
                result[index] = filters[i];
                ++index;
            }
            return result;
        }

        private SparseArray<InputFilter> findEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> emojiFilters = new SparseArray<InputFilter>(1);
            for (int i = 0; i < filters.length; ++i) {
                if (!(filters[i] instanceof EmojiInputFilter)) continue;
                emojiFilters.put(i, filters[i]);
            }
            return emojiFilters;
        }

        /**
         * Methods that are already wrapped are not wrapped a second time, and password methods
         * keep their masking; any other value, null included, is wrapped.
         */
        private TransformationMethod wrapMethod(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            }
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new EmojiTransformationMethod(transformationMethod);
        }

        /**
         * Removes one layer of wrapping and returns the inner method; anything else comes back
         * unchanged.
         */
        private TransformationMethod unwrapMethod(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod)transformationMethod).getWrapped();
            }
            return transformationMethod;
        }

        /**
         * Matches by reference to this helper's own filter, so the filter is added at most once:
         * [A, B] becomes [A, B, F], and passing that result in again returns it as is.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            int length = filters.length;
            for (int i = 0; i < length; ++i) {
                if (filters[i] != this.emojiFilter) continue;
                return filters;
            }
            InputFilter[] result = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, result, 0, length);
            result[length] = this.emojiFilter;
            return result;
        }

        @Override
        InputFilter[] applyInputFilters(InputFilter[] filters) {
            if (!this.enabled) {
                return this.removeEmojiFilter(filters);
            }
            return this.addEmojiFilter(filters);
        }

        void updateTransformationMethod() {
            TransformationMethod transformationMethod = this.wrapTransformationMethod(this.textView.getTransformationMethod());
            this.textView.setTransformationMethod(transformationMethod);
        }

        @Override
        void setEnabled(boolean enabled) {
            // The flag is set first because both following steps read it to decide between
            // wrapping and unwrapping, adding and removing.
            this.enabled = enabled;
            this.updateTransformationMethod();
            this.applyFilters();
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        /**
         * Stores the flag without touching the view; ConditionalEmojiHelper uses it while
         * EmojiCompat is not yet configured.
         */
        void setEnabledInternal(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        void refreshTransformation(boolean shouldRefresh) {
            if (shouldRefresh) {
                this.updateTransformationMethod();
            }
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (this.enabled) {
                return this.wrapMethod(transformationMethod);
            }
            return this.unwrapMethod(transformationMethod);
        }
    }

    /**
     * Delegates to an EnabledHelper only while EmojiCompat.isConfigured returns true. Until then, filters and
     * transformation methods pass through untouched.
     */
    private static class ConditionalEmojiHelper
    extends EmojiHelperBase {
        private final EnabledHelper enabledHelper;

        ConditionalEmojiHelper(TextView textView) {
            this.enabledHelper = new EnabledHelper(textView);
        }

        /**
         * Checked on every call, so the wrapper starts acting as soon as EmojiCompat becomes
         * configured, without being rebuilt.
         */
        private boolean isEmojiNotReady() {
            return !androidx.emoji2.text.EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] applyInputFilters(InputFilter[] filters) {
            if (this.isEmojiNotReady()) {
                return filters;
            }
            return this.enabledHelper.applyInputFilters(filters);
        }

        @Override
        void setEnabled(boolean enabled) {
            // Before configuration only the flag is kept, so filters and transformation methods
            // built after configuration follow it.
            if (this.isEmojiNotReady()) {
                this.enabledHelper.setEnabledInternal(enabled);
            } else {
                this.enabledHelper.setEnabled(enabled);
            }
        }

        @Override
        public boolean isEnabled() {
            // Reports the stored flag even before configuration, starting from true.
            return this.enabledHelper.isEnabled();
        }

        @Override
        void refreshTransformation(boolean shouldRefresh) {
            if (this.isEmojiNotReady()) {
                return;
            }
            this.enabledHelper.refreshTransformation(shouldRefresh);
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (this.isEmojiNotReady()) {
                return transformationMethod;
            }
            return this.enabledHelper.wrapTransformationMethod(transformationMethod);
        }
    }

    /**
     * No-op strategy: filters and transformation methods pass through unchanged, setEnabled and
     * refreshTransformation do nothing, and isEnabled is always false.
     */
    static class EmojiHelperBase {
        EmojiHelperBase() {
        }

        InputFilter[] applyInputFilters(InputFilter[] filters) {
            return filters;
        }

        void setEnabled(boolean enabled) {
        }

        public boolean isEnabled() {
            return false;
        }

        void refreshTransformation(boolean shouldRefresh) {
        }

        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return transformationMethod;
        }
    }
}
