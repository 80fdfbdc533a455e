package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A factory class that converts a {@link ParcelCreator} to a {@link android.os.Parcelable.Creator}
 * and ensure that the 'new Parcel-able Creator' is a 'new ClassLoader Creator'.
 */
@Deprecated
public final class ParcelableFactory {

    /**
     * Converts a given {@link ParcelCreator} instance to
     * a {@link android.os.Parcelable.Creator} for creating Parcelable objects.
     *
     * @param parcelCreator The {@link ParcelCreator} instance to convert.
     * @param <T>           The type of content being parceled.
     * @return An instance of {@link android.os.Parcelable.Creator} for creating Parcelable objects.
     */
    @Deprecated
    public static <T> android.os.Parcelable.Creator<T> toCreator(final ParcelCreator<T> parcelCreator) {
        // Every call wraps the creator in a new adapter. Nothing is cached or shared.
        return new CreatorAdapter<>(parcelCreator);
    }

    /**
     * An internal static class that serves as a bridge between the instance of
     * {@link ParcelCreator} and the {@link android.os.Parcelable.ClassLoaderCreator} interface.
     * It is used for creating objects from a given {@link Parcel} and can also specify custom class loaders.
     *
     * @param <T> The type of content being parceled.
     */
    static class CreatorAdapter<T> implements android.os.Parcelable.ClassLoaderCreator<T> {

        private final ParcelCreator<T> delegate;

        /**
         * Constructs a new instance of {@link CreatorAdapter} with the given {@link ParcelCreator} instance as the delegate.
         *
         * @param creator The {@link ParcelCreator} instance to use as delegate.
         */
        CreatorAdapter(ParcelCreator<T> creator) {
            // Stored as given without a null check. A null creator fails on the first create or
            // newArray call.
            delegate = creator;
        }

        /**
         * Creates an object of type {@code T} from a given {@link Parcel}.
         *
         * @param in The Parcel to create the object from.
         * @return A new instance of type {@code T}.
         */
        @Override
        public T createFromParcel(Parcel in) {
            // The one-argument form passes a null loader, so the delegate must accept a null class
            // loader.
            return delegate.createFromParcel(in, null);
        }

        /**
         * Creates an object of type {@code T} from a given {@link Parcel} and a custom class loader.
         *
         * @param in     The Parcel to create the object from.
         * @param loader The custom class loader to use during the creation process.
         * @return A new instance of type {@code T}.
         */
        @Override
        public T createFromParcel(Parcel in, ClassLoader loader) {
            // The loader is passed through unchanged and may itself be null.
            return delegate.createFromParcel(in, loader);
        }

        /**
         * Creates an array of type {@code T} with the specified size.
         *
         * @param size The size of the array to create.
         * @return An array of type {@code T} with the specified size.
         */
        @Override
        public T[] newArray(int size) {
            // Array creation is left entirely to the delegate. Size is not checked here.
            return delegate.newArray(size);
        }
    }
}
