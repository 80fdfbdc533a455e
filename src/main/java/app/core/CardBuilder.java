/*
 * Holds one smartcard's content as a ViewModel. Several differently named setters write the same
 * backing field: five for the description, four for the first button's text and six for its
 * action, for example. Whichever setter a card calls last wins. The visibility getters are derived
 * from the stored values, not set directly. The handle methods run the stored action when one
 * exists and do nothing otherwise.
 */
package app.core;

import androidx.lifecycle.ViewModel;

/**
 * The content of one smartcard, kept across configuration changes: the message, the two buttons
 * with their actions, and the icon with its colours. SmartcardFragment binds it; each card fills
 * it in onCreate (cards name the same fields in several ways, all served here).
 */
public class CardBuilder extends ViewModel {
    /**
     * getTitleText and getTitle both return this field, which stays null until setTitle is called.
     */
    private String titleText;
    /**
     * Every description setter writes here, and getDefaultTitle also reads this field.
     */
    private CharSequence descriptionText;
    private String firstButtonText;
    private String secondButtonText;
    /**
     * This flag can make the second button visible on its own, even when no text is set.
     */
    private boolean secondButtonShown;
    /**
     * This value is only stored and returned through isShowDescription, and it defaults to false.
     */
    private boolean showDescription;
    private Runnable firstAction;
    private Runnable secondAction;
    /**
     * The Integer fields are boxed so that null can mean "not set", kept apart from any int value
     * such as 0.
     */
    private Integer iconRes;
    private Integer iconTintRes;
    private Integer backgroundColorRes;
    private Integer textColorRes;
    private Integer okButtonColorRes;
    private Integer overlayRes;
    private boolean highlighted;
    private boolean cancelable;
    private boolean compact;

    // Message
    public String getTitleText() {
        return titleText;
    }

    public String getTitle() {
        return titleText;
    }

    public void setTitle(String title) {
        titleText = title;
    }

    /** Shown when the card sets no title. */
    public CharSequence getDefaultTitle() {
        // The result is never null: with no description set, it is the empty string.
        return descriptionText != null ? descriptionText : "";
    }

    public CharSequence getDescription() {
        return descriptionText;
    }

    public void setDescription(CharSequence text) {
        descriptionText = text;
    }

    public void setDescriptionText(String text) {
        descriptionText = text;
    }

    public void setText(String text) {
        descriptionText = text;
    }

    public void setContent(CharSequence text) {
        descriptionText = text;
    }

    public void setContentText(String text) {
        descriptionText = text;
    }

    public void setShowDescription(boolean show) {
        showDescription = show;
    }

    // First (confirm) button
    public String getFirstButtonText() {
        return firstButtonText;
    }

    public void setPositiveText(String text) {
        firstButtonText = text;
    }

    public void setOkButtonText(String text) {
        firstButtonText = text;
    }

    public void setAcceptText(String text) {
        firstButtonText = text;
    }

    public void setLoginLabel(String text) {
        firstButtonText = text;
    }

    public boolean isFirstButtonVisible() {
        // There is no separate flag for this button. Any non-null text shows it, even an empty
        // string, and it is hidden only while the text is null.
        return firstButtonText != null;
    }

    public void setPositiveAction(Runnable action) {
        firstAction = action;
    }

    public void setPrimaryAction(Runnable action) {
        firstAction = action;
    }

    public void setPrimaryInfoAction(Runnable action) {
        firstAction = action;
    }

    public void setOnConfirmClickedCallback(Runnable action) {
        firstAction = action;
    }

    public void setOnAcceptClick(Runnable action) {
        firstAction = action;
    }

    public void setLoginAction(Runnable action) {
        firstAction = action;
    }

    public void handleFirstButton() {
        // A card that sets no first action gets a button that does nothing on tap.
        if (firstAction != null) {
            firstAction.run();
        }
    }

    // Second button
    public String getSecondButtonText() {
        return secondButtonText;
    }

    public String getSecondaryTitle() {
        return secondButtonText;
    }

    public void setSecondaryTitle(String text) {
        secondButtonText = text;
    }

    public void setNegativeText(String text) {
        secondButtonText = text;
    }

    public void setDeclineText(String text) {
        secondButtonText = text;
    }

    public void setShowNegativeAction(boolean show) {
        secondButtonShown = show;
    }

    public void setNegativeVisible(boolean visible) {
        secondButtonShown = visible;
    }

    public boolean isSecondButtonVisible() {
        // Either source makes the button visible. For example, setNegativeVisible(false) followed
        // by setNegativeText("Later") still shows it, so hiding it needs both a false flag and
        // null text.
        return secondButtonShown || secondButtonText != null;
    }

    public void setNegativeAction(Runnable action) {
        secondAction = action;
    }

    public void setSecondaryInfoAction(Runnable action) {
        secondAction = action;
    }

    public void setDismissAction(Runnable action) {
        secondAction = action;
    }

    public void setOnDeclineClick(Runnable action) {
        secondAction = action;
    }

    public void handleSecondButton() {
        if (secondAction != null) {
            secondAction.run();
        }
    }

    // Icon and colours
    public Integer getIcon() {
        return iconRes;
    }

    public void setIcon(Integer res) {
        iconRes = res;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public void setIconRes(Integer res) {
        iconRes = res;
    }

    public void setIconResId(Integer res) {
        iconRes = res;
    }

    public void setTopicIcon(Integer res) {
        iconRes = res;
    }

    /** The icon drawn in the card's icon view. */
    public Integer getBatteryIconRes() {
        // This reads the same iconRes as getIcon and getIconRes, so any of the four icon setters
        // decides what is drawn here.
        return iconRes;
    }

    public Integer getIconTint() {
        return iconTintRes;
    }

    public void setIconTint(Integer res) {
        iconTintRes = res;
    }

    public Integer getIconTintRes() {
        return iconTintRes;
    }

    public Integer getBackgroundColor() {
        return backgroundColorRes;
    }

    public void setBackgroundColor(Integer res) {
        backgroundColorRes = res;
    }

    public void setBackgroundColorId(Integer res) {
        backgroundColorRes = res;
    }

    /** The circle behind the icon takes the card's colour. */
    public Integer getCircleTintRes() {
        // The tint follows setBackgroundColor and setBackgroundColorId, because it has no field of
        // its own.
        return backgroundColorRes;
    }

    public Integer getCircleIconRes() {
        // This returns the value stored by setOverlayRes.
        return overlayRes;
    }

    public void setOverlayRes(Integer res) {
        overlayRes = res;
    }

    public Integer getTextColor() {
        return textColorRes;
    }

    public void setTextColor(Integer res) {
        textColorRes = res;
    }

    public void setOkButtonColorId(Integer res) {
        okButtonColorRes = res;
    }

    public Integer getOkButtonColorId() {
        return okButtonColorRes;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean value) {
        cancelable = value;
    }

    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean value) {
        compact = value;
    }

    public boolean isShowDescription() {
        return showDescription;
    }
}
