/*
 * Draws a 25-bar chart in the area right of xOffset, with two axes, an optional dashed guide line
 * and label under each bar, value text above each bar and one value label on the vertical axis.
 * All data comes from the XYListener during onDraw, which draws nothing until a listener is set.
 * The setters only store values and do not redraw. One shared Paint serves every step, so each
 * step first sets the colour, width, alignment or dash it needs.
 */
package com.cyvolio.crystalandroid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 柱状图：每个 x 一根柱子，柱顶写数值；x 轴标签与辅助线由 CoordinateFormater 给出；
 * 纵轴从 yCoordinateMinValue 到 yCoordinateMaxValue，在最大值那根柱子的高度标出 maxValueY。
 */
public class BarGraphView extends View {
	private static final int X_COUNT = 25; // 一天 24 小时的 25 个整点

	/**
	 * Each method is queried once per bar, for x from 0 to 24, on every onDraw; getValueY is also
	 * called once more for maxIndex.
	 */
	public interface XYListener {
		int getValueY(int x);

		int getBarColor(int x);

		int getBarValueColor(int x);

		/** 返回 x 处的标签与辅助线，不需要时原样返回 formater */
		CoordinateFormater getFormaterX(CoordinateFormater formater, int x);

		String getTextY(int x);
	}

	public static class CoordinateFormater {
		public String text;
		public int assiteLine; // 辅助线虚线段长度，0 不画
	}

	private XYListener xyListener;
	/**
	 * One instance is reused for every bar, and onDraw clears it before each getFormaterX call so
	 * a label or guide line from the previous x never carries over.
	 */
	private CoordinateFormater formater = new CoordinateFormater();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int yCoordinateMinValue;
	private int yCoordinateMaxValue = 100;
	private int colorOfCoordinateSystem;
	private float yCoordinateValueSize;
	private float xCoordinateValueTextSize;
	private float lineWidth;
	private float lineWidthOfCoordinateSystem;
	private float xOffset;
	private int maxIndex;
	private int maxValueY;

	public BarGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (xyListener == null) {
			return;
		}
		// A band two text heights tall is kept above and below the plot: the top band holds the
		// value text of a full bar, and the bottom band holds the x labels drawn 1.5 text heights
		// under the axis.
		float top = 2 * xCoordinateValueTextSize;
		float bottom = getHeight() - 2 * xCoordinateValueTextSize;
		// Each x gets an equal slot. For example, width 1060 with xOffset 60 gives step 40, so bar
		// 0 is centred at 80 and spans 68 to 92, because a bar is 0.6 of a slot wide.
		float step = (getWidth() - xOffset) / X_COUNT;
		// Pixels per y unit. With height 400 and text size 20 the plot runs from 40 to 360, and
		// the default range 0 to 100 gives 3.2, so a value of 50 rises to y 200.
		float unit = (bottom - top) / (yCoordinateMaxValue - yCoordinateMinValue);
		paint.setColor(colorOfCoordinateSystem);
		paint.setStrokeWidth(lineWidthOfCoordinateSystem);
		canvas.drawLine(xOffset, top, xOffset, bottom, paint);
		canvas.drawLine(xOffset, bottom, getWidth(), bottom, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(xCoordinateValueTextSize);
		for (int x = 0; x < X_COUNT; x++) {
			float cx = xOffset + step * (x + 0.5f);
			formater.text = null;
			formater.assiteLine = 0;
			// The listener may fill and return the object it is given or return another one; only
			// the returned object is read.
			CoordinateFormater f = xyListener.getFormaterX(formater, x);
			paint.setColor(colorOfCoordinateSystem);
			if (f.assiteLine > 0) {
				paint.setStrokeWidth(lineWidth);
				// Dash and gap are both assiteLine pixels long. The effect is removed straight
				// after, so later drawing with the shared paint is not dashed.
				paint.setPathEffect(new DashPathEffect(new float[] { f.assiteLine, f.assiteLine }, 0));
				canvas.drawLine(cx, top, cx, bottom, paint);
				paint.setPathEffect(null);
			}
			if (f.text != null) {
				// 标签不超出视图左右边缘
				float half = paint.measureText(f.text) / 2;
				// The label is centred at cx but kept within half its width of either edge. For
				// example, with view width 1000, a label 40 wide and cx 990, it is centred at 980.
				canvas.drawText(f.text, Math.max(half, Math.min(cx, getWidth() - half)), bottom + 1.5f * xCoordinateValueTextSize, paint);
			}
			// A value below yCoordinateMinValue puts barTop under the axis, and one above the max
			// reaches into the top band.
			float barTop = bottom - (xyListener.getValueY(x) - yCoordinateMinValue) * unit;
			paint.setColor(xyListener.getBarColor(x));
			canvas.drawRect(cx - step * 0.3f, barTop, cx + step * 0.3f, bottom, paint);
			paint.setColor(xyListener.getBarValueColor(x));
			// The value text is centred on the bar, half a text height above its top.
			canvas.drawText(xyListener.getTextY(x), cx, barTop - xCoordinateValueTextSize / 2, paint);
		}
		// 纵轴上标出最大值所在高度
		float maxTop = bottom - (xyListener.getValueY(maxIndex) - yCoordinateMinValue) * unit;
		// The label's height comes from the value of bar maxIndex, but its text is maxValueY; the
		// two are set separately and never checked against each other.
		paint.setColor(colorOfCoordinateSystem);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(yCoordinateValueSize);
		// Right-aligned two pixels left of the vertical axis, with the baseline half a text height
		// below that bar's top so the text sits about level with it.
		canvas.drawText(String.valueOf(maxValueY), xOffset - 2, maxTop + yCoordinateValueSize / 2, paint);
	}

	public void setXyListener(XYListener xyListener) {
		this.xyListener = xyListener;
	}

	public void setyCoordinateMinValue(int yCoordinateMinValue) {
		this.yCoordinateMinValue = yCoordinateMinValue;
	}

	public void setyCoordinateMaxValue(int yCoordinateMaxValue) {
		this.yCoordinateMaxValue = yCoordinateMaxValue;
	}

	public void setColorOfCoordinateSystem(int colorOfCoordinateSystem) {
		this.colorOfCoordinateSystem = colorOfCoordinateSystem;
	}

	public void setyCoordinateValueSize(float yCoordinateValueSize) {
		this.yCoordinateValueSize = yCoordinateValueSize;
	}

	public void setxCoordinateValueTextSize(float xCoordinateValueTextSize) {
		this.xCoordinateValueTextSize = xCoordinateValueTextSize;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setLineWidthOfCoordinateSystem(float lineWidthOfCoordinateSystem) {
		this.lineWidthOfCoordinateSystem = lineWidthOfCoordinateSystem;
	}

	public void setxOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public void setMaxIndex(int maxIndex) {
		this.maxIndex = maxIndex;
	}

	public void setMaxValueY(int maxValueY) {
		this.maxValueY = maxValueY;
	}
}
