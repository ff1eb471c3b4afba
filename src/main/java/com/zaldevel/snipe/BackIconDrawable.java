/*
 * Draws its content by passing a shared Paint and a copy of its bounds to a DrawCallback, and
 * offers static helpers a callback can use to draw a circular back arrow, a close cross or a left
 * chevron. draw reads the float bounds kept by setBounds, so bounds must be set before the first
 * draw. The callback draws into an offscreen layer, which is blended with the setAlpha value when
 * it is restored. The helpers change the paint's color, stroke width and cap in place, so those
 * settings carry over to later calls on the same paint.
 */
package com.zaldevel.snipe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 由回调绘制内容的Drawable, 附带图形绘制方法
 */
public class BackIconDrawable extends Drawable {

	private Paint paint;
	private RectF drawRect; // 内部矩形
	private RectF bounds; // 外部矩形
	private DrawCallback callback = null;
	// Applied to the whole drawing in draw, since the helpers' setColor replaces the paint's alpha.
	private int alpha = 0xff;

	public BackIconDrawable(DrawCallback callback) {
		this.paint = new Paint();
		this.drawRect = new RectF(0, 0, 0, 0);
		this.paint.setARGB(0xff, 0x00, 0x00, 0x00);
		this.paint.setStrokeWidth(1);
		this.paint.setAntiAlias(true);
		this.callback = callback;
	}

	/**
	 * 绘制带箭头的圆弧
	 */
	public static void drawBackArrow(Canvas canvas, RectF rect, Paint paint, float strokeWidth, String colorString) {
		drawBackArrow(canvas, rect, paint, strokeWidth, Color.parseColor(colorString));
	}

	public static void drawBackArrow(Canvas canvas, RectF rect, Paint paint, float strokeWidth, int color) {

		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.BUTT); // 不延长
		paint.setStyle(Paint.Style.STROKE);

		float cx = rect.centerX();
		float cy = rect.centerY();
		float width = rect.right - rect.left;
		float radius = width / 2.0f;
		// 起始角度(弧度)
		double startDegree = 5.49500036239624;
		// 终点角度(弧度)
		double endDegree = 5.887499809265137;

		// Both points lie on a circle whose radius is half the rect width, around the rect center.
		// Only the start x is used, to size the head as its distance to the right edge.
		float sx = (float) (cx + radius * Math.cos(startDegree));

		float ex =  (float) (cx + radius * Math.cos(endDegree));
		float ey = (float) (cy + radius * Math.sin(endDegree));

		// 箭头边长
		float arrowLength = rect.right-sx;

		// Canvas angles are degrees clockwise from the positive x axis, so the arc runs from 22.5
		// to 337.5 and leaves a 45-degree gap on the right.
		float arcStartAngle = 22.5f;
		float sweepAngle = 315f;

		// 绘制弧形
		canvas.drawArc(rect, arcStartAngle, sweepAngle, false, paint);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// 箭头部分
		Path path = new Path();
		// The head is a right-angle triangle with its corner at the end point, one leg going up
		// and one going left, each arrowLength long.
		path.moveTo(ex, ey);
		path.lineTo(ex, ey - arrowLength);
		path.lineTo(ex - arrowLength, ey);
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * 绘制图形
	 */
	public static void drawCross(Canvas canvas, RectF rect, Paint paint, float strokeWidth, String colorString) {
		drawCross(canvas, rect, paint, strokeWidth, Color.parseColor(colorString));
	}

	/**
	 * 绘制关闭键
	 */
	public static void drawCross(Canvas canvas, RectF rect, Paint paint, float strokeWidth, int color) {

		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND); // 延长
		// Changes the caller's rect in place: 0,0,90,90 becomes 30,30,60,60, and the diagonals run
		// (30,30)-(60,60) and (60,30)-(30,60).
		rect.inset(rect.width() / 3, rect.height() / 3);
		canvas.drawLines(new float[]{
				rect.left, rect.top, rect.right, rect.bottom,
				rect.right, rect.top, rect.left, rect.bottom}
				, paint);
	}

	/**
	 * 绘制图形
	 */
	public static void drawChevron(Canvas canvas, RectF rect, Paint paint, float strokeWidth, String colorString) {
		drawChevron(canvas, rect, paint, strokeWidth, Color.parseColor(colorString));
	}

	/**
	 * 绘制向左的箭头(Chevron)
	 */
	public static void drawChevron(Canvas canvas, RectF rect, Paint paint, float strokeWidth, int color) {

		// 0,0,90,90 is inset to 30,30,60,60 and then moved left by a quarter of its new width,
		// 7.5, to 22.5,30,52.5,60. The strokes run from (52.5,30) to the center (37.5,45) and back
		// out to (52.5,60).
		rect.inset(rect.width() / 3, rect.height() / 3);
		rect.offset(rect.width() / 4 * -1, 0);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND); // 延长
		float x1 = rect.right;
		float y1 = rect.top;
		float x2 = rect.centerX();
		float y2 = rect.centerY();
		float x3 = rect.centerX();
		float y3 = rect.centerY();
		float x4 = rect.right;
		float y4 = rect.bottom;

		// 绘图填充
		paint.setColor(color);
		canvas.drawLines(new float[]{
				x1, y1,
				x2, y2,
				x3, y3,
				x4, y4
		}, paint);
	}


	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// draw reads this copy.
		bounds = new RectF(left, top, right, bottom);
	}

	@Override
	public void draw(Canvas canvas) {
		if (callback != null) {
			// The helpers inset and offset the rect they are given, so it is reset every frame.
			// Without this reset, the shape would shrink on each redraw.
			drawRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
			int saved = canvas.saveLayerAlpha(bounds, alpha);
			callback.drawContent(canvas, drawRect, paint);
			canvas.restoreToCount(saved);
		}
	}

	/**
	 * 回调函数
	 */
	public interface DrawCallback {
		void drawContent(Canvas canvas, RectF rect, Paint paint);
	}
}
