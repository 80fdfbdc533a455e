/*
 * Holds one serializable reading with an id, a list of integer data values, a job id and a UTC
 * timestamp string, mapped to JSON keys through Gson annotations. A nested formatter converts
 * epoch milliseconds into a "yyyy-MM-dd'T'HH:mm:ss'Z'" string for the long-timestamp constructor.
 * A bitmask constructor replaces chosen arguments with defaults. equals compares all four fields,
 * while hashCode uses only id and data.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public final class CarDataItem implements Serializable {
    /**
     * Shared by every instance; format builds a new SimpleDateFormat on each call, so this object
     * keeps no format state.
     */
    public static final TimestampFormatter formatter = new TimestampFormatter(null);
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("data")
    @Expose
    private List<Integer> data;
    @SerializedName("jobId")
    @Expose
    private String jobId;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;

    public static final class TimestampFormatter {
        private TimestampFormatter() {
        }

        /**
         * The argument is ignored; this constructor only chains to the private one.
         */
        public TimestampFormatter(EmptyHolder emptyHolder) {
            this();
        }

        public final String format(long millis) {
            TimeZone tz = TimeZone.getTimeZone("UTC");
            // For example, 0 milliseconds formats as 1970-01-01T00:00:00Z.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            df.setTimeZone(tz);
            String formatted = df.format(new Date(millis));
            Intrinsics.checkExpressionValueIsNotNull(formatted, "df.format(Date(this))");
            return formatted;
        }
    }

    public final String getId() {
        return this.id;
    }

    public final List<Integer> getData() {
        return this.data;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CarDataItem)) {
            return false;
        }
        CarDataItem other2 = (CarDataItem) other;
        if (!Intrinsics.areEqual(this.id, other2.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.data, other2.data)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.jobId, other2.jobId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.timestamp, other2.timestamp)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Empty data hashes to 0 whatever the id is. Otherwise the result is the id hash XORed
        // with the XOR of all the values, because Integer.hashCode is the value itself; for
        // example, data [3, 5] gives idHash ^ 6.
        if (!this.data.isEmpty()) {
            int idHash = this.id.hashCode();
            Iterator<Integer> iterator = this.data.iterator();
            if (!iterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            // XOR of the hash codes of all data values
            int reduced = iterator.next().intValue();
            while (iterator.hasNext()) {
                int value = iterator.next().intValue();
                reduced = reduced ^ Integer.valueOf(value).hashCode();
            }
            return idHash ^ reduced;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "CarDataItem(id=" + this.id + ", data=" + this.data + ", jobId=" + this.jobId + ", timestamp=" + this.timestamp + ")";
    }

    public CarDataItem() {
        // A mask of 15 sets bits 1, 2, 4 and 8, so id becomes "", data becomes an empty list, and
        // jobId and timestamp become null.
        this(null, null, null, null, 15, null);
    }

    public CarDataItem(String id, List<Integer> data, String jobId, String timestamp) {
        // id and data must be non-null, and Intrinsics throws otherwise; jobId and timestamp may
        // be null.
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.id = id;
        this.data = data;
        this.jobId = jobId;
        this.timestamp = timestamp;
    }

    public CarDataItem(String str, List list, String str2, String str3, int i, EmptyHolder emptyHolder) {
        // Each bit of i replaces one argument with its default: 1 for id, 2 for data, 4 for jobId
        // and 8 for timestamp. For example, i=6 keeps str and str3.
        this((i & 1) != 0 ? "" : str,
                (i & 2) != 0 ? java.util.Collections.<Integer>emptyList() : list,
                (i & 4) != 0 ? null : str2,
                (i & 8) != 0 ? null : str3);
    }

    public CarDataItem(String id, List<Integer> data, String jobId, long timestamp) {
        // The milliseconds are stored as the UTC string produced by formatter.
        this(id, data, jobId, formatter.format(timestamp));
    }
}
