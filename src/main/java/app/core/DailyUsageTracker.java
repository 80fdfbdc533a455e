package app.core;

import de.daldazo.avacar.model.car.Trip;

public class DailyUsageTracker extends Challenge
{
	private static final String TAG = "kqyWVQ4Nt1";
	/**
	 * 206 bytes of 7 bits each give 1442 slots. Minute 1439 falls in byte 205, slot 4, so at most
	 * 1440 slots are ever set.
	 */
	private byte[] minuteBits = new byte[207-1]; // 1440 minutes need to be represented
	/**
	 * Slot p is bit 6-p. lowMasks[p] covers slots p to 6 and highMasks[p] covers slots 0 to p. Bit
	 * 7 is never used.
	 */
	private static byte[] lowMasks = { 127, 63, 31, 15, 7, 3, 1};
	private static byte[] highMasks = { 64, 96, 112, 120, 124, 126, 127};

	/**
	 * We get the value based on the 1440 minutes we have stored
	 */
	@Override
	public double getProgressPercent(Object item) {
		if (isCompleted ()) {
			return 100;
		}

		// For example, 720 marked minutes give 50.
		return (getAccumulated() * 100) / (24 * 60); //TODO, extract the constants
	}

	@Override
	public boolean matchesSample(Object item) {
		if (item instanceof Trip) {
			return accumulateSample((Trip) item);
		} else {
			return false;
		}
	}

	@Override
	protected  boolean accumulateSample(Trip trip) {

		// Get minutes of the day
		long sMin = DateUtils.timeOfDaySeconds (trip.getStartTime ()) / 60;
		long eMin = DateUtils.timeOfDaySeconds (trip.getEndTime ()) / 60;

		long duration = trip.getEndTime () - trip.getStartTime ();
		// If the end minute is not after the start minute, or the trip lasts a day or more, it is
		// taken to cross midnight. Minutes are marked up to 23:59 and then from 0.
		if (eMin <= sMin || duration >= 24 * 60 * 60 * 1000) {
			// we start early morning before we end
			mark (sMin, 23 * 60 + 59);
			sMin = 0;
		}

		mark (sMin, eMin);

		setAccumulated((double)areUnlocksCompleted ()); //TODO should probably change this

		// This is reached only when all 1440 minute bits are set, because bits are only set here
		// and never cleared.
		if (getAccumulated () >= 24 * 60) {
			// Reset
			setLastTripId (trip.getVehicleId ());
			setCompletedAt (trip.getEndTime ());
		}

		// Always return true
		return true;
	}

	private void mark(long sMin, long eMin) {
		int[] sPos = toPositions (sMin);
		int[] ePos = toPositions (eMin);

		if (ePos[0] > sPos[0]) {
			markLowBit (sPos);

			for (int i = sPos[0] + 1; i < ePos[0]; i++) {
				setBits (i, lowMasks[0]);
			}

			markHighBit (ePos);
		} else {
			// Start and end share a byte, so only the slots between them, inclusive, are set. For
			// example, minutes 8 to 10 fall in byte 1 with mask 63 & 120 = 56.
			minuteBits[sPos[0]] = (byte)(minuteBits[sPos[0]] | combineMasks (sPos[1], ePos[1]));
		}
	}

	private void markLowBit(int[] lPos) {
		setBits (lPos[0], lowMasks[lPos[1]]);
	}

	private void markHighBit(int[] hPos) {
		setBits (hPos[0],  highMasks[hPos[1]]);
	}

	private byte combineMasks(int sPos, int ePos) {
		return (byte)(lowMasks[sPos] & highMasks[ePos]);
	}

	private void setBits(int pos, byte mask) {
		minuteBits[pos] = (byte)(minuteBits[pos] | mask);
	}

	/*
	* Returns a 2 element array. Element 0 is which pos it is. Element 1 is 0-6 for 7 positions
	*/
	private int[] toPositions(long minutes) {
		// For example, minute 10 gives {1, 3}.
		return new int[] {(int)(minutes / 7), (int)(minutes % 7)};
	}

	private int areUnlocksCompleted() {
		int count = 0;
		for (byte b : minuteBits) {
			count += countBits (b);
		}
		return count;
	}

	private int countBits(byte b) {
		int count = 0;
		// Bit 7 is skipped because only seven slots per byte hold minutes.
		for (int i = 0; i < 7; i++) {
			count = ((b & 1) == 1) ? count + 1 : count;
			b = (byte)(b >>> 1);
		}

		return count;
	}

	/**
	 * Version update migration code
	 * We will take the accumulated value and fill minuteBits up to that value
	 */
	private void resolveDetail() {
		// This counts the bits of the data just loaded, before the array is replaced.
		int minutes = areUnlocksCompleted ();
		minuteBits = new byte[207 - 1];
		for (int i = 0; i < minuteBits.length; i++) {
			// Whole bytes are filled, so the count rounds up to a multiple of 7. For example, 10
			// minutes become 14.
			if (minutes > 0) {
				minuteBits[i] = lowMasks[0];
				minutes -= 7;
			} else {
				minuteBits[i] = 0;
			}
		}
	}

	@Override public void onStart ()
	{
		if (getSourceName () != null)
		{
			minuteBits = getSourceName ().getBytes ();
			// Any other length is treated as the older format and converted to a count-based fill.
			if(minuteBits.length != (207 - 1)) {
				AppLog.warn(TAG, "Issue with older logic, So transfer the progress");
				resolveDetail();
			}
		}
		else {
			for(int i=0; i<minuteBits.length; i++) {
				minuteBits[i] = 0;
			}
		}
	}

	@Override public void onStop ()
	{
		// Stored as a String, which onStart reads back with getBytes.
		setSourceName (new String (minuteBits));
	}

	@Override public double scaleToTarget (double input)
	{
		return (input / 100.0) * (24 * 60); // TODO extract the magic number
	}

}
