/*
 * ListView adapter that shows TranslationRecord entries newest first, so position 0 shows the last
 * element of the list. getView reuses or inflates a row and resets its styling. It then chooses
 * one of four renderings by which field of the record is set: attribute info, URL info, a key of
 * zero or below, or else a driving score parsed from the name. Each row fades in after a delay
 * that depends on its distance from the first visible row, and visibleLimit switches the delay to
 * a single fixed value once scrolling goes past it.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;
import de.daldazo.avacar.ui.views.FlagView;
import de.daldazo.vwconnect.R;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScoreHistoryAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, since the constructor only assigns the reference.
     */
    private List<TranslationRecord> items;
    private LayoutInflater inflater;
    private Context context;
    private ListView listView;
    /**
     * Once the last visible position reaches this value (9 by default), every row uses the same
     * fade-in delay instead of a staggered one.
     */
    private int visibleLimit = 9;

    public ScoreHistoryAdapter(List<TranslationRecord> items, LayoutInflater inflater, Context context, ListView listView) {
        super();
        this.items = items;
        this.inflater = inflater;
        this.context = context;
        this.listView = listView;
    }

    /**
     * Builds the resource name from "country_" plus the constant's name, lowercased, so a constant
     * named DE is looked up as "country_de". If no such string exists, getIdentifier returns 0,
     * getString throws, and an empty string is returned.
     */
    private String getCountryName(Country country) {
        String resourceName = "country_" + country.name();
        int resId = context.getResources().getIdentifier(resourceName.toLowerCase(), "string", AvaCarApp.getInstance().getPackageName());
        String result = "";
        try {
            result = context.getResources().getString(resId);
        } catch (Exception ex) {
            VwcLogger.logThrowable(ex);
            result = "";
        }
        return result;
    }

    @SuppressLint("SetTextI18n")
    private void setPointsText(TextView pointsView, int points) {
        Locale l = Locale.getDefault();
        NumberFormat formatter = NumberFormat.getNumberInstance(l);
        // Only positive values get a "+" sign, and digits are grouped for the default locale. For
        // example, 1234 gives "+1,234" in an English locale, 0 gives "0" and -3 gives "-3".
        pointsView.setText((points > 0 ? "+" : "") + formatter.format(points));
    }

    public void setVisibleLimit(int limit) {
        this.visibleLimit = limit;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable for a given record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The index is reversed. With 10 items, position 0 reads index 9 and position 9 reads
        // index 0.
        TranslationRecord data = items.get(items.size() - position - 1);

        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.score_history_item, parent, false);
        } else {
            view = convertView;
        }

        TextView dateView = (TextView) view.findViewById(R.id.doneItemDate);
        TextView pointsView = (TextView) view.findViewById(R.id.doneItemDescription);
        TextView pointsAdditionView = (TextView) view.findViewById(R.id.doneItemPoints);
        ImageView logoView = (ImageView) view.findViewById(R.id.doneItemImageView);

        // Colors, typefaces and the logo are reset on every call, because a recycled row may still
        // carry the bold, primary-colored and visible-logo state of an earlier branch.
        pointsAdditionView.setTextColor(context.getResources().getColor(R.color.vwTextDarkGrey));
        pointsView.setTextColor(context.getResources().getColor(R.color.vwTextDarkGrey));
        dateView.setTextColor(context.getResources().getColor(R.color.vwTextDarkGrey));
        pointsAdditionView.setTypeface(AvaCarApp.textRegular);
        pointsView.setTypeface(AvaCarApp.textRegular);
        dateView.setTypeface(AvaCarApp.textRegular);
        logoView.setVisibility(View.INVISIBLE);
        logoView.setBackground(null);
        pointsAdditionView.setVisibility(View.VISIBLE);
        final long millis = items.get(items.size() - position - 1).getLastUsed();
        dateView.setText(DateUtils.formatDateMedium(new Date(millis), this.context));
        int points = data.getSlot();

        if (data.getAttributeInfo() != null) {
            String year = DateUtils.formatYear(millis);
            // The label shows the year before the one in which the record was last used, so a
            // record from year N is labelled N-1. formatYear must return digits, or parseInt
            // throws.
            String finalYear = String.valueOf(Integer.parseInt(year) - 1);
            Resources res = AvaCarApp.getInstance().getResources();
            pointsView.setText(res.getString(data.getAttributeInfo().getStringResource()) + " (" + finalYear + ")");
            logoView.setImageResource(data.getAttributeInfo().getBadgeResource());
            logoView.setVisibility(View.VISIBLE);
            Locale l = Locale.getDefault();
            NumberFormat formatter = NumberFormat.getNumberInstance(l);
            // Unlike setPointsText, this adds no "+" sign, so positive points appear unsigned on
            // this highlighted row.
            final String pointText = String.valueOf(formatter.format(points));
            pointsAdditionView.setText(pointText);
            pointsAdditionView.setTextColor(context.getResources().getColor(R.color.primaryColor));
            pointsView.setTextColor(context.getResources().getColor(R.color.primaryColor));
            dateView.setTextColor(context.getResources().getColor(R.color.primaryColor));
            pointsAdditionView.setTypeface(AvaCarApp.textBold);
            pointsView.setTypeface(AvaCarApp.textBold);
            dateView.setTypeface(AvaCarApp.textBold);
        } else if (data.getUrlInfo() != null) {
            String description = data.getUrlInfo().resolveName();
            logoView.setImageBitmap(ChallengeRepository.instance.getChallengeBitmap(data.getUrlInfo()));
            logoView.setBackgroundResource(data.getUrlInfo().getType().getShapeRes());
            logoView.setVisibility(View.VISIBLE);
            // A negative score means points were spent, so the description is wrapped in the
            // "unlocked" format string.
            if (points < 0) {
                Resources res = context.getResources();
                description = String.format(res.getString(R.string.trophywall_history_pointinvestmentsingle_unlocked), description);
            }

            // At zero points the points text is hidden and the shaped background is replaced by a
            // solid color from the type.
            if (points == 0) {
                pointsAdditionView.setVisibility(View.INVISIBLE);
                logoView.setBackgroundColor(context.getResources().getColor(data.getUrlInfo().getType().getColorRes()));
            }

            pointsView.setText(description);
            setPointsText(pointsAdditionView, points);

        } else if (data.getKey() <= 0) {
            setPointsText(pointsAdditionView, points);
            // With no name, the row shows a generic gain or loss title, icon and colored circle
            // chosen by sign. Zero counts as a gain.
            if (AccessibilityHelper.isEmptyText(data.getName())) {
                pointsView.setText(points >= 0 ? R.string.challenge_gain_point_title : R.string.challenge_lose_point_title);
                logoView.setImageResource(points >= 0 ? R.drawable.trigger : R.drawable.mychallenges_profit);
                logoView.setBackgroundResource(points >= 0 ? R.drawable.shape_circle_filled_green : R.drawable.shape_circle_filled_red);
                logoView.setVisibility(View.VISIBLE);
            } else {
                TripProValue proValue = null;
                // The name is tried as a TripProValue constant name. If none matches, proValue
                // stays null and the raw name is shown.
                try {
                    proValue = TripProValue.valueOf(data.getName());
                } catch (Exception ex) {
                    // just no pro value derived
                }
                Country country = Country.fromIsoCode(data.getName());
                // When the name is not a known ISO code, the text is either the pro value's
                // unlocked title or the raw name, and no logo is shown.
                if (Country.Empty == country) {
                    pointsView.setText(proValue != null
                            ? String.format(context.getString(R.string.trophywall_history_pointinvestmentsingle_unlocked), context.getString(proValue.getTitleRes()))
                            : data.getName());
                    logoView.setVisibility(View.INVISIBLE);
                } else {
                    String countryName = getCountryName(country);
                    pointsView.setText(String.format(this.context.getResources().getString(R.string.trophywall_history_pointinvestmentcountry_unlocked), countryName));
                    // Composes the icon: the money image is scaled to a square of the dimension
                    // size, then the country flag is drawn over its top-right corner at 40% of
                    // that size. For a resolution of 100, the flag is 40 by 40 at x=60, y=0.
                    int resolution = (int) context.getResources().getDimension(R.dimen.history_challenge_icon_full_size);
                    final Bitmap bmTrophyIcon = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.mychallenges_money);
                    final Bitmap scaledTrophyIcon = Bitmap.createScaledBitmap(bmTrophyIcon, resolution, resolution, true);
                    Canvas canvas = new Canvas(scaledTrophyIcon);
                    FlagView flagView = new FlagView(context, data.getName());
                    int flagWidth = (int)(0.4f * resolution);
                    int flagHeight = flagWidth;
                    Paint paint = new Paint();
                    paint.setColor(context.getResources().getColor(R.color.vwGreyDark));
                    paint.setStrokeWidth(0.05f);
                    flagView.setOutlinePaint(paint);
                    flagView.layout(0, 0, flagWidth, flagHeight);
                    canvas.save();
                    int flagLocationY = 0;
                    int flagLocationX = resolution - flagWidth;
                    canvas.translate(flagLocationX, flagLocationY);
                    flagView.draw(canvas);
                    canvas.restore();
                    logoView.setImageBitmap(scaledTrophyIcon);
                    logoView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            int tripPointScore = 0;
            // The name holds a numeric score. The fraction is dropped, so "87.6" shows as 87, and
            // a null or unparsable name shows 0, followed by the smooth-driving suffix.
            if (data.getName() != null) {
                try {
                    // parse the points to an int, if no value is set to the points set 0.
                    tripPointScore = (int) Double.parseDouble(data.getName());
                } catch (NumberFormatException ex) {
                    VwcLogger.trace("Score", "Exception" + ex.getMessage());
                }
            }
            String totalPoints = tripPointScore + " " + context.getString(R.string.percentage_smooth_driving);
            pointsView.setText(totalPoints);
            setPointsText(pointsAdditionView, points);
        }

        Animation animation = AnimationUtils.loadAnimation(AvaCarApp.getInstance(), R.anim.fade_in);
        // The delay is (position minus first visible position) times the duration times 0.175. For
        // example, with a 400 ms animation, the third row below the top starts after 210 ms.
        double offset = position - listView.getFirstVisiblePosition();
        animation.setStartOffset((long) (offset * animation.getDuration() * 0.175));
        // Replaces the staggered delay with a fixed 0.175 of the duration for every row once the
        // visible range reaches the limit.
        if (listView.getLastVisiblePosition() >= visibleLimit) {
            animation.setStartOffset((long) (animation.getDuration() * 0.175));
        }
        view.startAnimation(animation);

        return view;
    }
}
