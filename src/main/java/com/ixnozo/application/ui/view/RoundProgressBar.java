/*
 * Reads the colours, ring width, text size, max, text switch and style from the view's XML
 * attributes once in the constructor. Each onDraw then paints a full background circle, then the
 * progress as an arc or a sector over it, then the centred percentage if enabled. All three shapes
 * share one Paint, so each step sets the colour, style and width it needs before drawing.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixnozo.application.R;

/**
 * A ring in roundColor with the part done drawn over it in roundProgressColor, as an arc
 * (style STROKE) or a filled sector (style FILL), and the percentage in its middle when
 * textIsDisplayable. Nothing sets the progress yet, so it stays 0 of max.
 */
public class RoundProgressBar extends View {

	/**
	 * The style attribute's default; any other value draws the progress as a filled sector instead
	 * of an arc.
	 */
	private static final int STROKE = 0;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;

	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		// getDimension returns its fallback unscaled, so without the attribute the ring is 5 px
		// and the text 15 px on every density.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		// Recycling has to follow the last read, because the TypedArray is no longer usable
		// afterwards.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both coordinates of the centre come from the width, so on a view taller than it is wide
		// the ring sits at the top.
		float centre = getWidth() / 2f;
		// Half the stroke is subtracted so the ring stays inside the view: width 200 and
		// roundWidth 5 give centre 100 and radius 97.5, and the outer edge lands at 100.
		float radius = centre - roundWidth / 2;

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// Integer division rounds down: progress 33 of max 200 gives 3300 / 200 = 16. The max
		// check stops a division by zero.
		int percent = max > 0 ? progress * 100 / max : 0;
		boolean fill = style != STROKE;
		paint.setColor(roundProgressColor);
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// The arc starts at -90°, which is 12 o'clock, and sweeps clockwise; 16% sweeps 57.6°.
		// useCenter equals fill, so the FILL style draws a pie slice rather than a thick arc.
		canvas.drawArc(oval, -90, 360f * percent / 100, fill, paint);

		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			// The ring's stroke width is cleared so the text is filled, not outlined.
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// x is shifted left by half the measured width. Putting the baseline half a text size
			// below the centre roughly centres the digits vertically.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}
	}
}
