/*
 * Wraps a binder callback so it can be sent across processes in a Parcel. writeToParcel creates a
 * local ResultReceiverBinder on first use and writes it. The Parcel constructor turns the received
 * binder back into an IResultReceiver. A send arriving on the local binder reaches
 * onReceiveResult, which subclasses override.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

@SuppressLint({"BanParcelableUsage"})
public class ResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int i) {
            return new ResultReceiver[i];
        }
    };

    // Never assigned another value, so send always calls onReceiveResult directly instead of
    // posting a ResultRunnable.
    final Handler handler = null;

    IResultReceiver receiver;

    // Empty by default; subclasses override it to handle a result code and its Bundle.
    protected void onReceiveResult(int i, Bundle bundle) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    class ResultReceiverBinder extends IResultReceiver.Stub {
        ResultReceiverBinder() {
        }

        @Override
        public void send(int i, Bundle bundle) {
            Handler handler = ResultReceiver.this.handler;
            if (handler != null) {
                handler.post(ResultReceiver.this.new ResultRunnable(i, bundle));
            } else {
                ResultReceiver.this.onReceiveResult(i, bundle);
            }
        }
    }

    class ResultRunnable implements Runnable {

        final Bundle resultData;

        final int resultCode;

        ResultRunnable(int i, Bundle bundle) {
            this.resultCode = i;
            this.resultData = bundle;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The lock ensures that concurrent writes create a single binder, so every copy refers to
        // the same callback.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ResultReceiverBinder();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    ResultReceiver(Parcel parcel) {
        // On the receiving side this holds a proxy that forwards send calls to the binder that was
        // written.
        this.receiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }
}
