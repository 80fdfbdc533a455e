/*
 * Holds parallel arrays of ten keys and ten values plus a CurveFit. interpolate reads the fit at a
 * position, and toString appends each key and value pair after the header.
 */
package app.core;

import java.text.DecimalFormat;

import androidx.constraintlayout.core.motion.utils.CurveFit;

public abstract class CurveTable {

	protected int[] keys = new int[10];
	protected float[] values = new float[10];
	private String header;
	private int size;

	protected CurveFit interpolator;

	public float interpolate(float val) {
		// Queries dimension 0 of the fit, so a subclass must assign the interpolator before the
		// first call.
		return (float) this.interpolator.getPos(val, 0);
	}

	@Override
	public String toString() {
		String s = this.header;
		// Prints at most two decimals and drops trailing zeros: 3.14159 prints as 3.14 and 2.0 as
		// 2.
		DecimalFormat form = new DecimalFormat("##.##");
		for (int i = 0; i < Math.min(this.keys.length, this.values.length); i++) {
			s += "[" + this.keys[i] + " , " + form.format((double) this.values[i]) + "] ";
		}
		return s;
	}
}
