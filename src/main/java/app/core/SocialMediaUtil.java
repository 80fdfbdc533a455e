/*
 * Builds share images for score, status, driving-style, challenge and trip results on one static
 * Canvas, then writes them as PNG files and opens a system share chooser. createShareBitmap sets
 * up the shared state, and createBackground makes the bitmap and replaces the canvas. Overlay
 * assets and three text blocks are then layered on, and a bottom banner is added. Trip images
 * finish later: a lite map view loads, drawTripMap fits the camera, takeMapSnapshot grabs the map,
 * and onMapSnapshot draws it with the trip text and banner before saving and sharing it or
 * counting down the latch. Since appContext, canvas and the typefaces are static, a second build
 * started before a trip snapshot arrives swaps the canvas that the snapshot later draws on.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.vwconnect.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SocialMediaUtil {
    /**
     * Set on each createShareBitmap call and read by every drawing helper and by
     * ShareType.getChooserDialogText, so those only work after an image build has started.
     */
    private static Context appContext;
    /**
     * Canvas over the bitmap most recently made by createBackground; every draw call goes to it,
     * so calling createBackground again moves all later drawing onto a new bitmap.
     */
    private static Canvas canvas;

    /**
     * Loaded from assets in createShareBitmap and reused by drawBanner and drawTripText, which may
     * run later in the trip snapshot callback.
     */
    private static Typeface boldTypeface;
    private static Typeface regularTypeface;

    /**
     * Shifts the canvas so the layout's top-left lands at (x, y), wraps the text at 680 pixels,
     * then restores the canvas. The returned layout lets a caller stack blocks by height: a
     * headline at y 252 that is 77 px tall ends at 329.
     */
    private static StaticLayout drawStaticLayout(Spannable text, TextPaint paint, float x, float y){
        canvas.save();
        canvas.translate(x, y);
        StaticLayout staticLayout = new StaticLayout(text, paint, 680, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        staticLayout.draw(canvas);
        canvas.restore();
        return staticLayout;
    }

    /**
     * Shares without a latch, so a trip image ends with the share chooser instead of a saved
     * export file.
     */
    public static boolean shareImage(Context context, ShareType type, long id) throws IOException {
        return shareImageWithLatch(context, type, id, null);
    }

    /**
     * Returns false in legacy mode before drawing anything. For non-trip types the image is shared
     * through a FileProvider URI, and a second copy is then written to the public album. The
     * result is whether that copy was written, which is false without storage access or on any
     * write error. The latch is only passed on to the trip path.
     */
    public static boolean shareImageWithLatch(Context context, ShareType type, long id, CountDownLatch latch) throws IOException {
        if(AvaCarApp.isLegacyMode()) {
            return false;
        }
        Bitmap bitmap = createShareBitmap(context, type, id, latch);
        // createShareBitmap returns null for trips because the map snapshot completes the image
        // later, so true only means the map was requested.
        if (type == ShareType.TRIP) {
            return true;
        }
        Uri uri = saveBitmapForSharing(context, bitmap);
        startShareIntent(context, uri, type.getChooserDialogText());
        // Date.toString of the current time is appended so repeated shares of the same type get
        // distinct file names.
        String pattern = new Date(System.currentTimeMillis()).toString();
        return SocialMediaUtil.saveBitmapToFile(bitmap, "VW Connect "+type.name()+pattern+".png") != null;
    }

    /**
     * Decodes the named background and allocates a canvas bitmap 185 px taller for the banner. If
     * the asset can't be opened or decoded, it uses a blank 100 x 100 area instead, giving a 100 x
     * 285 bitmap. Because the static canvas is replaced, every later draw call lands on the
     * returned bitmap.
     */
    private static Bitmap createBackground(String backgroundImageFileName) {
        InputStream inputStream = openFacebookAsset(appContext, backgroundImageFileName);
        Bitmap backgroundBitmap = BitmapFactory.decodeStream(inputStream);
        // openFacebookAsset returns null when the asset is missing, so only an opened stream is
        // closed.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                VwcLogger.logThrowable(e);
            }
        }
        int width = backgroundBitmap == null ? 100 : backgroundBitmap.getWidth();
        int height = backgroundBitmap == null ? 100 : backgroundBitmap.getHeight();
        // Extra space at the bottom for the banner
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height + 185, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }
        return canvasBitmap;
    }
    
    
    /**
     * The meaning of id depends on type: a trip id, a challenge level number, a challenge id, or a
     * driving score from 0 to 100; SCORE ignores it. Backgrounds, overlays and span-coloured text
     * are drawn per type, then the title, headline, subheadline and banner at fixed positions.
     * Returns the bitmap the canvas draws on; trips return null and finish asynchronously. Throws
     * IOException for an unknown challenge id.
     */
    public static Bitmap createShareBitmap(final Context context, ShareType type, long id, final CountDownLatch latch) throws IOException {
        appContext = context;
        final int primaryColor = context.getResources().getColor(R.color.primaryColor);
        final int primaryDarkColor = appContext.getResources().getColor(R.color.primaryDarkColor);
        final int blackColor = appContext.getResources().getColor(R.color.maps_floorpicker_black);
        final int whiteColor = appContext.getResources().getColor(R.color.vwWhite);
        
        
        // Typefaces are read from assets on every call and kept in static fields for the banner
        // and trip text drawn afterwards.
        boldTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/VWText-Bold.otf");
        regularTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/VWText-Regular.otf");
        
        Spannable headline;
        Spannable title;
        Spannable subHeadline;
        // Default sizes are 40 for the title, 64 for the headline and 34 for the subheadline;
        // SMOOTHDRIVE enlarges the headline to 160.
        TextPaint titlePaint = new TextPaint(1);
        TextPaint headlinePaint = new TextPaint(1);
        TextPaint subHeadlinePaint = new TextPaint(1);
        titlePaint.setTextSize(40f);
        titlePaint.setTypeface(SocialMediaUtil.boldTypeface);
        headlinePaint.setTextSize(64f);
        headlinePaint.setTypeface(SocialMediaUtil.boldTypeface);
        subHeadlinePaint.setTextSize(34f);
        subHeadlinePaint.setTypeface(regularTypeface);
        String headlineText;
        String subHeader;
        int index;
        String spansString;
        Bitmap backgroundBitmap = null;

        // CHALLENGE has no fixed background file; its background depends on the challenge
        // category, so it is created inside that case.
        if (type != ShareType.CHALLENGE) backgroundBitmap = createBackground(type.getBackgroundFileName());

        // Set Text and Icons according to shared Dialog Type
        switch (type) {
            case SCORE:
                // Overlays are drawn unscaled at the origin in call order, so each later asset
                // covers the ones before it.
                drawOverlayAsset(appContext, canvas, "socialmedia_icon_vwconnect.png");
                drawOverlayAsset(appContext, canvas, "socialmedia_icon_punktestand.png");

                // Title
                headlineText = appContext.getString(R.string.social_media_graphic_score_title);
                title = new SpannableString(headlineText);
                title.setSpan(new ForegroundColorSpan(primaryDarkColor), 0, title.length(), 33);
                titlePaint.setColor(primaryDarkColor);

                // Header
                String headerText = appContext.getString(R.string.social_media_graphic_score_header);
                // Groups digits with the default locale's separator, e.g. 1234567 becomes
                // "1,234,567" in an English locale.
                String formattedScore = new DecimalFormat("###,###,###").format(ScoreManager.INSTANCE.getTotalScore());
                headlineText = String.format(String.valueOf(headerText), formattedScore);
                // The colour span runs from the start of the formatted score to the end of the
                // header, so any text after the score is also coloured.
                int startIndex = String.valueOf(headlineText).indexOf(formattedScore);
                headline = new SpannableString(headlineText);
                headline.setSpan(new ForegroundColorSpan(primaryColor), startIndex, headlineText.length(), 33);
                headlinePaint.setColor(primaryDarkColor);

                // SubHeader
                subHeader = appContext.getString(R.string.social_media_graphic_score_subHeader);
                // The span length 10 equals the length of the searched brand string; if the string
                // is absent, no highlight is added.
                index = String.valueOf(subHeader).indexOf("VW Connect");
                subHeadline = new SpannableString(subHeader);
                if(index > -1)
                    subHeadline.setSpan(new ForegroundColorSpan(primaryColor), index, index+10, 33);
                subHeadlinePaint.setColor(blackColor);
                break;

            case TRIP:
                drawOverlayAsset(appContext, canvas, "socialmedia_icon_fahrtparkpltz_vwconnect.png");
                final Trip trip = TripDao.getInstance().getTrip(id);

                GoogleMapOptions mapOptions = new GoogleMapOptions();
                // Lite mode renders a static map image, and disabling gestures keeps the
                // off-screen view fixed for the snapshot.
                mapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL)
                        .liteMode(true)
                        .compassEnabled(false)
                        .scrollGesturesEnabled(false)
                        .tiltGesturesEnabled(false)
                        .rotateGesturesEnabled(false);

                MapView mapView = new MapView(appContext, mapOptions);
                // MapView needs its lifecycle calls forwarded before it loads a map; here they are
                // made directly because the view has no host screen.
                mapView.onCreate(null);
                mapView.onResume();

                // The map fills the right half above the banner. For a 1200 x 815 bitmap it is 600
                // x 630 at x 600, since the 185 banner pixels are removed from the height.
                final int mapX = backgroundBitmap.getWidth() / 2;
                final int mapY = 0;

                final int mapWidth = backgroundBitmap.getWidth() / 2;
                final int mapHeight = backgroundBitmap.getHeight() - 185;

                // EXACTLY specs force the view to the computed size without a parent layout.
                int measuredWidth = View.MeasureSpec.makeMeasureSpec(mapWidth, View.MeasureSpec.EXACTLY);
                int measuredHeight = View.MeasureSpec.makeMeasureSpec(mapHeight, View.MeasureSpec.EXACTLY);

                mapView.measure(measuredWidth, measuredHeight);

                final Bitmap finalBackgroundBitmap = backgroundBitmap;
                // The right edge is the full bitmap width, so the laid-out width equals mapWidth.
                mapView.layout(mapX, mapY, backgroundBitmap.getWidth(), mapHeight );

                // The image is completed and shared asynchronously once the map snapshot is available
                mapView.getMapAsync(googleMap -> {
                    SocialMediaUtil.drawTripMap(trip, mapX, mapHeight, latch, finalBackgroundBitmap, googleMap);
                });
                // Returning here skips the shared text and banner drawing below; onMapSnapshot
                // draws the trip text and banner once the snapshot arrives.
                return null;

            case STATUS:
                // Stays empty when the level is none of the four handled ones, leaving an empty
                // headline.
                String statusText = "";

                drawOverlayAsset(appContext, canvas, "socialmedia_icon_vwconnect.png");

                // For status shares, id carries the level number.
                ChallengeLevel level = ChallengeLevel.fromLevel((int) id);
                if (level == ChallengeLevel.BRONZE) {
                    drawOverlayAsset(appContext, canvas, "socialmedia_icon_bronze.png");
                    statusText = appContext.getString(R.string.social_media_graphic_status_header_bronze);
                } else if (level == ChallengeLevel.SILVER) {
                    drawOverlayAsset(appContext, canvas, "socialmedia_icon_silber.png");
                    statusText = appContext.getString(R.string.social_media_graphic_status_header_silver);
                } else if (level == ChallengeLevel.GOLD) {
                    drawOverlayAsset(appContext, canvas, "socialmedia_icon_gold.png");
                    statusText = appContext.getString(R.string.social_media_graphic_status_header_gold);
                } else if (level == ChallengeLevel.PLATINUM) {
                    drawOverlayAsset(appContext, canvas, "socialmedia_icon_platin.png");
                    statusText = appContext.getString(R.string.social_media_graphic_status_header_platinum);
                }

                // Title
                headlineText = appContext.getString(R.string.social_media_graphic_status_title);
                title = new SpannableString(headlineText);
                title.setSpan(new ForegroundColorSpan(primaryDarkColor), 0, title.length(), 33);

                // Status
                headline = new SpannableString(statusText);
                headline.setSpan(new ForegroundColorSpan(primaryDarkColor), 0, statusText.length(), 33);

                // SubHeader
                subHeader = appContext.getString(R.string.social_media_graphic_status_subHeader);
                index = String.valueOf(subHeader).indexOf("VW Connect");
                subHeadline = new SpannableString(subHeader);
                if(index > -1)
                    subHeadline.setSpan(new ForegroundColorSpan(primaryColor), index, index+10, 33);
                subHeadlinePaint.setColor(blackColor);
                break;
            case CHALLENGE:
                ChallengeRepository challengeManager = ChallengeRepository.INSTANCE;
                Challenge challenge = challengeManager.getChallengeById(id);
                // An unknown id stops the build before any challenge drawing.
                if (challenge == null) throw new IOException(id + " is not a valid Challenge id!");

                ChallengeCategory mode = challenge.getType();
                Bitmap imageBitmap = challengeManager.getChallengeBitmap(challenge);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Each category loads its own background, and that call swaps the canvas, so the
                // overlays below land on the new bitmap.
                if (mode == ChallengeCategory.DISTANCE) backgroundBitmap = createBackground("socialmedia_Entfernung_background.png");
                if (mode == ChallengeCategory.EXPLORATION) backgroundBitmap = createBackground("socialmedia_Entdeckung_background.png");
                if (mode == ChallengeCategory.BONUS) backgroundBitmap = createBackground("socialmedia_bonus_background.png");
                if (mode == ChallengeCategory.SKILLS) backgroundBitmap = createBackground("socialmedia_Geschick_background.png");
                if (mode == ChallengeCategory.ENVIRONMENT) backgroundBitmap = createBackground("socialmedia_Umwelt_background.png");
                if (mode == ChallengeCategory.TIME) backgroundBitmap = createBackground("socialmedia_Zeit_background.png");

                drawOverlayAsset(appContext, canvas, "socialmedia_kranz.png");
                drawOverlayAsset(appContext, canvas, "socialmedia_icon_vwconnect.png");
                drawOverlayAsset(appContext, canvas, "socialmedia_stars.png");
                drawOverlayAsset(appContext, canvas, "socialmedia_icon_outline.png");

                // The circle centre sits 50 px inside the right edge, halfway down the area above
                // the banner. The halving uses integer division before conversion: for height 815
                // it is (815 - 185) / 2 = 315. With radius 175, part of the circle falls past the
                // right edge.
                float imageXPos = backgroundBitmap.getWidth()-50;
                float imageYPos = (backgroundBitmap.getHeight()-185)/2;
                float circleRadius = 175;

                paint.setColor(appContext.getResources().getColor(mode.getDarkColorRes()));
                canvas.drawCircle(imageXPos + 7,imageYPos - 6, circleRadius, paint);

                // Scaled to 350 x 350, the circle's diameter, and placed with its top-left at
                // centre minus radius using the same +7 / -6 shift as the circle, so it covers the
                // circle exactly.
                Bitmap newBitmap = Bitmap.createScaledBitmap(imageBitmap, (int)circleRadius*2, (int)circleRadius*2, true);

                canvas.drawBitmap(newBitmap,imageXPos - circleRadius + 7,imageYPos - 6 - circleRadius, null);

                // Drawn after the circle and image so the banderole lies on top of them.
                drawOverlayAsset(appContext, canvas, "socialmedia_banderole.png");

                headlineText = appContext.getString(R.string.social_media_graphic_challenge_title);
                // The challenge's points are substituted into the title format string.
                String titleString = String.format(String.valueOf(headlineText), challenge.getPoints());
                title = new SpannableString(titleString);
                title.setSpan(new ForegroundColorSpan(whiteColor), 0, titleString.length(), 33);
                titlePaint.setColor(whiteColor);

                // Header
                headlineText = appContext.getString(R.string.social_media_graphic_challenge_header);
                String headline2 = String.format(String.valueOf(headlineText), challenge.resolveName(appContext));
                headline = new SpannableString(headline2);
                headline.setSpan(new ForegroundColorSpan(whiteColor), 0, headline2.length(), 33);
                headlinePaint.setColor(whiteColor);

                String challengeImageName = challenge.getSocialGraphicText(appContext);

                // SubHeader
                subHeader = appContext.getString(R.string.social_media_graphic_challenge_subHeader);
                // The challenge's social graphic text is substituted into the subheader format
                // string.
                spansString = String.format(subHeader, challengeImageName);
                subHeadline = new SpannableString(spansString);
                subHeadline.setSpan(new ForegroundColorSpan(whiteColor), 0, spansString.length(), 33);
                subHeadlinePaint.setColor(whiteColor);
                break;
            case SMOOTHDRIVE:
                subHeader = "";
                String iconId = "socialmedia_icon_schofahrw_rot.png";
                // id is a driving score. Below 35 gives the low text and red icon, 35 to 79 the
                // medium text and yellow icon, and 80 to 100 the high text and green icon. Above
                // 100 keeps the red icon and an empty first subheader line; e.g. 72 picks medium
                // and yellow.
                if (id < 35) {
                    subHeader = appContext.getString(R.string.social_media_graphic_drivingstyle_subHeader_lowScore);
                } else if (id < 80) {
                    subHeader = appContext.getString(R.string.social_media_graphic_drivingstyle_subHeader_mediumScore);
                    iconId = "socialmedia_icon_schofahrw_gelb.png";
                } else if (id <= 100) {
                    subHeader = appContext.getString(R.string.social_media_graphic_drivingstyle_subHeader_highScore);
                    iconId = "socialmedia_icon_schofahrw_gruen.png";
                }

                drawOverlayAsset(appContext, canvas, iconId);
                drawOverlayAsset(appContext, canvas, "socialmedia_icon_vwconnect.png");

                // Title
                String titelString = appContext.getString(R.string.social_media_graphic_drivingstyle_title);
                title = new SpannableString(titelString);
                title.setSpan(new ForegroundColorSpan(primaryDarkColor), 0, titelString.length(), 33);
                titlePaint.setColor(primaryDarkColor);

                // Header
                String headString = String.valueOf(id) + "%";
                headline = new SpannableString(headString);
                headline.setSpan(new ForegroundColorSpan(primaryDarkColor), 0, String.valueOf(id).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                headline.setSpan(new RelativeSizeSpan(0.77f), headString.length()-1, headString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                headlinePaint.setTextSize(160f);
                headlinePaint.setColor(primaryDarkColor);

                // The brand line is appended on a new line, and the highlight search runs over the
                // combined text.
                subHeader = subHeader + "\n" + appContext.getString(R.string.social_media_graphic_drivingstyle_subHeader_vwConnect);
                index = String.valueOf(subHeader).indexOf("VW Connect");
                subHeadline = new SpannableString(subHeader);
                if(index > -1)
                    subHeadline.setSpan(new ForegroundColorSpan(primaryColor), index, index+10, 33);
                subHeadlinePaint.setColor(blackColor);
                break;
            default:
                // Every current ShareType has its own case, so this branch is not taken.
                headline = null;
                title = null;
                subHeadline = null;
                break;
        }

        // Fixed pixel positions from the top-left corner, independent of the background's size.
        final int titleStartX = 245;
        final int titleStartY = 116;
        final int headlineX = 100;
        final int headlineYStart = 252;
        final int subHeadlineX = 100;
        final int subHeadlineYStart = 262;
        
        drawStaticLayout(title, titlePaint, titleStartX, titleStartY);
        StaticLayout staticLayout2 = drawStaticLayout(headline, headlinePaint, headlineX, headlineYStart);
        // The subheadline starts 10 px below the headline's bottom, because its base y is 10 more
        // than the headline's: a 77 px headline at 252 puts it at 339.
        drawStaticLayout(subHeadline, subHeadlinePaint, subHeadlineX, subHeadlineYStart+staticLayout2.getHeight());
        
        // Drawn last so the banner strip covers anything drawn into the bottom 185 pixels.
        drawBanner();
        
        // This is the bitmap behind the canvas, since createBackground returns the canvas bitmap
        // rather than the decoded asset.
        return backgroundBitmap;
    }

    /**
     * Runs once the map is ready. If there are no smooth-drive measurements for the trip, the
     * route is rebuilt from the trip itself. On LoadException a toast is shown, any latch is
     * counted down and no snapshot is taken.
     */
    private static void drawTripMap(final Trip trip, final int mapX, final int mapHeight, final CountDownLatch latch, final Bitmap backgroundBitmap, final GoogleMap googleMap) {
        googleMap.clear();
        PlacesService.INSTANCE.applyMapStyle(googleMap);
        try {
            final List<SmoothDriveMeasurement> routeSmoothDriveData = SmoothDriveMeasurementDao.getInstance().getAllSamples(trip);
            final List<SmoothDriveMeasurement> tripList = routeSmoothDriveData.isEmpty() ? TripMapBinder.buildRoute(trip) : routeSmoothDriveData;
            TripRouteMapper.animateTripRoute(googleMap, tripList, trip, appContext, mapX, mapHeight, false, false, false);

            // Pads the trip bounds by a twelfth of the latitude span and a twentieth of the
            // longitude span on each side. E.g. spans of 0.12 and 0.2 degrees both give a 0.01
            // degree margin.
            LatLngBounds bounds = TripRouteMapper.buildTripBounds(trip);
            float offsetLat = (float) (bounds.northeast.latitude - bounds.southwest.latitude);
            offsetLat = (offsetLat / 12f);
            float offsetLng = (float) (bounds.northeast.longitude - bounds.southwest.longitude);
            offsetLng = (offsetLng / 20f);

            final LatLng startPos = bounds.northeast;

            final LatLng startPosOffset = new LatLng(
                    startPos.latitude + offsetLat,
                    startPos.longitude + offsetLng);

            final LatLng endPos = bounds.southwest;

            final LatLng endPosOffset = new LatLng(
                    endPos.latitude - offsetLat,
                    endPos.longitude - offsetLng);

            // Padding is 0 because the margin is already in the bounds; fitting bounds works here
            // since the view was measured and laid out before getMapAsync.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().
                    include(startPosOffset).include(endPosOffset).build(), 0));
        } catch (LoadException ex) {
            VwcLogger.logThrowable(ex);
            Toast.makeText(appContext, appContext.getString(R.string.no_gps), Toast.LENGTH_SHORT).show();
            if (latch != null) {
                latch.countDown();
            }
            return;
        }

        // The snapshot waits for the map-loaded callback so it is taken after the map has
        // rendered.
        googleMap.setOnMapLoadedCallback(() -> SocialMediaUtil.takeMapSnapshot(googleMap, mapX, trip, latch, backgroundBitmap));
        // Offline only adds a toast; the loaded callback is still registered.
        if(!NetworkUtils.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext, appContext.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the trip title and three label/value pairs in the left column at fixed coordinates,
     * each value about 45 px below its label. Labels use the regular face at 32 and values the
     * bold face at 50.
     */
    private static void drawTripText(final Trip trip) {
        int whiteColor = appContext.getResources().getColor(R.color.vwWhite);
        Resources resources = appContext.getResources();
        TextPaint textPaint = new TextPaint(1);
        textPaint.setTextSize(40f);
        textPaint.setTypeface(SocialMediaUtil.boldTypeface);
        SocialMediaUtil.drawColoredText(appContext.getResources().getString(R.string.social_media_graphic_trip_title), whiteColor, textPaint, 240f, 89f);

        textPaint.setTypeface(regularTypeface);
        textPaint.setTextSize(32f);
        textPaint.setLetterSpacing(0.002f);
        SocialMediaUtil.drawColoredText(resources.getString(R.string.social_media_graphic_trip_header_1), whiteColor, textPaint, 93f, 215f);
        SocialMediaUtil.drawColoredText(resources.getString(R.string.social_media_graphic_trip_header_2), whiteColor, textPaint, 93f, 340f);
        SocialMediaUtil.drawColoredText(resources.getString(R.string.social_media_graphic_trip_header_3), whiteColor, textPaint, 93f, 466f);

        textPaint.setTypeface(SocialMediaUtil.boldTypeface);
        textPaint.setTextSize(50f);

        final Date start = new Date(trip.getStartTime());
        final Date end = new Date(trip.getEndTime());
        // Passed to the distance formatter as the digit count.
        final int round = 1;

        String distance = UnitFormatter.distanceWithDigitsText(trip.getDistanceTravelled(), round);
        String travelTime = DateUtils.formatTimeSpan(start, end, appContext);
        TripStatisticRepository repository = TripStatisticRepository.getTripStatisticRepository();
        // Efficiency comes from the trip's aggregated statistic, which is created if it does not
        // exist, and is shown as e.g. "87 %".
        final TripStatistic statistic = repository.getOrCreateStatistic(trip);
        int efficiency = statistic.getAggregatedResult();
        String efficiencyString = efficiency + " %";

        SocialMediaUtil.drawColoredText(distance, whiteColor, textPaint, 93f, 258f);
        SocialMediaUtil.drawColoredText(travelTime, whiteColor, textPaint, 93f, 385f);
        SocialMediaUtil.drawColoredText(efficiencyString, whiteColor, textPaint, 93f, 512f);

    }

    /**
     * True when neither the dongle nor the current device is connected, or when the vehicle speed
     * is 0 or less; e.g. a connected dongle at speed 50 gives false.
     */
    public static boolean isSharingDisabled() {
        return (!DongleConnectionManager.INSTANCE.isConnected() && !TripConnectionReceiver.INSTANCE.isCurrentDeviceConnected()) || CarPlatformResolver.getVehicleSpeed() <= 0.0;
    }

    /**
     * Draws the snapshot at the map's x and top edge, then the trip text and the banner, all on
     * the static canvas. With a latch, the image is saved as e.g. "SMEXP_en-US_TRIP_42.png" and
     * the latch counted down, which also happens if that save returns null. Without a latch, it is
     * shared through the chooser.
     */
    private static void onMapSnapshot(final int mapXPosition, final Trip trip, final CountDownLatch latch, final Bitmap backgroundBitmap, final Bitmap mapSnapshot) {
        canvas.drawBitmap(mapSnapshot, mapXPosition, 0.0f, null);
        SocialMediaUtil.drawTripText(trip);
        SocialMediaUtil.drawBanner();
        try {
            if (latch != null) {
                Resources resources = appContext.getResources();
                String languageTag = resources.getConfiguration().locale.toLanguageTag();
                String baseName = languageTag + "_TRIP_" + trip.getId();
                String fileName = "SMEXP_" + baseName + ".png";
                SocialMediaUtil.saveBitmapToFile(backgroundBitmap, fileName);
                latch.countDown();
            } else {
                Uri uri = SocialMediaUtil.saveBitmapForSharing(appContext, backgroundBitmap);
                SocialMediaUtil.startShareIntent(appContext, uri, ShareType.TRIP.getChooserDialogText());
            }
        } catch (FileNotFoundException ex) {
            VwcLogger.logThrowable(ex);
        }
    }

    private static void takeMapSnapshot(final GoogleMap googleMap, final int mapXPosition,
                                        final Trip trip, final CountDownLatch latch, final Bitmap backgroundBitmap) {

        // The map renders its snapshot asynchronously and hands the bitmap to onMapSnapshot.
        googleMap.snapshot(mapSnapshot -> {
            SocialMediaUtil.onMapSnapshot(mapXPosition, trip, latch, backgroundBitmap, mapSnapshot);
        });

    }

    /**
     * Opens a file from the socialmedia/facebook/ asset folder. It logs and returns null if the
     * asset can't be opened; the caller must close a returned stream.
     */
    private static InputStream openFacebookAsset(Context context, String fileName) {
        final AssetManager assets = context.getAssets();
        try {
            String assetFileName = "socialmedia/facebook/" + fileName;
            return assets.open(assetFileName);
        } catch (IOException e) {
            VwcLogger.debug("SocialMediaUtil", "Error : " + e.getMessage());
            return null;
        }
    }

    /**
     * A missing asset is logged and skipped, so the image is still built without that layer.
     */
    private static void drawOverlayAsset(Context context, Canvas canvas, String filename) {
        InputStream inputStream = openFacebookAsset(context, filename);
        if (inputStream == null) {
            VwcLogger.debug("SocialMediaUtil", "Fehler beim Hinzufügen von " + filename);
            return;
        }

        Bitmap assetBitmap = BitmapFactory.decodeStream(inputStream);

        try {
            inputStream.close();
        } catch (IOException e) {
            VwcLogger.logThrowable(e);
        }

        // Drawn unscaled at the canvas origin.
        canvas.drawBitmap(assetBitmap, 0, 0, null);
    }
    
    /**
     * Fills the bottom 185 px across the full width with the dark primary colour. The title is
     * drawn bold at 57, 100 px from the left and 30 px below the banner's top; the subline follows
     * 5 px below the title at 32. For a canvas 815 tall, the banner starts at 630 and the title at
     * 660. Both layouts wrap at the full canvas width.
     */
    private static void drawBanner() {
        int primaryDarkColor = appContext.getResources().getColor(R.color.primaryDarkColor);
        int whiteColor = appContext.getResources().getColor(R.color.vwWhite);
        Paint paint = new Paint();
        paint.setColor(primaryDarkColor);
        TextPaint textPaint = new TextPaint(1);
        textPaint.setColor(whiteColor);
        String title = appContext.getString(R.string.social_media_graphic_banner_header);
        String subline = appContext.getString(R.string.social_media_graphic_banner_subHeader);

        canvas.drawRect(0, canvas.getHeight() - 185, canvas.getWidth(), canvas.getHeight(), paint);

        int titleYPosition = canvas.getHeight() - 185 + 30;
        int sublineMargin = 5;

        canvas.save();
        canvas.translate(100, titleYPosition);
        textPaint.setTextSize(57f);
        textPaint.setTypeface(SocialMediaUtil.boldTypeface);

        StaticLayout staticLayout = new StaticLayout(title, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        staticLayout.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(100, titleYPosition + staticLayout.getHeight() + sublineMargin);
        textPaint.setTextSize(32f);
        textPaint.setTypeface(regularTypeface);
        StaticLayout staticLayout2 = new StaticLayout(subline, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        staticLayout2.draw(canvas);
        canvas.restore();
    }

    /**
     * Writes a PNG to a new image file and closes the stream even if compression fails. It returns
     * a content URI from the app's FileProvider authority for use in a share intent, and throws
     * FileNotFoundException if the file can't be opened.
     */
    public static Uri saveBitmapForSharing(Context context, Bitmap bitmap) throws FileNotFoundException {
        File file = ImageFileUtils.createDefaultImageFile();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                VwcLogger.logThrowable(e);
            }
        }

        return FileProvider.getUriForFile(context, "de.daldazo.vwconnect.provider", file);
    }

    
    /**
     * Returns null without storage access or on any error (which is logged); otherwise returns a
     * file URI of the PNG written into the public album under fileName.
     */
    private static Uri saveBitmapToFile(Bitmap bitmap, String fileName) {
        Uri location = null;
        if (!PermissionHelper.hasStorageAccess()) {
            return null;
        }
        try {
            File destination = ImageFileUtils.getPublicAlbumDir(fileName);

            VwcLogger.debug("SocialMediaUtil", "Created " + destination.getAbsolutePath());

            FileOutputStream fos = new FileOutputStream(destination);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            location = Uri.fromFile(destination);
        } catch (Exception e) {
            VwcLogger.logThrowable(e);
        }
        return location;
    }
    
    /**
     * Colours the whole text with one span and draws it through drawStaticLayout, so it wraps at
     * 680 px.
     */
    private static void drawColoredText(String text, int color, TextPaint textPaint, float x, float y) {
        CharSequence sequence = text;
        Spannable spannable = new SpannableString(sequence);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), 33);
        SocialMediaUtil.drawStaticLayout(spannable, textPaint, x, y);
    }

    /**
     * Sends the PNG URI as the stream extra of a SEND intent inside a chooser titled dialogTitle.
     * NEW_TASK allows starting it from a context that is not an Activity, such as the application
     * context.
     */
    public static void startShareIntent(Context context, Uri uri, String dialogTitle) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.STREAM", uri);
        shareIntent.setType("image/png");
        Intent chooserIntent = Intent.createChooser(shareIntent, dialogTitle);
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }


    /**
     * Each type pairs a background asset with the chooser title's string resource; CHALLENGE has
     * no background because it is picked per challenge category.
     */
    public enum ShareType {

        SCORE("socialmedia_ueber_background.png", R.string.social_media_share_score_text_android),
        STATUS("socialmedia_ueber_background.png", R.string.social_media_share_status_text_android),
        SMOOTHDRIVE("socialmedia_ueber_background.png", R.string.social_media_share_drivingstyle_text_android),
        CHALLENGE(null, R.string.social_media_share_challenge_text_android),
        TRIP("socialmedia_fahrtparkpltz_background.png", R.string.social_media_share_trip_text_android);

        private String backgroundFileName;
        private int chooserDialogTextId;

        ShareType(String backgroundFileName, int chooserDialogTextId) {
            this.backgroundFileName = backgroundFileName;
            this.chooserDialogTextId = chooserDialogTextId;
        }

        public String getBackgroundFileName() {
            return backgroundFileName;
        }

        /**
         * Reads the static appContext, so this only works after createShareBitmap has set it.
         */
        public String getChooserDialogText() {
            return appContext.getString(chooserDialogTextId);
        }

    }

}
