/*
 * Walks a vehicle's ECUs in first-in first-out order, starting from the first gateway ECU, and
 * records one fingerprint per answered request. getItems takes the head of the queue, remembers it
 * with the pick time and returns its batch request. loadItem then reads the response against that
 * remembered ECU, adds a fingerprint to scanResults and appends any ECUs the response lists. Call
 * initializeWithRootEcu or restoreState first, and call loadItem only after getItems has picked an
 * item. onQueueChanged hears every queue change except restoreState, and onScanResult receives
 * each new fingerprint.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DefaultTingelTourStrategy implements VehicleDataSource {
	public static final Companion Companion = new Companion(null);
	private final TingelTourConfiguration configuration;
	private final EcuSource pduResponseInterpreter;
	/**
	 * ECUs still to be scanned: getItems removes from the front and loadItem appends at the back,
	 * which gives the first-in first-out order.
	 */
	private List<EcuConfiguration> queue = new ArrayList<>();
	private final VehicleBatch scanResults;
	/**
	 * Stays -1 until the first pick, and loadItem subtracts it from the current time to get the
	 * response time.
	 */
	private long lastPickTime;
	/**
	 * The ECU most recently handed out; loadItem reads its node and ECU ids, so a response must
	 * follow a pick.
	 */
	private EcuConfiguration scheduledItem;
	private Callback<? super List<EcuConfiguration>, UnitValue> onQueueChanged;
	private Callback<? super FingerprintEcu, UnitValue> onScanResult;

	private final ArrayList<ScheduleItem> buildRequests(EcuConfiguration item) {
		return CollectionUtils.arrayListOf(new ScheduleItem[]{new ScheduleItem(item.getPduBatchRequest())});
	}

	/**
	 * Linear search that returns the first configured ECU with a matching id, or null if none
	 * matches.
	 */
	private final EcuConfiguration findEcuById(int id) {
		Iterator iterator = ((Iterable) this.configuration.getEcus()).iterator();

		Object found;
		while (true) {
			if (iterator.hasNext()) {
				Object element = iterator.next();
				if (((EcuConfiguration) element).getEcuId() != id) {
					continue;
				}

				found = element;
				break;
			}

			found = null;
			break;
		}

		return (EcuConfiguration) found;
	}

	public final void setOnQueueChanged(Callback<? super List<EcuConfiguration>, UnitValue> onQueueChanged) {
		this.onQueueChanged = onQueueChanged;
	}

	@Override
	public boolean isEmpty2() {
		return false;
	}

	@Override
	public boolean isLoaded() {
		return this.queue.isEmpty();
	}

	public final void initializeWithRootEcu() {
		Log2.withTag("pdulib");
		Log2.logFormatted("Initialize DefaultTingelTourStrategy with Root ECU", new Object[0]);
		// If no configured ECU has the first gateway id, nothing is queued and no callback fires.
		EcuConfiguration rootEcuConfig = this.findEcuById(((Number) CollectionUtils.first(this.configuration.getGatewayEcuIds())).intValue());
		if (rootEcuConfig != null) {
			this.queue.add(rootEcuConfig);
			Callback<? super List<EcuConfiguration>, UnitValue> callback = this.onQueueChanged;
			if (callback != null) {
				callback.invoke(this.queue);
			}
		}

	}

	// Takes the next ECU from the queue and builds the requests for it.
	@Override
	public ArrayList<ScheduleItem> getItems() {
		Log2.withTag("pdulib");
		Log2.logFormatted("TT - pickItems", new Object[0]);
		if (this.isLoaded()) {
			Log2.withTag("pdulib");
			Log2.logFormatted("TT - shouldStop", new Object[0]);
			// An empty list tells the caller the walk is finished.
			return new ArrayList<>();
		} else {
			this.scheduledItem = this.queue.remove(0);
			Callback<? super List<EcuConfiguration>, UnitValue> callback = this.onQueueChanged;
			if (callback != null) {
				callback.invoke(this.queue);
			}

			this.lastPickTime = System.currentTimeMillis();
			return this.buildRequests(this.scheduledItem);
		}
	}

	@Override
	public void loadItem(long timestamp, PduResponse response) {
		if (response != null) {
			Log2.withTag("pdulib");
			Log2.logFormatted("TT - onResponse", new Object[0]);
			// An ECU picked at 1000 ms and answered at 1250 ms gets 250.
			long responseTime = System.currentTimeMillis() - this.lastPickTime;
			String vehicleVin = this.configuration.getVehicleVin();
			int nodeId = this.scheduledItem.getNodeId();
			int ecuId = this.scheduledItem.getEcuId();
			String name = this.pduResponseInterpreter.parseName(response);
			String code = this.pduResponseInterpreter.parseCode(response);
			// A timestamp of 42 gives the source "TingelTour42".
			String source = "TingelTour" + timestamp;
			FingerprintEcu fingerprintEcu = new FingerprintEcu(vehicleVin, nodeId, ecuId, name, code, responseTime, source);
			// The fingerprint is stored and reported before the response is checked, so short or
			// failed responses still leave an entry.
			this.scanResults.getItems().add(fingerprintEcu);
			Callback<? super FingerprintEcu, UnitValue> scanCallback = this.onScanResult;
			if (scanCallback != null) {
				scanCallback.invoke(fingerprintEcu);
			}

			// A response with fewer than five rows queues no new ECUs.
			if (response.getRows().length < 5) {
				Log2.withTag("pdulib");
				Log2.logDebug("Got invalid pdu response [" + response + ']');
			} else {
				response.setVehicleVin(this.configuration.getVehicleVin());
				PduResponseRow statusRow = response.getRows()[EcuResponseParser.Companion.getStatusRow()];
				PduResponseRow dataRow = response.getRows()[EcuResponseParser.Companion.getDataRow()];
				ArrayList<EcuConfiguration> ecus;
				// A clean status row is read as a list of ECUs; otherwise a clean data row is read
				// as sub-ECUs; if both rows carry errors, the method returns with the queue
				// unchanged and no callback.
				if (statusRow.getErrorCode() == 0) {
					ecus = this.pduResponseInterpreter.parseEcus(response);
				} else {
					if (dataRow.getErrorCode() != 0) {
						return;
					}

					ecus = this.pduResponseInterpreter.parseSubEcus(response);
				}

				// Queue only ECUs other than the one that was just scanned
				List<EcuConfiguration> newEcus = new ArrayList<>();
				for (EcuConfiguration ecu : ecus) {
					// Only the node id is compared, so ECUs repeated across different responses
					// are all queued.
					if (ecu.getNodeId() != this.scheduledItem.getNodeId()) {
						newEcus.add(ecu);
					}
				}

				Log2.withTag("pdulib");
				Log2.logFormatted("TT - got " + newEcus.size() + " new subEcus", new Object[0]);
				this.queue.addAll(newEcus);
				Callback<? super List<EcuConfiguration>, UnitValue> callback = this.onQueueChanged;
				if (callback != null) {
					callback.invoke(this.queue);
				}

			}
		}
	}

	public final void restoreState(List<FingerprintEcu> fingerprintEcus, List<EcuConfiguration> queue) {
		Log2.withTag("pdulib");
		Log2.logFormatted("Initialize DefaultTingelTourStrategy with existing Queue", new Object[0]);
		Log2.logFormatted("Already identified " + fingerprintEcus.size() + " ecus", new Object[0]);
		// The given list becomes the queue itself, and no queue callback fires here.
		this.scanResults.setItems(fingerprintEcus);
		this.queue = queue;
	}

	public final void setOnScanResult(Callback<? super FingerprintEcu, UnitValue> onScanResult) {
		this.onScanResult = onScanResult;
	}

	public VehicleBatch getScanResults() {
		return this.scanResults;
	}

	public DefaultTingelTourStrategy(TingelTourConfiguration configuration, EcuSource pduResponseInterpreter) {
		this.configuration = configuration;
		this.pduResponseInterpreter = pduResponseInterpreter;
		// Results start tagged with the configured vehicle VIN.
		this.scanResults = new VehicleBatch(this.configuration.getVehicleVin(), (String) null, 0L, 6, (DefaultConstructorMarker) null);
		this.lastPickTime = -1L;
	}


	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
