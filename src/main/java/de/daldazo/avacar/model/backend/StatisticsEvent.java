/*
 * Data holder for one usage statistics event: name, period, usage count, timestamp, country, and
 * transmission, activity and persistence flags. Within this class only the id has a setter; the
 * other fields are read through getters.
 */
package de.daldazo.avacar.model.backend;

import de.daldazo.avacar.ui.language.Country;

import app.core.Identifiable;

public class StatisticsEvent implements Identifiable {

	/**
	 * Each period carries a one-letter shortcut, kept in a package-private field with no getter.
	 */
	public enum Period2 {
		DAY("T"),
		WEEK("W"),
		MONTH("M"),
		INIT_REGISTERED("A"),
		INIT_SERVICE_PARTNER("P"),
		INIT_DATA_PLUG("D"),
        DAILY_ACTIVE_USER("V"),
        WEEKLY_ACTIVE_USER("U");

		String shortcut;
		Period2(String shortcut) {
			this.shortcut = shortcut;
		}
	}

    private long id;

	private String eventName;

	private Period2 period;

	private int usageCount;

	private long timestamp;

	private Country country;

	private boolean transmitted;

	private boolean active;

	private boolean persisted;

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	public long getTimestamp() { return timestamp; }

	public boolean isTransmitted() { return transmitted; }

	public String getEventName() { return eventName; }

	public boolean isPersisted() { return persisted; }

	public Period2 getPeriod() { return period; }

	public int getUsageCount() { return usageCount; }

	public Country getCountry() { return country; }

	public boolean isActive() { return active; }
}
