/*
 * Declares public static int arrays that list attributes in a fixed order; there are no methods
 * and no instance state. The first group is built in field initializers from named R.attr
 * constants. The styleableAttrs01 to styleableAttrs25 group is declared blank and filled by the
 * static initializer, mostly from bare int literals. Many arrays repeat another's contents under a
 * new name, but each is its own array object, so editing one list leaves its twins unchanged. The
 * fields are final, yet their elements can still be written by any caller.
 */
package app.core;

import de.daldazo.vwconnect.R;

public final class StyleableAttrs {
    /**
     * Each array holds attribute resource IDs. If one is passed to obtainStyledAttributes, the
     * TypedArray index of an attribute is its position here, so reordering or inserting shifts
     * every later index.
     */
    // Arrays the custom views read by index; each lists its attrs in the order of those indices
    // (res/values declares the attrs).
    public static final int[] layoutAttrs = {R.attr.vwIgnoreClipChildren, R.attr.vwSmoothShadow};
    /**
     * Same two entries in the same order as layoutAttrs, so vwSmoothShadow is index 1 in both;
     * changing one list does not change the other.
     */
    public static final int[] layoutSmoothShadow = {R.attr.vwIgnoreClipChildren, R.attr.vwSmoothShadow};
    /**
     * One entry, so vwHeightConstrained is always index 0; vwExpandableListView holds the same
     * single entry.
     */
    public static final int[] vwListView = {R.attr.vwHeightConstrained};
    public static final int[] vwExpandableListView = {R.attr.vwHeightConstrained};
    /**
     * vwAnimatedDots is index 0 and vwDotStyle index 1 here and in the three arrays below with the
     * same contents.
     */
    public static final int[] VIEW_PAGER_INDICATOR_LAYOUT = {R.attr.vwAnimatedDots, R.attr.vwDotStyle};
    public static final int[] styleableAttrs = {R.attr.vwAnimatedDots, R.attr.vwDotStyle};
    public static final int[] paginationAttrs = {R.attr.vwAnimatedDots, R.attr.vwDotStyle};
    public static final int[] smartcardPagerIndicatorLayout = {R.attr.vwAnimatedDots, R.attr.vwDotStyle};
    /**
     * Leaves out vwAnimatedDots, so vwDotStyle is index 0 here but index 1 in the four arrays
     * above.
     */
    public static final int[] pageIndicatorAttrs = {R.attr.vwDotStyle};
    /**
     * Single entry, so visibleForFeature is read at index 0.
     */
    public static final int[] VISIBLE_FOR_FEATURE = {R.attr.visibleForFeature};
    /**
     * vwFontType is index 0 here and in typeFaceEditTextAttrs.
     */
    public static final int[] typeFaceTextViewAttrs = {R.attr.vwFontType};
    public static final int[] typeFaceEditTextAttrs = {R.attr.vwFontType};
    /**
     * vwButtonStyle comes first, so vwFontType is index 1 for buttons, not 0 as in the two text
     * arrays above.
     */
    public static final int[] typeFaceButtonAttrs = {R.attr.vwButtonStyle, R.attr.vwFontType};
    /**
     * Four entries: vwHint 0, vwIcon 1, vwShowSeparator 2, vwText 3.
     */
    public static final int[] multilineTextAttrs = {R.attr.vwHint, R.attr.vwIcon, R.attr.vwShowSeparator, R.attr.vwText};
    /**
     * Fourteen entries with vwMiniIconTint at 8 and vwTitle last at 13; an insertion anywhere
     * before vwTitle moves it to 14.
     */
    public static final int[] layoutViewTextInfoImage = {R.attr.vwLayout, R.attr.vwDescription, R.attr.vwImage,
            R.attr.vwMiniIcon, R.attr.vwRightIcon, R.attr.vwRightIconHeight, R.attr.vwRightIconColor,
            R.attr.vwRightIconWidth, R.attr.vwMiniIconTint, R.attr.vwFullSeparatorType,
            R.attr.vwKeepRightIconWithEyecatcher, R.attr.vwMiddleSeparatorVisible, R.attr.vwListSeparatorVisible,
            R.attr.vwTitle};
    /**
     * Eleven entries with vwTitle at index 9 and vwTitleTextAppearance at 10; infoRowAttrs repeats
     * the same list.
     */
    public static final int[] settingsRow = {R.attr.vwDescription, R.attr.vwInfo, R.attr.vwInfoTextAppearance,
            R.attr.vwDisabled, R.attr.vwArrowVisible, R.attr.vwLogo, R.attr.vwNewLabelVisible,
            R.attr.vwSeparatorVisible, R.attr.vwSwitchVisible, R.attr.vwTitle, R.attr.vwTitleTextAppearance};
    public static final int[] infoRowAttrs = {R.attr.vwDescription, R.attr.vwInfo, R.attr.vwInfoTextAppearance,
            R.attr.vwDisabled, R.attr.vwArrowVisible, R.attr.vwLogo, R.attr.vwNewLabelVisible,
            R.attr.vwSeparatorVisible, R.attr.vwSwitchVisible, R.attr.vwTitle, R.attr.vwTitleTextAppearance};
    /**
     * Orders the shared attrs differently from settingsRow: vwTitle is 0 and vwDescription 1 here,
     * against 9 and 0 there, so indices from one do not fit the other.
     */
    public static final int[] settingsRowItem = {R.attr.vwTitle, R.attr.vwDescription, R.attr.vwArrowVisible};
    /**
     * Thirteen entries ending with vwSubHeadline 10, vwHeadline 11 and vwSubHeadlineVisibility 12;
     * cardHeaderViewAttrs repeats them.
     */
    public static final int[] cardHeader = {R.attr.vwTextColor, R.attr.vwBackgroundImage, R.attr.vwLogo,
            R.attr.vwRightIcon, R.attr.vwSubHeadlineIcon, R.attr.vwIconColorMask, R.attr.vwMiniIconTint,
            R.attr.vwRightIconVisible, R.attr.vwSubHeadlineIconVisible, R.attr.vwSeparatorVisible,
            R.attr.vwSubHeadline, R.attr.vwHeadline, R.attr.vwSubHeadlineVisibility};
    public static final int[] cardHeaderViewAttrs = {R.attr.vwTextColor, R.attr.vwBackgroundImage, R.attr.vwLogo,
            R.attr.vwRightIcon, R.attr.vwSubHeadlineIcon, R.attr.vwIconColorMask, R.attr.vwMiniIconTint,
            R.attr.vwRightIconVisible, R.attr.vwSubHeadlineIconVisible, R.attr.vwSeparatorVisible,
            R.attr.vwSubHeadline, R.attr.vwHeadline, R.attr.vwSubHeadlineVisibility};
    /**
     * Eighteen entries: vwInputType is 0, vwText 14 and vwFontType last at 17.
     */
    public static final int[] editTextAttrs = {R.attr.vwInputType, R.attr.vwLayout, R.attr.vwHint,
            R.attr.vwDescription, R.attr.vwImage, R.attr.vwImageHeight, R.attr.vwImageContainerWidth,
            R.attr.vwImageWidth, R.attr.vwMaxLength, R.attr.vwMiniIcon, R.attr.vwMiniIconHeight,
            R.attr.vwMiniIconTint, R.attr.vwMiniIconWidth, R.attr.vwSeparatorVisibility, R.attr.vwText,
            R.attr.vwTextColor, R.attr.vwTextMarginTop, R.attr.vwFontType};
    /**
     * Ten entries; vwRightIcon is index 4 here and in layoutViewTextInfoImage, but index 1 in
     * bigIconAndOneText.
     */
    public static final int[] layoutViewSpinner = {R.attr.vwLayout, R.attr.vwDescription,
            R.attr.vwRightIconHidesWhenDisabled, R.attr.vwImage, R.attr.vwRightIcon, R.attr.vwMiniIconTint,
            R.attr.vwFullSeparatorType, R.attr.vwMiddleSeparatorVisible, R.attr.vwListSeparatorVisible,
            R.attr.vwRightIconVisibility};
    /**
     * Seven entries from vwImage at 0 to vwText at 6, with vwShowSeparator at 5.
     */
    public static final int[] bigIconAndOneText = {R.attr.vwImage, R.attr.vwRightIcon, R.attr.vwImageScale,
            R.attr.vwMiniIconTint, R.attr.vwFullSeparatorType, R.attr.vwShowSeparator, R.attr.vwText};
    /**
     * vwIcon is index 0 and vwImage index 1.
     */
    public static final int[] imageWithAdditionalIcon = {R.attr.vwIcon, R.attr.vwImage};
    /**
     * Seven entries with vwSubHeadline at 0 and vwHeadline at 5, unlike cardHeader where they sit
     * at 10 and 11.
     */
    public static final int[] layoutCard = {R.attr.vwSubHeadline, R.attr.vwTitle, R.attr.vwHideHeader, R.attr.vwLogo,
            R.attr.vwHorizontalMargin, R.attr.vwHeadline, R.attr.vwSubHeadlineVisibility};
    /**
     * vwIcon 0, vwSeparatorVisibility 1, vwTitle 2.
     */
    public static final int[] servicesItemAttrs = {R.attr.vwIcon, R.attr.vwSeparatorVisibility, R.attr.vwTitle};
    /**
     * Eleven entries; vwProgress is index 7 and vwTextColor index 9.
     */
    public static final int[] circleView = {R.attr.vwIconSize, R.attr.vwShowValue, R.attr.vwFont, R.attr.vwIcon,
            R.attr.vwLargeCurve, R.attr.vwUnitSpacing, R.attr.vwUnitTextSize, R.attr.vwProgress,
            R.attr.vwTextOffsetX, R.attr.vwTextColor, R.attr.vwPercentTextSize};

