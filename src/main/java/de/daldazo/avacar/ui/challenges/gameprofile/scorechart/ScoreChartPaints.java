package de.daldazo.avacar.ui.challenges.gameprofile.scorechart;

import android.graphics.Paint;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

/**
 * Singleton handling paints created for score charts.
 */
public class ScoreChartPaints {
	/**
	 * Singleton object instance.
	 */
	private static ScoreChartPaints instance = null;
	
	/**
	 * Painter of the light, active only score part (fill color of the outer ring).
	 */
	private Paint bronzeLightPaint;
	
	/**
	 * Painter of the light, active only score part (fill color of the outer ring).
	 */
	private Paint silverLightPaint;
	
	/**
	 * Painter of the light, active only score part (fill color of the outer ring).
	 */
	private Paint goldLightPaint;
	
	/**
	 * Painter of the light, active only score part (fill color of the outer ring).
	 */
	private Paint platinumLightPaint;
	
	/**
	 * Painter of the dark ring.
	 */
	private Paint bronzeDarkPaint;
	
	/**
	 * Painter of the dark ring.
	 */
	private Paint silverDarkPaint;
	
	/**
	 * Painter of the dark ring.
	 */
	private Paint goldDarkPaint;
	
	/**
	 * Painter of the dark ring.
	 */
	private Paint platinumDarkPaint;

	/**
	 * Stroke painter of the circle border.
	 */
	private Paint circleStrokePaint;
	
	/**
	 * Fill painter in medium grey.
	 */
	private Paint mediumGreyPaint;
	
	/**
	 * Fill painter for the white ring in the middle of the circle.
	 */
	private Paint whitePaint;
	
	/**
	 * Instantiates a new {@code ScoreChartPaints} instance. This constructor should be private as
	 * the class implements the pattern singleton.
	 */
	private ScoreChartPaints() {
		// Colors and density are read once; later resource or density changes are not reflected in
		// these paints.
		AvaCarApp app = AvaCarApp.getInstance();
		float density = app.getResources().getDisplayMetrics().density;
		
		bronzeLightPaint = new Paint();
		bronzeLightPaint.setColor(app.getResources().getColor(R.color.vwLevelBronzeLight));
		bronzeLightPaint.setAntiAlias(true);
		
		silverLightPaint = new Paint();
		silverLightPaint.setColor(app.getResources().getColor(R.color.vwLevelSilverLight));
		silverLightPaint.setAntiAlias(true);
		
		goldLightPaint = new Paint();
		goldLightPaint.setColor(app.getResources().getColor(R.color.vwLevelGoldLight));
		goldLightPaint.setAntiAlias(true);
		
		platinumLightPaint = new Paint();
		platinumLightPaint.setColor(app.getResources().getColor(R.color.vwLevelPlatinumLight));
		platinumLightPaint.setAntiAlias(true);
		
		bronzeDarkPaint = new Paint();
		bronzeDarkPaint.setColor(app.getResources().getColor(R.color.vwLevelBronzeDark));
		bronzeDarkPaint.setAntiAlias(true);
		
		silverDarkPaint = new Paint();
		silverDarkPaint.setColor(app.getResources().getColor(R.color.vwLevelSilverDark));
		silverDarkPaint.setAntiAlias(true);
		
		goldDarkPaint = new Paint();
		goldDarkPaint.setColor(app.getResources().getColor(R.color.vwLevelGoldDark));
		goldDarkPaint.setAntiAlias(true);
		
		platinumDarkPaint = new Paint();
		platinumDarkPaint.setColor(app.getResources().getColor(R.color.vwLevelPlatinumDark));
		platinumDarkPaint.setAntiAlias(true);

		circleStrokePaint = new Paint();
		circleStrokePaint.setColor(app.getResources().getColor(R.color.score_circle));
		// Truncated to whole pixels: density 1.5 gives 1.8, so 1 px; density 3 gives 3.6, so 3 px.
		// ScoreChartView insets its background by the untruncated 1.2 * density.
		circleStrokePaint.setStrokeWidth((int) (1.2f * density));
		circleStrokePaint.setStyle(Paint.Style.STROKE);
		circleStrokePaint.setAntiAlias(true);
		
		mediumGreyPaint = new Paint();
		mediumGreyPaint.setColor(app.getResources().getColor(R.color.vwMediumGrey));		
		mediumGreyPaint.setAntiAlias(true);
		
		whitePaint = new Paint();
		whitePaint.setColor(app.getResources().getColor(R.color.vwWhite));		
		whitePaint.setAntiAlias(true);
	}
	
	/**
	 * Gets the singleton instance of the {@code ScoreChartPaints} instance.
	 * 
	 * @return scoreChartPaints singleton object instance.
	 */
	public static ScoreChartPaints getInstance() {
		// Created lazily on the first call, which needs AvaCarApp.getInstance() to be available,
		// and then kept for the rest of the process. Every caller gets the same Paint objects, so
		// a change made through one caller, such as a shader, affects all of them.
		if (instance == null) {
			instance = new ScoreChartPaints();
		}
		
		return instance;
	}

	/**
	 * @return the whitePaint
	 */
	public Paint getWhitePaint() {
		return whitePaint;
	}

	/**
	 * @return the platinumDarkPaint
	 */
	public Paint getPlatinumDarkPaint() {
		return platinumDarkPaint;
	}

	/**
	 * @return the bronzeLightPaint
	 */
	public Paint getBronzeLightPaint() {
		return bronzeLightPaint;
	}

	/**
	 * @return the circleStrokePaint
	 */
	public Paint getCircleStrokePaint() {
		return circleStrokePaint;
	}

	/**
	 * @return the platinumLightPaint
	 */
	public Paint getPlatinumLightPaint() {
		return platinumLightPaint;
	}

	/**
	 * @return the silverLightPaint
	 */
	public Paint getSilverLightPaint() {
		return silverLightPaint;
	}

	/**
	 * @return the silverDarkPaint
	 */
	public Paint getSilverDarkPaint() {
		return silverDarkPaint;
	}

	/**
	 * @return the bronzeDarkPaint
	 */
	public Paint getBronzeDarkPaint() {
		return bronzeDarkPaint;
	}

	/**
	 * @return the goldLightPaint
	 */
	public Paint getGoldLightPaint() {
		return goldLightPaint;
	}

	/**
	 * @return the goldDarkPaint
	 */
	public Paint getGoldDarkPaint() {
		return goldDarkPaint;
	}
}
