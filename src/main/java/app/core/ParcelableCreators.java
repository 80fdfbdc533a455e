package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelableCompatCreatorCallbacks;

/**
 * This class provides methods for the creation of Creator types.
 */
@Deprecated 
public final class ParcelableCreators
{

    /**
     * Returns a Creator for the given {@link ParcelableCompatCreatorCallbacks}.
     * 
     * @param <T> the type to be created.
     * @param reader the reader to define the creation.
     * @return a newly created instance of type {@link Parcelable.Creator}.
     */
    @Deprecated
    public static <T> Parcelable.Creator<T> createCreator(ParcelableCompatCreatorCallbacks<T> reader)
    {
        // Implementing ClassLoaderCreator lets the framework hand over its class loader when it
        // unparcels, and that loader reaches the reader through the two-argument createFromParcel.
        return new CreatorAdapter<>(reader);
    }

    /**
     * A CreatorAdapter that implements the {@link Parcelable.ClassLoaderCreator} interface and
     * delegates the creation to the {@link ParcelableCompatCreatorCallbacks}.
     * 
     * @param <T> the type to be created
     */
    static class CreatorAdapter<T> implements Parcelable.ClassLoaderCreator<T>
    {

        private final ParcelableCompatCreatorCallbacks<T> reader;

        /**
         * Creates a new instance.
         * 
         * @param reader the reader
         */
        CreatorAdapter(ParcelableCompatCreatorCallbacks<T> reader)
        {

            this.reader = reader;
        }

        @Override
        public T createFromParcel(Parcel parcel)
        {

            // The single-argument form passes a null loader, so every reader must accept a null
            // class loader.
            return reader.createFromParcel(parcel, null);
        }

        @Override
        public T createFromParcel(Parcel source, ClassLoader loader)
        {

            return reader.createFromParcel(source, loader);
        }

        @Override
        public T[] newArray(int size)
        {

            return reader.newArray(size);
        }

    }
    
}
