/*
 * Maps the challenge names used as string keys to the classes that implement each challenge.
 * findChallengeClass scans every constant, compares names exactly and falls back to the base
 * Challenge class when nothing matches, so a lookup never returns null.
 */
package app.core;

public enum ChallengeType {
    Dealership("DealershipChallenge", DealershipChallenge.class),
    Double("DoubleChallenge", CarInfoSyncTask.class),
    Fish("FishChallenge", DefaultSetting.class),
    Globetrotter("GlobetrotterChallenge", GlobetrotterChallenge.class),
    Hattrick("HattrickChallenge", NotificationChallenge.class),
    LeMans("LeMansChallenge", DailyUsageTracker.class),
    LifeElixir("LifeElixirChallenge", ElixirChallenge.class),
    RegularGuest("RegularGuestChallenge", TripExtraTracker.class),
    Pudding("PuddingChallenge", RangeDisplayItem.class),
    Santana("SantanaChallenge", ChallengeScoreTask.class),
    EverydayDriver("EverydayDriverChallenge", TripStreakChallenge.class),
    UpChallenge("UpChallenge", PqChallenge.class),
    StrawberryChallenge("StrawberryChallenge", StrawberryChallenge.class),
    FAQChallenge("FAQChallenge", VisitedItemsChallenge.class),
    ExportChallenge("ExportChallenge", TripCountRule.class),
    CarfreeDayChallenge("CarfreeDayChallenge", ExpiryCheckTask.class),
    KarmannChallenge("KarmannChallenge", ChallengeNotifier.class),
    BirthdayChallenge("BirthdayChallenge", BirthdayChallenge.class),
    LoyaltyPointsChallenge("LoyaltyPointsChallenge", UsagePolicy.class),
    MyVolkswagenPictureChallenge("MyVolkswagenPictureChallenge", PictureChallengeHandler.class);

    /**
     * Lookups return this field, so changing a constant's class changes what findChallengeClass
     * returns for that name, whatever the constant or the name says.
     */
    private Class challengeClass;
    private final String challengeName;

    private ChallengeType(String name, Class challengeClass) {
        this.challengeName = name;
        this.challengeClass = challengeClass;
    }

    /**
     * The comparison is case-sensitive. A null name matches nothing because equals is called on
     * the stored name, so it yields Challenge.class. For example, "UpChallenge" returns
     * PqChallenge.class.
     */
    public static Class findChallengeClass(String name) {
        for (ChallengeType challengeType : values()) {
            if (challengeType.getChallengeName().equals(name)) {
                return challengeType.getChallengeClass();
            }
        }
        return Challenge.class;
    }

    public String getChallengeName() {
        return this.challengeName;
    }

    public Class getChallengeClass() {
        return this.challengeClass;
    }
}
