/*
 * Builds a card header row by inflating the row layout, reading the header's styled attributes
 * once and applying them to a headline, an optional sub headline with its icon, a logo, a
 * right-hand mini icon and a separator. setupViews binds every view field, so the setters and
 * getters below work only after it has run; before that each field is null. The public methods
 * change the bound views afterwards, swapping title, sub text or logo, toggling visibility and
 * attaching a click listener to the right icon.
 */
package app.core;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.ui.views.layout_view.BaseLayoutView;
import de.daldazo.vwconnect.R;

public class CardHeaderView extends BaseLayoutView {

    private TextView headlineTextView;
    private TextView subHeadlineTextView;
    private ImageView logoView;
    private ImageView subHeadlineIconView;
    private ImageView rightIconView;
    private View separatorView;
    private View subHeadlineLayout;

    protected CardHeaderView() {
        super(null);
    }

    @Override
    protected void setupViews() {

        super.setupViews();

        View rootView = super.inflateLayout(R.layout.view_card_row);
        // Styled attributes of the card header, read by index
        TypedArray typeArray = obtainTypedArray(StyleableAttrs.cardHeaderViewAttrs);

        // Each index picks one attribute from the array; resource ids default to -1 and the checks
        // below accept only ids above zero, so a missing logo or icon leaves that view's inflated
        // image in place.
        String headlineText = typeArray.getString(11);
        String subHeadlineText = typeArray.getString(10);
        boolean separatorVisibility = typeArray.getBoolean(9, false);
        boolean miniIconVisibility = typeArray.getBoolean(7, false);
        boolean subHeadlineIconVisibility = typeArray.getBoolean(8, false);
        int subHeadlineVisibility = typeArray.getInteger(12, View.VISIBLE);
        int logoResId = typeArray.getResourceId(2, -1);
        int subHeadlineIconResId = typeArray.getResourceId(4, -1);
        int miniIconResId = typeArray.getResourceId(3, -1);
        int miniIconColorId = typeArray.getColor(6, -1);
        // Recycling after the last read returns the array to the system; it must not be read again
        // afterwards.
        typeArray.recycle();

        headlineTextView = (TextView) rootView.findViewById(R.id.tv_header_headline);
        subHeadlineTextView = (TextView) rootView.findViewById(R.id.tv_header_subheadline);
        logoView = (ImageView) rootView.findViewById(R.id.iv_header_logo);
        subHeadlineIconView = (ImageView) rootView.findViewById(R.id.iv_header_subheadline_icon);
        rightIconView = (ImageView) rootView.findViewById(R.id.icon_right);

        separatorView = rootView.findViewById(R.id.separator_header);
        subHeadlineLayout = rootView.findViewById(R.id.ll_header_subheadline);

        // false maps to INVISIBLE rather than GONE, so a hidden separator or icon still takes its
        // space in the row.
        separatorView.setVisibility(separatorVisibility ? View.VISIBLE : View.INVISIBLE);
        rightIconView.setVisibility(miniIconVisibility ? View.VISIBLE : View.INVISIBLE);
        subHeadlineIconView.setVisibility(subHeadlineIconVisibility ? View.VISIBLE : View.INVISIBLE);
        subHeadlineLayout.setVisibility(subHeadlineVisibility);

        headlineTextView.setText(headlineText);

        // Sub headline text and icon are set only when its layout is VISIBLE; with INVISIBLE or
        // GONE they stay as inflated until setSubText is called.
        if (subHeadlineVisibility == View.VISIBLE) {
            if (subHeadlineIconResId > 0 && subHeadlineIconVisibility) {
                subHeadlineIconView.setImageResource(subHeadlineIconResId);
            }
            subHeadlineTextView.setText(subHeadlineText);
        }

        if (logoResId > 0) {
            logoView.setImageResource(logoResId);
        }

        if (miniIconResId > 0 && miniIconVisibility) {
            rightIconView.setImageResource(miniIconResId);
        }

        // -1 marks that no mini icon color was given, so the icon keeps its own colors.
        if (miniIconColorId != -1) {
            rightIconView.setColorFilter(miniIconColorId);
        }
    }


    public void setIconLogo(int resId) {
        logoView.setImageResource(resId);
    }

    public ImageView getImageViewRight() {
        return rightIconView;
    }

    public void setImageViewRightClickListener(View.OnClickListener onClickListener) {
        rightIconView.setOnClickListener(onClickListener);
    }

    /**
     * Takes a View visibility constant such as View.GONE, unlike the boolean attribute read in
     * setupViews.
     */
    public void setMiniiconVisibility(int visible) {
        rightIconView.setVisibility(visible);
    }

    public void setSubHeadlineVisible(int visible) {
        subHeadlineLayout.setVisibility(visible);
    }

    public void setSubText(String subText) {
        subHeadlineTextView.setText(subText);
    }

    public void setTitleText(String title) {
        headlineTextView.setText(title);
    }

    public String getTitleText() {
        return headlineTextView.getText().toString();
    }

    public TextView getTitleTextView() {
        return headlineTextView;
    }
}
