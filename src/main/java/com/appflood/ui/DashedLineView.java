/*
 * Draws a horizontal orange dashed line along the top edge of the view: 4dp dashes, 4dp gaps, with
 * the pattern shifted by one pixel.
 */
package com.appflood.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.appflood.util.UiUtil;

public final class DashedLineView extends View {

	public DashedLineView(Context context) {
		super(context);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		// The stroke is centered on y = 0, so only its lower half, half the height plus 1dp, lies
		// inside the view.
		p.setStrokeWidth(getHeight() + UiUtil.dpToPx(2));
		p.setColor(0xffff510d);
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);
		float[] f = new float[] { UiUtil.dpToPx(4), UiUtil.dpToPx(4), UiUtil.dpToPx(4),
				UiUtil.dpToPx(4) };
		p.setPathEffect(new DashPathEffect(f, 1));
		canvas.drawPath(path, p);
	}
}
