/*
 * Turns a vehicle's configured batch requests into a polling schedule and reports the results. The
 * constructor wraps each request in a ScheduleItem in the pending list. getItems picks up to
 * pickCount of the items whose interval has elapsed, records the first as lastScheduledItem and
 * drops the picks from the pending list. loadItem reads lastScheduledItem, so it needs a prior
 * pick by getItems.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Schedules the configured requests of a vehicle and hands the collected
 * {@link CarData} to the data callback.
 */
public final class CarDataCollector implements ItemStore {
    private final String vehicleId;
    private final Callback<CarData, UnitValue> dataCallback;
    private final int pickCount;
    /**
     * Shrinks as getItems removes picked items; isLoaded reports true once it is empty.
     */
    private final ArrayList<ScheduleItem> pendingItems;
    private final String collectionName;
    /**
     * Set by getItems to the first picked item; loadItem takes the ASAM value and hash of its
     * request from here.
     */
    public ScheduleItem lastScheduledItem;

    @Override
    public ArrayList<ScheduleItem> getItems() {
        long time = new Date().getTime();
        // Only items whose interval has elapsed can be scheduled
        ArrayList<ScheduleItem> expired = new ArrayList<>();
        for (ScheduleItem item : this.pendingItems) {
            if (this.isExpired(item, time)) {
                expired.add(item);
            }
        }
        // expired is a fresh list, so the random removals inside pickRandomElements leave
        // pendingItems untouched until removeAll below.
        ArrayList<ScheduleItem> picked = this.pickRandomElements(expired, this.pickCount);
        if (picked.size() > 0) {
            this.lastScheduledItem = picked.get(0);
            this.pendingItems.removeAll(picked);
        }
        return picked;
    }

    /**
     * Removes up to {@code count} random elements from the list and returns them.
     * An empty list is returned as it is.
     */
    private ArrayList<ScheduleItem> pickRandomElements(ArrayList<ScheduleItem> pickRandomElements, int count) {
        if(pickRandomElements.isEmpty()) {
            return pickRandomElements;
        } else {
            ArrayList<ScheduleItem> picked = new ArrayList<>();
            Random random = new Random();
            int i = 0;
            // Each round removes the chosen element, so nothing is picked twice; a count of zero
            // or less yields an empty list.
            while(i < count) {
                if(pickRandomElements.isEmpty()) {
                    return picked;
                }
                picked.add(pickRandomElements.remove(random.nextInt(pickRandomElements.size())));
                ++i;
            }
            return picked;
        }
    }

    @Override
    public boolean isEmpty2() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        return this.pendingItems.isEmpty();
    }

    /**
     * Builds the {@link CarData} from the response to the last scheduled item and
     * passes it to the data callback. A missing response passes {@code null}; a row
     * without data aborts with {@code null}.
     */
    @Override
    public void loadItem(long jobId, PduResponse response) {
        CarData dataToSend = null;
        if(response != null) {
            long timestamp = response.getTimestamp();
            ArrayList<CarDataItem> carDataItems = new ArrayList<>();
            for(PduResponseRow row : response.getRows()) {
                List dataField = ArrayUtils.asList(row.getDataField());
                // Every item shares the response timestamp and is labelled with the collection
                // name plus the job id, e.g. job 42 gives "DataCollection42".
                CarDataItem carDataItem = new CarDataItem(this.lastScheduledItem.getRequest().getAsam(), dataField, this.collectionName + jobId, timestamp);
                if(carDataItem.getData().isEmpty()) {
                    Log2.withTag("pdulib");
                    Log2.logUntagged("CarDataItem data was empty aborting");
                    // A single empty row discards the rows already built and reports null instead
                    // of partial data.
                    this.dataCallback.invoke(null);
                    return;
                }
                carDataItems.add(carDataItem);
            }
            dataToSend = new CarData(this.vehicleId, carDataItems, this.lastScheduledItem.getRequest().hashCode(), false, 8, null);
        }
        this.dataCallback.invoke(dataToSend);
    }

    private final boolean isExpired(ScheduleItem item, long timestamp) {
        // For example, now 10000, last scheduled 4000 and interval 5000 gives 6000 >= 5000, so the
        // item is expired.
        return ((timestamp - item.getLastScheduled()) >= item.getRequest().getInterval());
    }

    public CarDataCollector(String vin, CollectorConfig configuration, Callback<? super CarData, UnitValue> carDataCallback, int pickCount) {
        super();
        Intrinsics.checkNotNullParameter(vin, "vin");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(carDataCallback, "carDataCallback");
        this.vehicleId = vin;
        this.dataCallback = (Callback<CarData, UnitValue>)carDataCallback;
        this.pickCount = pickCount;
        // Adding through this alias fills pendingItems, since both names refer to the same list.
        Collection items = new ArrayList();
        this.pendingItems = (ArrayList<ScheduleItem>)items;
        this.collectionName = "DataCollection";
        // One schedule item per configured request
        for(PduBatchRequest r : configuration.getRequests()) {
            items.add(new ScheduleItem(r));
        }
    }

    public CarDataCollector(String str, CollectorConfig collectorConfig, Callback function1, int i, int i2, EmptyHolder defaultConstructorMarker) {
        // Bit 8 of the mask marks pickCount as omitted, which then defaults to 1; a mask of 8 with
        // i of 5 still picks one item per call.
        this(str, collectorConfig, function1, (i2 & 8) != 0 ? 1 : i);
    }
}
