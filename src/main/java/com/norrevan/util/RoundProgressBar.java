/*
 * Custom view drawing a circular progress indicator configured from XML attributes: a full
 * background ring, then an arc (STROKE) or filled sector (FILL) sweeping clockwise from twelve
 * o'clock in proportion to progress/max, then centred percentage text. One Paint and RectF are
 * reused for every layer, so each layer resets style, width and colour before drawing. setProgress
 * clamps and calls postInvalidate, so it may be called from a background thread.
 */
package com.norrevan.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrevan.R;

/**
 * 圆环进度条：底环、进度弧（STROKE）或扇形（FILL），中间显示进度的百分比
 */
public class RoundProgressBar extends View {
	/**
	 * Values of the style attribute read in the constructor.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	/**
	 * When true, a percent sign is appended to the centre number.
	 */
	private boolean baiortext;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each attribute falls back to its default when absent from XML; the TypedArray is
		// recycled once all values are copied into fields.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 10);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.DKGRAY);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 30);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		baiortext = a.getBoolean(R.styleable.RoundProgressBar_baiortext, true);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre comes from the width alone and is used for both axes, so the circle fits a view
		// at least as tall as it is wide. Subtracting half the stroke keeps the ring inside: width
		// 200 and roundWidth 10 give centre 100 and radius 95, so the stroke spans 90 to 100.
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;
		// 底环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);
		// 进度
		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		paint.setStyle(style == FILL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		// Starts at -90° (top); progress 25 of max 100 sweeps 90°. useCenter is true only for
		// FILL, which turns the arc into a pie wedge.
		canvas.drawArc(oval, -90, 360f * progress / max, style == FILL, paint);
		// 百分比
		if (textIsDisplayable) {
			// Multiplies in long before dividing; progress 50 of max 200 gives 25, shown as "25%"
			// or "25".
			int percent = (int) (progress * 100L / max);
			String text = baiortext ? percent + "%" : String.valueOf(percent);
			// Switches to a plain fill so the text is not drawn with the arc's stroke settings.
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// Horizontally centred by the measured text width; the baseline sits half a text size
			// below the centre.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}
	}

	/**
	 * Synchronized with setProgress so a value set from another thread is seen here.
	 */
	public synchronized int getProgress() {
		return progress;
	}

	// 设置进度并重画，超过最大值时按最大值显示
	public synchronized void setProgress(int progress) {
		// Clamps both ends: 150 with max 100 becomes 100, and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
