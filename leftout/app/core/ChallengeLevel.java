/*
 * Maps a point total to one of five ordered challenge levels. Each level carries its level number,
 * point range and Android resource ids for a title, a colour and several status icons. forPoints
 * compares the total against each maximum in ascending order. fromLevel turns a level number back
 * into a constant and sends unknown numbers to NONE, and the two neighbour checks rely on that
 * fallback.
 */
package app.core;

import de.daldazo.vwconnect.R;

/**
 * The challenge levels with the respective number of points and status icons.
 */
public enum ChallengeLevel {
	/**
	 * Resource arguments follow the constructor's order, where the fourth to sixth icon arguments
	 * are the alternate congratulation, new-period and final congratulation icons, so NONE's final
	 * icon is 0 and PLATINUM's alternate icon is 0.
	 */
	NONE(0, 0, 4999, R.string.level_beginner, R.color.vwLevelBeginner,
			R.drawable.mychallenges_nostatus,
			R.drawable.mychallenges_nostatus,
			R.drawable.mychallenges_coronal_nostatus,
			R.drawable.mychallenges_congratulation_nostatus,
			R.drawable.mychallenges_congratulation_nostatus,
			0),
	BRONZE(1, 5000, 19999, R.string.level_bronze, R.color.vwLevelBronzeLight,
			R.drawable.mychallenges_bronze,
			R.drawable.mychallenges_congratulation_bronze,
			R.drawable.mychallenges_coronal_bronze,
			R.drawable.mychallenges_congratulation_bronze,
			R.drawable.newperiod_confirmed_bronze,
			R.drawable.mychallenges_congratulation_bronze),
	SILVER(2, 20000, 49999, R.string.level_silver, R.color.vwLevelSilverLight,
			R.drawable.mychallenges_silver,
			R.drawable.mychallenges_congratulation_silver,
			R.drawable.mychallenges_coronal_silver,
			R.drawable.mychallenges_congratulation_silver,
			R.drawable.newperiod_confirmed_silver,
			R.drawable.mychallenges_congratulation_silver),
	GOLD(3, 50000, 99999, R.string.level_gold, R.color.vwLevelGoldLight,
			R.drawable.mychallenges_gold,
			R.drawable.mychallenges_congratulation_gold,
			R.drawable.mychallenges_coronal_gold,
			R.drawable.mychallenges_congratulation_gold,
			R.drawable.newperiod_confirmed_gold,
			R.drawable.mychallenges_congratulation_gold),
	/**
	 * forPoints never compares against this -1 maximum and reaches PLATINUM through its final
	 * else, so any total above 99999 lands here, while getMaxPoints still reports -1.
	 */
	PLATINUM(4, 100000, -1, R.string.level_platinum, R.color.vwLevelPlatinumLight,
			R.drawable.mychallenges_platin,
			R.drawable.mychallenges_congratulation_platin,
			R.drawable.mychallenges_coronal_platin, 0,
			R.drawable.newperiod_confirmed_platinum,
			R.drawable.mychallenges_congratulation_platin);

	/**
	 * Number from 0 to 4 that fromLevel maps back to a constant; the neighbour checks compare
	 * these numbers.
	 */
	private int level;
	private int minPoints;
	private int maxPoints;
	private int titleRes;
	private int colorRes;
	private int iconRes;
	private int coronalIconRes;
	private int congratulationIconRes;
	private int altCongratulationIconRes;
	private int finalCongratulationIconRes;
	private int newPeriodIconRes;

	/**
	 * Only maximums are checked, so the ranges must stay contiguous and ascending; e.g. 20000 is
	 * above 4999 and 19999 but within 49999 and yields SILVER, and a negative total yields NONE.
	 */
	public static ChallengeLevel forPoints(final int points) {
		if (points <= NONE.getMaxPoints()) {
			return NONE;
		} else if (points <= BRONZE.getMaxPoints()) {
			return BRONZE;
		} else if (points <= SILVER.getMaxPoints()) {
			return SILVER;
		} else if (points <= GOLD.getMaxPoints()) {
			return GOLD;
		} else {
			return PLATINUM;
		}
	}

	ChallengeLevel(final int level,
				   final int minPoints, final int maxPoints,
				   final int titleRes, final int colorRes,
				   final int iconRes, final int congratulationIconRes,
				   final int coronalIconRes, final int altCongratulationIconRes,
				   final int newPeriodIconRes, final int finalCongratulationIconRes) {
		this.level = level;
		this.minPoints = minPoints;
		this.maxPoints = maxPoints;
		this.titleRes = titleRes;
		this.colorRes = colorRes;
		this.iconRes = iconRes;
		this.congratulationIconRes = congratulationIconRes;
		this.coronalIconRes = coronalIconRes;
		this.altCongratulationIconRes = altCongratulationIconRes;
		this.newPeriodIconRes = newPeriodIconRes;
		this.finalCongratulationIconRes = finalCongratulationIconRes;
	}

	public int getLevel() {
		return level;
	}

	public int getColorRes() {
		return colorRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getCongratulationIconRes() {
		return congratulationIconRes;
	}

	public int getAltCongratulationIconRes() {
		return altCongratulationIconRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getMinPoints() {
		return minPoints;
	}

	public int getMaxPoints() {
		return maxPoints;
	}

	/**
	 * For GOLD, level 4 gives PLATINUM, which is higher, so the result is false; for PLATINUM,
	 * level 5 falls back to NONE (0), so only PLATINUM returns true.
	 */
	public static boolean isAboveNext(final ChallengeLevel level) {
		ChallengeLevel next = fromLevel(level.getLevel() + 1);
		if (level.getLevel() > next.getLevel()) {
			return true;
		}
		return false;
	}

	public static ChallengeLevel fromLevel(final int level) {
		ChallengeLevel ret;

		switch (level) {
			case 1:
				ret = BRONZE;
				break;

			case 2:
				ret = SILVER;
				break;

			case 3:
				ret = GOLD;
				break;

			case 4:
				ret = PLATINUM;
				break;

			// Covers 0, negatives and anything above 4.
			default:
				ret = NONE;
				break;
		}

		return ret;
	}

	/**
	 * For NONE, level -1 falls back to NONE and 0 equals 0, so true; for BRONZE, 0 gives NONE and
	 * 0 differs from 1, so only NONE returns true.
	 */
	public static boolean isPreviousLevelSame(final ChallengeLevel level) {
		return fromLevel(level.getLevel() - 1).getLevel() == level.getLevel();
	}

	public int getCoronalIconRes() {
		return coronalIconRes;
	}

	public int getFinalCongratulationIconRes() {
		return finalCongratulationIconRes;
	}
}