    /**
     * Blank finals: Java requires each of these 25 fields to be assigned exactly once in the
     * static block below, which runs when the class is first initialized.
     */
    public static final int[] styleableAttrs01;
    public static final int[] styleableAttrs02;
    public static final int[] styleableAttrs03;
    public static final int[] styleableAttrs04;
    public static final int[] styleableAttrs05;
    public static final int[] styleableAttrs06;
    public static final int[] styleableAttrs07;
    public static final int[] styleableAttrs08;
    public static final int[] styleableAttrs09;
    public static final int[] styleableAttrs10;
    public static final int[] styleableAttrs11;
    public static final int[] styleableAttrs12;
    public static final int[] styleableAttrs13;
    public static final int[] styleableAttrs14;
    public static final int[] styleableAttrs15;
    public static final int[] styleableAttrs16;
    public static final int[] styleableAttrs17;
    public static final int[] styleableAttrs18;
    public static final int[] styleableAttrs19;
    public static final int[] styleableAttrs20;
    public static final int[] styleableAttrs21;
    public static final int[] styleableAttrs22;
    public static final int[] styleableAttrs23;
    public static final int[] styleableAttrs24;
    public static final int[] styleableAttrs25;

    static {
        // Most entries from here on are bare int literals rather than R.attr names, so the code
        // gives no name for a position; match an array's order against the code that reads it
        // before editing.
        styleableAttrs01 = new int[]{2130968672};
        // Eighteen entries, indices 0 to 17.
        styleableAttrs02 = new int[]{16843039, 16843840, 2130968661, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968679, 2130968680, 2130968681, 2130969046, 2130969377, 2130969379, 2130969380, 2130969383, 2130969491, 2130969494};
        styleableAttrs03 = new int[]{2130968780, 2130968928, 2130969029, 2130969084, 2130969120, 2130969396, 2130969397, 2130969437, 2130969646, 2130969647, 2130969659};
        styleableAttrs04 = new int[]{2130968908, 2130969051, 2130969060, 2130969079, 2130969115, 2130969698, 2130969757};
        styleableAttrs05 = new int[]{2130968618, 2130969541};
        // Same contents as layoutAttrs and layoutSmoothShadow, yet a third separate array.
        styleableAttrs06 = new int[]{R.attr.vwIgnoreClipChildren, R.attr.vwSmoothShadow};
        styleableAttrs07 = new int[]{2130969075, 2130969085, 2130969087, 2130969462, 2130969503, 2130969511, 2130969617};
        styleableAttrs08 = new int[]{2130969028, 2130969052, 2130969079, 2130969085, 2130969091, 2130969258, 2130969462, 2130969504, 2130969505, 2130969511, 2130969563, 2130969698, 2130969757};
        styleableAttrs09 = new int[]{2130968690, 2130968886, 2130968908, 2130969065, 2130969079, 2130969080, 2130969081, 2130969082, 2130969116, 2130969309, 2130969310, 2130969311, 2130969312, 2130969488, 2130969617, 2130969690, 2130969749, 2130969761};
        styleableAttrs10 = new int[]{2130969065, 2130969075, 2130969511, 2130969617};
        styleableAttrs11 = new int[]{2130969078, 2130969487, 2130969685};
        styleableAttrs12 = new int[]{2130968908, 2130969111, 2130969112, 2130969119, 2130969360, 2130969489, 2130969508, 2130969511, 2130969512, 2130969698, 2130969701};
        styleableAttrs13 = new int[]{2130969051, 2130969119, 2130969360};
        styleableAttrs14 = new int[]{2130968886, 2130968908, 2130969063, 2130969079, 2130969085, 2130969086, 2130969503, 2130969506, 2130969511, 2130969756};
        styleableAttrs15 = new int[]{2130968886, 2130968908, 2130969079, 2130969085, 2130969309, 2130969310, 2130969311, 2130969312, 2130969462, 2130969503, 2130969504, 2130969506, 2130969511, 2130969617};
        // Four named entries: vwBackButtonVisible 0, vwMoreButtonVisible 1, vwToolbarTitle 2,
        // vwMoreButtonType 3.
        styleableAttrs16 = new int[]{R.attr.vwBackButtonVisible, R.attr.vwMoreButtonVisible, R.attr.vwToolbarTitle, R.attr.vwMoreButtonType};
        styleableAttrs17 = new int[]{2130969500, 2130969617};
        styleableAttrs18 = new int[]{2130968906};
        styleableAttrs19 = new int[]{2130969118};
        // Holds the same single value as styleableAttrs19.
        styleableAttrs20 = new int[]{2130969118};
        styleableAttrs21 = new int[]{2130968683};
        // Two entries; its second value is also the only entry of styleableAttrs23 and
        // styleableAttrs24, where it sits at index 0 rather than 1.
        styleableAttrs22 = new int[]{2130969759, 2130969760};
        styleableAttrs23 = new int[]{2130969760};
        styleableAttrs24 = new int[]{2130969760};
        // Two entries, indices 0 and 1.
        styleableAttrs25 = new int[]{2130968782, 2130969384};
    }
}
