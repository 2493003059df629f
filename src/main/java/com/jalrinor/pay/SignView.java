/*
 * Records a finger signature. Touches build a smoothed path, which onDraw paints live on white
 * over an off-screen bitmap; lifting the finger commits the path into that bitmap through its
 * canvas. The bitmap is created when the view gets its size, or in onLayout if it still has none,
 * and clear() swaps in a new empty one. getBitmap returns that same object, so callers share it
 * with the view.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignView extends View {

	private Paint strokePaint;// 画笔
	private boolean drawing;// 正在拖动
	private Path path;
	private Bitmap bitmap;
	private Canvas bufferCanvas;
	private Paint bitmapPaint;
	private float lastX, lastY;//上次触点的坐标,用来绘制二阶贝塞尔线段

	public SignView(Context context) {
		super(context);
		initPaint();
	}

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public SignView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(5f);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setAntiAlias(true);// 抗锯齿
		strokePaint.setDither(true);// 抗抖動
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);// 连接處圓滑
		strokePaint.setStrokeCap(Paint.Cap.ROUND);// 笔刷圆滑
		
		drawing = false;
		path = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
	}
	
	/**
	 * Needs a laid-out view: createBitmap rejects a zero width or height, and getWidth and
	 * getHeight return zero before layout.
	 */
	public final void clear() {
		bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		bufferCanvas = new Canvas(bitmap);
		path.reset();
		invalidate();
	}
	
	public final Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paints white first, then the committed strokes, then the stroke still in progress, so
		// the live stroke shows on top.
		canvas.drawColor(Color.WHITE);// 背景
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);// 缓冲画布
		canvas.drawPath(path, strokePaint);// 当前覆盖绘图
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// onSizeChanged, which runs before this, normally makes the buffer canvas already.
		if (bufferCanvas == null) {// null,建立缓冲画布
			bitmap = Bitmap.createBitmap(
					r - l, b - t, Bitmap.Config.ARGB_4444);
			bufferCanvas = new Canvas(bitmap);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// Config配置图片
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);// Config配置图片
		bufferCanvas = new Canvas(bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX(), eventY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: //按下画笔
				drawing = true;
				path.reset();
				path.moveTo(eventX, eventY);
				lastX = eventX;
				lastY = eventY;
				invalidate();
				// Returning true on ACTION_DOWN makes the view receive the move and up events that
				// follow.
				return true;

			case MotionEvent.ACTION_MOVE://移动画笔
				if (drawing) {
					float dx = Math.abs(eventX - lastX), dy = Math.abs(eventY - lastY);
					// Moves under 4 pixels on both axes are skipped and leave the last point
					// unchanged. From (10,10), a move to (20,14) adds a curve with control point
					// (10,10) ending at (15,12), while a move to (12,11) adds nothing.
					if (dx >= 4 || dy >= 4) {// 與上一次的距離不小於4才繪製
						path.quadTo(lastX, lastY, (lastX + eventX) / 2, (lastY + eventY) / 2);//上次坐标为控制点，上次与本次坐标的中点为终点
						lastX = eventX;
						lastY = eventY;
					}
					invalidate();
				}
				return true;

			case MotionEvent.ACTION_UP:
				if (drawing) {
					// The curves end at midpoints, so this straight segment reaches the last
					// accepted point before the path is drawn into the bitmap and cleared.
					path.lineTo(lastX, lastY);//连线到上次触点
					bufferCanvas.drawPath(path, strokePaint);//将path更新到bufferCanvas上
					path.reset();
					invalidate();//失效旧图
				}
				drawing = false;
				return true;
		}
		return super.onTouchEvent(event);
	}
}
