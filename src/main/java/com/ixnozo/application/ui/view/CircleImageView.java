/*
 * Wraps the bitmap in a BitmapShader whose matrix scales and centres it on the padded content
 * area. It then fills a circle with that shader and, when a border width is set, strokes a ring
 * that stays inside the view. The border attributes are read once, in the constructor.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnozo.application.R;

/**
 * ImageView that draws its bitmap cropped to a circle, with an optional ring of border_width in
 * border_color around it. A drawable without a bitmap is drawn as a plain ImageView would.
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor;

	/**
	 * The paints and the matrix are reused across draws, while the shader is rebuilt on each
	 * onDraw so it follows the current bitmap and size.
	 */
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// With no attributes set there is no border, and the colour defaults to black.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The circle fits the smaller side: for example, a 100x60 content area gives a radius of
		// 30.
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		// Centre-crop the bitmap onto the circle's square
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 200x100 bitmap with radius 30 gives scale 0.6, so it becomes 120x60. It is
		// shifted 60 left and 30 up from the centre, filling the circle's 60x60 square with the
		// sides cut off.
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		// CLAMP repeats the edge pixels beyond the bitmap, but after the centre-crop the circle
		// lies inside the bitmap anyway.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);

		// The image shrinks by the full border width. The ring is stroked borderWidth wide at
		// radius - borderWidth/2, so it covers exactly from radius - borderWidth to radius.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
