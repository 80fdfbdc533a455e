/*
 * Passes a result callback across processes as a binder. On the sending side, writeToParcel
 * creates a CallbackStub on first use and writes its binder. Incoming send calls reach onResult,
 * posted through the handler when one is set and run directly otherwise. On the receiving side,
 * CREATOR rebuilds an instance that wraps the remote receiver. Subclasses override onResult to
 * handle results.
 */
package app.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

public class ParcelableCallback implements Parcelable
{

	IResultReceiver callback;
	final Handler handler;
	final boolean closed;

	class ReceiveTask implements Runnable
	{
		final int what;
		final Bundle data;

		ReceiveTask (int _what, Bundle _data)
		{
			what = _what;
			data = _data;
		}

		@Override public void run ()
		{
			onResult (what, data);
		}

	}

	protected void onResult (int resultCode, Bundle data)
	{

	}

	ParcelableCallback (Parcel in)
	{
		closed = false;
		handler = null;
		// asInterface returns a proxy when the binder read here lives in another process.
		callback = IResultReceiver.Stub.asInterface (in.readStrongBinder ());
	}

	@Override public int describeContents ()
	{
		return 0;
	}

	class CallbackStub extends IResultReceiver.Stub
	{
		@Override public void send (int what, Bundle data)
		{
			if (handler != null)
			{
				handler.post (new ReceiveTask (what, data));
			}
			else
			{
				ParcelableCallback.this.onResult (what, data);
			}
		}
	}

	@Override public void writeToParcel (Parcel dest, int flags)
	{
		// Locking the instance keeps two concurrent writes from each creating their own stub.
		synchronized (ParcelableCallback.this)
		{
			if (callback == null)
			{
				callback = new CallbackStub ();
			}

			dest.writeStrongBinder (callback.asBinder ());
		}
	}

	/* generates our Parcelable.Creator */
	public static final Parcelable.Creator<ParcelableCallback> CREATOR =
		new Parcelable.Creator<ParcelableCallback> ()
		{

			@Override public ParcelableCallback createFromParcel (Parcel source)
			{
				return new ParcelableCallback (source);
			}

			@Override
			public ParcelableCallback[] newArray (int size)
			{
				return new ParcelableCallback[size];
			}

		};
}
