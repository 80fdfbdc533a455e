/*
 * Holds a content URI, its ClipDescription and a link URI behind one interface. On API 25 and up
 * it uses the platform InputContentInfo; below that it uses a plain field holder. Every public
 * getter and requestPermission only delegates to the chosen implementation. wrap rebuilds a
 * wrapper from an object returned by getWrappedObject. It gives null for null input and on any
 * level below 25.
 */
package app.core;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContentWrapper {
    private final InputContentImpl impl;

    public InputContentWrapper(Uri uri, ClipDescription clipDescription, Uri uri2) {
        // The implementation is fixed once here and never changes, so all later calls go to the
        // same kind of object.
        this.impl = Build.VERSION.SDK_INT >= 25 ? new Api25Impl(uri, clipDescription, uri2) : new LegacyImpl(uri, clipDescription, uri2);
    }

    private InputContentWrapper(InputContentImpl inputContentImpl) {
        this.impl = inputContentImpl;
    }

    public static InputContentWrapper wrap(Object obj) {
        if (obj == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 25) {
            // obj must be an InputContentInfo, because Api25Impl casts it and a different type
            // throws ClassCastException.
            return new InputContentWrapper(new Api25Impl(obj));
        }
        return null;
    }

    public Uri getContentUri() {
        return this.impl.getContentUri();
    }

    public void requestPermission() {
        this.impl.requestPermission();
    }

    public ClipDescription getDescription() {
        return this.impl.getDescription();
    }

    public Uri getLinkUri() {
        return this.impl.getLinkUri();
    }

    public Object getWrappedObject() {
        return this.impl.getWrappedObject();
    }

    /**
     * Stores every value inside the platform InputContentInfo and forwards each call to it.
     */
    private static final class Api25Impl implements InputContentImpl {
        final InputContentInfo inputContentInfo;

        Api25Impl(Uri uri, ClipDescription clipDescription, Uri uri2) {
            this.inputContentInfo = new InputContentInfo(uri, clipDescription, uri2);
        }

        @Override
        public Uri getContentUri() {
            return this.inputContentInfo.getContentUri();
        }

        @Override
        public ClipDescription getDescription() {
            return this.inputContentInfo.getDescription();
        }

        @Override
        public void requestPermission() {
            this.inputContentInfo.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return this.inputContentInfo.getLinkUri();
        }

        @Override
        public Object getWrappedObject() {
            // Returns the platform object itself, which wrap accepts to rebuild an equal wrapper.
            return this.inputContentInfo;
        }

        Api25Impl(Object obj) {
            this.inputContentInfo = (InputContentInfo) obj;
        }
    }

    /**
     * Common contract for both implementations, so the wrapper never checks the API level after
     * construction.
     */
    private interface InputContentImpl {
        Uri getContentUri();

        ClipDescription getDescription();

        Uri getLinkUri();

        Object getWrappedObject();

        void requestPermission();
    }

    /**
     * Fallback below API 25 that only keeps the three constructor values.
     */
    private static final class LegacyImpl implements InputContentImpl {
        private final Uri contentUri;
        private final ClipDescription description;
        private final Uri linkUri;

        LegacyImpl(Uri uri, ClipDescription clipDescription, Uri uri2) {
            this.contentUri = uri;
            this.description = clipDescription;
            this.linkUri = uri2;
        }

        @Override
        public Uri getContentUri() {
            return this.contentUri;
        }

        @Override
        public ClipDescription getDescription() {
            return this.description;
        }

        /**
         * Does nothing, because this holder has no InputContentInfo to grant access through.
         */
        @Override
        public void requestPermission() {
        }

        @Override
        public Uri getLinkUri() {
            return this.linkUri;
        }

        /**
         * Returns null, so wrap cannot rebuild a wrapper from a legacy instance.
         */
        @Override
        public Object getWrappedObject() {
            return null;
        }
    }
}
