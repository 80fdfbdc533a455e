/*
 * Serializable pair of int id and int value, read from JSON through Gson, compared and hashed by
 * both fields.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PduComParam implements Serializable {
	public static final Companion Companion = new Companion(null);

	@SerializedName("id")
	@Expose
	private int id;
	@SerializedName("value")
	@Expose
	private int value;

	public PduComParam() {
		// Mask 3 sets both bits, so the no-argument constructor yields id 0 and value 0.
		this(0, 0, 3, null);
	}

	public final int getValue() {
		return this.value;
	}

	public final int getId() {
		return this.id;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof PduComParam)) {
			return false;
		} else {
			PduComParam param = (PduComParam) other;
			return this.id == param.id && this.value == param.value;
		}
	}

	@Override
	public int hashCode() {
		// Integer hash codes equal the ints themselves, so the result is id ^ value; swapping the
		// two gives the same hash, and (5,5) hashes to 0 like (0,0).
		return Integer.valueOf(this.id).hashCode() ^ Integer.valueOf(this.value).hashCode();
	}

	@Override
	public String toString() {
		return "PduComParam(id=" + this.id + ", value=" + this.value + ")";
	}

	public PduComParam(final int id, final int value) {
		this.id = id;
		this.value = value;
	}

	// defaults are applied for every bit set in mask
	public PduComParam(int id, int value, int mask, EmptyHolder marker) {
		// Bit 1 zeroes id and bit 2 zeroes value, so mask 1 on (7, 9) gives (0, 9) and mask 2
		// gives (7, 0).
		this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? 0 : value);
	}

	public static final class Companion {

		private Companion() {
		}

		public Companion(EmptyHolder $constructor_marker) {
			this();
		}
	}
}
