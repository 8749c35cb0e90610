/*
 * Draws a line chart with twelve columns and any number of coloured series, plus a two-column
 * legend below the grid. The constructor pools all series values and turns their range into a
 * descending list of integer row labels, one step apart, with a row for zero. Drawing depends on
 * order: getHorizontalLines sets stepPoints, onDraw then places startPoint at the first column and
 * the zero row, and only then are the series mapped to pixels. onMeasure derives the height from
 * the width, so rows are about as tall as columns are wide.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.ik.flightherolib.R;
import com.ik.flightherolib.info.airports.WeatherStatisticsActivity;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View  
{
	public List<WeatherStatisticsActivity.ChartLineObj> chartLineObj;

	/**
	 * Gap between adjacent row labels; the constructor replaces it only when given a positive
	 * argument.
	 */
	public int stepChartsY = 5;

	// количество точек на оси Х
	public String[] chartXData = {
			"01", "02", 
			"03", "04", 
			"05", "06", 
			"07", "08", 
			"09", "10", 
			"11", "12"};

	// значения Y для линий
	public int[] chartYData;

	public int offsetStartEnd = 55;

	// отступ для цифр по X
	public int chartXDataTextVerticalOffset = 15;
	
	// отступ для цифр по Y
	public int chartYDataTextVerticalOffset = 15;
	
	/**
	 * Pixel spacing of both rows and columns, recomputed by each getHorizontalLines call.
	 */
	public int stepPoints;
	public int valueY;
	/**
	 * Index of the row labelled 0, the baseline for series values.
	 */
	public int zeroPosition;

	/**
	 * Pixel origin for series values: x of the first column and y of the zero row, set in onDraw.
	 */
	public Point startPoint;
	
	public float textSize = 25;
	public float textSizeTitle = 25;
	
	public int countDifferentCharts = 4;

	public int chartXDataLength;
	
	public int chartBottomTitleOffset = 0;
	
	/**
	 * Distance from the grid bottom to the first legend row; yOffsetFirstBottomConst is the
	 * spacing between later legend rows.
	 */
	public int yOffsetFirstBottom = 120;
	
	public int yOffsetFirstBottomConst = 80;
	
	public int scaleFactorChartDataLabels = 6;
	
	public int offsetAxisX = 100;
	
	public String chartXDataTextColor = "#A4A4A4";
	
	public LineChart(Context context, List<WeatherStatisticsActivity.ChartLineObj> chartLineObj, int stepChartYData)
	{
		super(context);

		float [][] chartYData = new float[chartLineObj.size()][];

		for (int i = 0; i < chartLineObj.size(); i++)
		{
			chartYData[i] = chartLineObj.get(i).chartValues;
		}

		if (stepChartYData > 0)
		{
			stepChartsY = stepChartYData;

		}
		
		setSizes();
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// The smaller sizes apply only at high density or below on screens at most 500 pixels
		// wide, on top of those from setSizes.
		if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH 
				&& metrics.widthPixels <= 500)
		{
			setSizesForHDPI();
		}
				
		countDifferentCharts = chartLineObj.size();
		
		chartXDataLength = chartXData.length;

		this.chartLineObj = chartLineObj;

		this.chartYData = getNormalizeChartYData(chartYData);
		
		// Example: two series after setSizes alone give 2 * 53 + 120 = 226 pixels of legend room.
		chartBottomTitleOffset = chartLineObj.size() * yOffsetFirstBottomConst + yOffsetFirstBottom;
	}

	public LineChart(Context context, List<WeatherStatisticsActivity.ChartLineObj> chartLineObj)
	{
		this(context, chartLineObj, 0);
	}

	public class Point
	{
		public Point(float x, float y) 
		{
			this.x = x;
			this.y = y;
		}

		public float x, y;
	}

	public class Line
	{
		public Line(float startx, float starty, float endx, float endy) 
		{
			this.startx = startx;
			this.endx = endx;

			this.starty = starty;
			this.endy = endy;
		}

		public float startx, starty, endx, endy;
	}

	public String debugArrayValues(float[] values)
	{
		StringBuilder sb = new StringBuilder();

		for (float value : values)
		{
			sb.append(value);
			sb.append(", ");
		}

		return sb.toString();
	}

	public void drawChart(Canvas canvas, float[] values, String colorHex)
	{
		List<Point> points = getPointsForChart(values);

		Paint paint = new Paint();

		paint.setColor(Color.parseColor(colorHex));
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);

		for (int i=0; i < points.size() - 1; i++)
		{
			Point point = points.get(i);
			Point point2 = points.get(i + 1);

			canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
		}
	}

	public float getMaxValue(float[] values)
	{
		// An empty array returns -Float.MAX_VALUE here, and getMinValue returns Float.MAX_VALUE.
		float maxValue = -Float.MAX_VALUE;

		for (int i = 0; i < values.length; i++)
		{
			if (values[i] > maxValue)
			{
				maxValue = values[i];
			}
		}

		return maxValue;    	
	}

	public float getMinValue(float[] values)
	{
		float minValue = Float.MAX_VALUE;

		for (int i = 0; i < values.length; i++)
		{
			if (values[i] < minValue)
			{
				minValue = values[i];
			}
		}

		return minValue;
	}

	/**
	 * Pools every value, rounds the maximum up and the minimum down to multiples of stepChartsY,
	 * and returns the labels from top to bottom, also setting valueY and zeroPosition. Each series
	 * may hold at most chartXDataLength values; shorter ones leave zero slots that count toward
	 * the range.
	 */
	public int[] getNormalizeChartYData(float[][] chartYData)
	{
		float values[] = new float[countDifferentCharts * chartXDataLength];

		int j = 0;

		for (float[] arr : chartYData)
		{
			for (int i = 0; i < arr.length; i++)
			{
				values[j] = arr[i];
				j++;
			}
		}

		float maxValue = getMaxValue(values);
		float minValue = getMinValue(values);

		int maxValue1 = (int)maxValue;
		// move a positive maximum up to the next multiple of the step; a negative one puts the top
		// label at 0 and a zero one at one step, so the row labelled 0 stays inside the grid
		if (maxValue1 <= maxValue && maxValue > 0)
		{
			maxValue1++;
		}
		else
		{
			maxValue1 = maxValue < 0 ? 0 : stepChartsY;
		}

		// Example with step 5: a maximum of 23.4 truncates to 23, the increment gives 24, and this
		// loop gives 25.
		while (maxValue1 % stepChartsY != 0)
		{
			if (maxValue > 0)
			{
				maxValue1++;
			}
			else
			{
				maxValue1--;
			}
		}

		// A positive minimum is raised by one, then the loop below walks it down to the multiple
		// beneath, e.g. 7.5 gives 7, 8, then 5; a negative one falls to the next multiple below,
		// e.g. -3.2 gives -3, -4, then -5.
		int minValue1 = (int)minValue;

		if (minValue1 <= minValue && minValue > 0)
		{
			minValue1++;
		}
		else
		{
			minValue1--;
		}

		if (minValue == 0)
			minValue1 = 0;

		if (minValue1 != 0)
		{
			while (minValue1 % stepChartsY != 0)
			{
				minValue1--;
			}
		}

		// Example: labels 25 down to 5 still need a 0 row, giving 25 / 5 + 1 = 6 rows; for 25 down
		// to -5 the other branch gives 5 + 1 + 1 = 7.
		if (maxValue1 > 0 && minValue1 > 0)
		{
			//+1 так как 0 тоже значение
			valueY = maxValue1 / stepChartsY + 1;
		}
		else
		{
			valueY = Math.abs(maxValue1) / stepChartsY + 
					Math.abs(minValue1) / stepChartsY + 1;
		}

		int yData[] = new int[valueY];

		// Labels descend by the step from the top; when both bounds are positive the 0 label lands
		// on the last row.
		int labelValue = maxValue1;
		for (int i = 0; i < valueY; i++)
		{
			yData[i] = labelValue;

			if (labelValue == 0)
			{
				zeroPosition = i;
			}

			labelValue = (labelValue - stepChartsY);
		}

		return yData;
	}

	/**
	 * Returns pixels per value unit: the row height divided by the label gap of the bracketing
	 * pair. Labels are evenly spaced, so any match gives stepPoints / stepChartsY, for example 87
	 * / 5 = 17.4.
	 */
	public float getOffsetForPoint(int[] yData, float value)
	{
		float nearestValues[] = new float[2];

		for (int i=0; i < yData.length - 1; i++)
		{
			if (yData[i + 1] <= value && value <= yData[i])
			{
				nearestValues[0] = yData[i];
				nearestValues[1] = yData[i + 1];
			}
		}

		return stepPoints / (nearestValues[0] - nearestValues[1]);
	}

	/**
	 * Value i goes to column i, and y is measured up from the zero row, so negative values fall
	 * below it; stepPoints and startPoint must already be set by onDraw.
	 */
	public List<Point> getPointsForChart(float[] values)
	{
		List<Point> points  = new ArrayList<Point>();
		int offset = 0;	

		for (int i = 0; i < values.length; i++)
		{
			float offsetPoint = getOffsetForPoint(chartYData, values[i]);
			float x = startPoint.x + offset;
			float y = (startPoint.y - values[i] * offsetPoint);
			points.add(new Point(x, y));

			offset = offset + stepPoints;
		}

		return points;
	}

	public List<Line> getHorizontalLines()
	{
		List<Line> lines = new ArrayList<Line>();
		int offset = 0;
		// Integer division: a 1080-pixel width less 30 gives 1050 / 12 = 87 pixels per step.
		stepPoints = ((getWidth() 
				- offsetStartEnd) / chartXDataLength );

		for (int i = 0; i < valueY; i++)
		{
			// Row i sits at y = stepPoints * (i + 1) and runs from the first column to a little
			// past the twelfth.
			lines.add(new Line(stepPoints, stepPoints + offset, 
					12.3f * stepPoints, stepPoints + offset));

			offset = offset + stepPoints;
		}		

		return lines;
	}

	public List<Line> getVerticalLines()
	{
		List<Line> lines = new ArrayList<Line>();

		int startx = 0;
		int offset = ((getWidth() 
				- offsetStartEnd) / chartXDataLength );

		for (int i = 0; i < chartXDataLength; i++)
		{
			// startx += offset is evaluated first, so both ends share the new x; column i is at
			// offset * (i + 1) and spans from just above the first row to just below the last.
			lines.add(new Line(startx += offset, offset * 0.7f,  startx, offset * (valueY + 0.2f)));
		}

		return lines;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#D8D8D8"));
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);

		List<Line> verticalLines = getVerticalLines();

		for (Line line : verticalLines)
		{
			canvas.drawLine(line.startx, line.starty, line.endx, line.endy, paint);
		}

		List<Line> horizontalLines = getHorizontalLines();

		for (Line line : horizontalLines)
		{
			canvas.drawLine(line.startx, line.starty, line.endx, line.endy, paint);
		}	

		signChartYData(canvas);
		signChartXData(canvas);

		startPoint = new Point(verticalLines.get(0).startx, horizontalLines.get(zeroPosition).endy);

		for (WeatherStatisticsActivity.ChartLineObj chartLineObj : this.chartLineObj)
		{
			drawChart(canvas, chartLineObj.chartValues, chartLineObj.colorHex);
		}
		
		drawChartDataLabels(canvas);
	}

	/**
	 * Odd entries go in a column at offsetAxisX and even ones at offsetAxisX *
	 * scaleFactorChartDataLabels, e.g. 100 * 5 = 500. Each entry has a 50-pixel colour stroke with
	 * the name 70 pixels from its start, and each column moves down by yOffsetFirstBottomConst per
	 * entry.
	 */
	public void drawChartDataLabels(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		
		Line firstLine = getVerticalLines().get(0);
		
		Paint paintText = new Paint();
		paintText.setColor(Color.parseColor(chartXDataTextColor));
		paintText.setTextSize(textSizeTitle);
		paintText.setAntiAlias(true);  
		int offsetX = offsetAxisX;
		
		Rect bounds = new Rect();
		
		int yOffsetFirstBottom = this.yOffsetFirstBottom;
		int yOffsetAdapted = yOffsetFirstBottom;
		int i = 1;
		
		for (WeatherStatisticsActivity.ChartLineObj chartLineObj : this.chartLineObj)
		{
			paint.setColor(Color.parseColor(chartLineObj.colorHex));
			
			if (i % 2 == 0)
			{
				String text = chartLineObj.name;
				canvas.drawText(text, (offsetX * scaleFactorChartDataLabels) + 70, 
						yOffsetFirstBottom + firstLine.endy, paintText);
				
				// The bounds serve only to lift the stroke by half the text height so it lines up
				// with the name.
				paintText.getTextBounds(text, 0, text.length() - 1, bounds);
				
				canvas.drawLine((offsetX * scaleFactorChartDataLabels), 
						yOffsetFirstBottom + firstLine.endy - bounds.height() / 2f, 
						(offsetX * scaleFactorChartDataLabels + 50), 
						yOffsetFirstBottom + firstLine.endy - bounds.height() / 2f, paint);
				
				yOffsetFirstBottom += yOffsetFirstBottomConst;
			}
			else
			{
				String text = chartLineObj.name;
				canvas.drawText(text, (offsetX) + 70, 
						yOffsetAdapted + firstLine.endy, paintText);
				
				paintText.getTextBounds(text, 0, text.length() - 1, bounds);
				
				canvas.drawLine((offsetX), 
						yOffsetAdapted + firstLine.endy - bounds.height() / 2f, 
						(offsetX + 50), yOffsetAdapted + firstLine.endy - bounds.height() / 2f, paint);
				
				yOffsetAdapted += yOffsetFirstBottomConst;
			}
			
			i++;				
		}
	}

	public void signChartYData(Canvas canvas)
	{
		List<Line> horizontalLines = getHorizontalLines();

		Paint paint = new Paint();
		paint.setColor(Color.parseColor(chartXDataTextColor));
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);       

		for (int i = 0; i < horizontalLines.size(); i++)
		{
			Line line = horizontalLines.get(i);

			// Row i gets label chartYData[i], right-aligned a gap before the row start and clamped
			// to the left edge; the row's y is the text baseline.
			String text = "" + chartYData[i];

			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);  

			int length = (int)line.startx - bounds.width() - chartYDataTextVerticalOffset;  

			canvas.drawText(text, (length > 0) ? length : 0, 
					(int)line.starty, paint);        				
		}


	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Both sizes come from the width: each row is one column width less 2 pixels, e.g. 1080 /
		// 12 - 2 = 88, times valueY, plus the legend room.
		int height = MeasureSpec.getSize(widthMeasureSpec) / 
				chartXDataLength - 2;

		setMeasuredDimension(width, (height * valueY) + chartBottomTitleOffset);
	}

	public void signChartXData(Canvas canvas)
	{
		List<Line> verticalLines = getVerticalLines();

		Paint paint = new Paint();
		paint.setColor(Color.parseColor(chartXDataTextColor));
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);       

		for (int i = 0; i < verticalLines.size(); i++)
		{
			Line line = verticalLines.get(i);

			String text = chartXData[i];

			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length() - 1, bounds);        	

			// Each month label sits under its column, shifted left by half the text height and
			// below the column end by the offset plus the text height.
			canvas.drawText(text, (int)line.endx - bounds.height() / 2, 
					(int)line.endy + chartXDataTextVerticalOffset + bounds.height(), paint);
		}
	}
	
	public void setSizes()
	{
		textSize = getResources().getDimensionPixelSize(R.dimen.textsize_13);
		textSizeTitle = getResources().getDimensionPixelSize(R.dimen.textsize_15);
		
		offsetStartEnd = 30;
		// Compound division on an int truncates: 80 / 1.5 leaves 53, and the small-screen sizes
		// then make it 35 and yOffsetFirstBottom 90.
		yOffsetFirstBottomConst /= 1.5F;
		chartYDataTextVerticalOffset = 15;
		scaleFactorChartDataLabels = 5;
	}
	
	public void setSizesForHDPI()
	{        	
		textSize = 16;
		textSizeTitle = 19;
		
		offsetStartEnd = 30;
		yOffsetFirstBottom /= 1.5F;
		yOffsetFirstBottomConst /= 1.5F;
		chartXDataTextVerticalOffset = 5;
		chartYDataTextVerticalOffset = 8;
		yOffsetFirstBottom += 10;   	        	
		scaleFactorChartDataLabels = 5;
		offsetAxisX = 50;
	}
}
