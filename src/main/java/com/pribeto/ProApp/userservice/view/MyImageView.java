/*
 * An image view drawn as a circle. onDraw clips the normal image drawing to a circle that fits the
 * shorter side. It then strokes a border in the colour and width set through setCorlor and
 * setBorderwidth; the colour starts as white.
 */
package com.pribeto.ProApp.userservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形药店图标：图片裁成圆形，外加指定颜色和宽度的边框。
 */
public class MyImageView extends ImageView {
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private int borderwidth;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void setCorlor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderwidth(int width) {
		borderwidth = width;
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The stroke is centred on the radius, so subtracting half its width keeps the whole
		// border inside the view. For a 100 by 80 view with width 4, r = 40 - 2 = 38.
		float r = Math.min(cx, cy) - borderwidth / 2f;
		clip.reset();
		clip.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderwidth > 0) {
			canvas.drawCircle(cx, cy, r, borderPaint);
		}
	}
}
