/*
 * Draws the line chart with row labels that may be fractions, such as steps of 0.5. It works in
 * hundredths: the pooled range is truncated to two decimals, scaled by 100, rounded to whole
 * multiples of the step in hundredths, and divided back into float labels. Its own chartYData and
 * stepChartsY fields hide the parent's, so the point mapping and the Y labelling are replaced to
 * read the float labels, while the grid and legend drawing come from the parent.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.ik.flightherolib.info.airports.WeatherStatisticsActivity;

import java.util.ArrayList;
import java.util.List;

public class LineChartFloatAxis extends LineChart
{
	public float[] chartYData;
	public float stepChartsY = 0.5f;

	public LineChartFloatAxis(Context context, List<WeatherStatisticsActivity.ChartLineObj> chartLineObj, float stepChartYData)
	{
		// The parent constructor has already built integer labels with its own step, and this
		// class's 0.5 default is assigned only after it returns; valueY, zeroPosition and
		// chartBottomTitleOffset are all computed again below.
		super(context, chartLineObj);
		
		float [][] chartYData = new float[chartLineObj.size()][];		

		for (int i = 0; i < chartLineObj.size(); i++)
		{
			chartYData[i] = chartLineObj.get(i).chartValues;
		}

		if (stepChartYData > 0)
		{
			stepChartsY = stepChartYData;
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// The parent constructor has already divided these two offsets, so they start again from
		// their initial values before the sizes are applied once more.
		yOffsetFirstBottom = 120;
		yOffsetFirstBottomConst = 80;
		setSizes();
		
		if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH 
				&& metrics.widthPixels <= 500)
		{
			setSizesForHDPI();
		}

		countDifferentCharts = chartLineObj.size();

		chartXDataLength = chartXData.length;

		this.chartLineObj = chartLineObj;

		this.chartYData = getNormalizeFloatChartYData(chartYData);
		
		chartBottomTitleOffset = chartLineObj.size() * yOffsetFirstBottomConst + yOffsetFirstBottom;
	}

	private float[] getNormalizeFloatChartYData(float[][] chartYData)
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

		//1 - только сотые
		float maxValue1 = maxValue * 100;
		float minValue1 = minValue * 100;

		// Truncates toward zero to two decimals, e.g. 1.237 gives 1.23.
		maxValue = Math.round((int)maxValue1)/100f;
		minValue = Math.round((int)minValue1)/100f;

		// If the largest absolute value is below the step, the step shrinks. It becomes 0.01 when
		// that value is below 1, otherwise a quarter of it.
		float spanValue = Math.max(Math.abs(maxValue), Math.abs(minValue));
		if (spanValue < stepChartsY)
		{
			if (spanValue < 1)
			{
				stepChartsY = 0.01f;
			}
			else
			{
				stepChartsY = spanValue/4f;
			}
		}

		maxValue1 = maxValue * 100;
		minValue1 = minValue * 100;

		int maxValue2 = (int)maxValue1;
		// move a positive maximum up to the next multiple of the step; a negative one puts the top
		// label at 0 and a zero one at one step, so the row labelled 0 stays inside the grid
		if (maxValue2 <= maxValue1 && maxValue1 > 0)
		{
			maxValue2++;
		}
		else
		{
			maxValue2 = maxValue1 < 0 ? 0 : (int)(stepChartsY * 100);
		}

		// Example with step 0.5 (50 hundredths), max 1.25 and min 0.5: the maximum goes 125, 126,
		// then up to 150; the minimum goes 50, 51, then back to 50; the range gives 150 / 50 + 1 =
		// 4 rows labelled 1.5, 1.0, 0.5 and 0.0.
		while (maxValue2 % (int)(stepChartsY * 100) != 0)
		{
			if (maxValue1 > 0)
			{
				maxValue2++;
			}
			else
			{
				maxValue2--;
			}
		}

		int minValue2 = (int)minValue1;

		if (minValue2 <= minValue1 && minValue1 > 0)
		{
			minValue2++;
		}
		else
		{
			minValue2--;
		}

		if (minValue1 == 0)
			minValue2 = 0;

		if (minValue2 != 0)
		{
			while (minValue2 % (int)(stepChartsY * 100) != 0)
			{
				minValue2--;
			}
		}

		if (maxValue2 > 0 && minValue2 > 0)
		{
			//+1 так как 0 тоже значение
			valueY = (maxValue2 / (int)(stepChartsY * 100) + 1);
		}
		else
		{
			valueY = Math.abs(maxValue2) / (int)(stepChartsY * 100) + 
					Math.abs(minValue2) / (int)(stepChartsY * 100) + 1;
		}

		float yData[] = new float[valueY];

		float labelValue = maxValue2;

		for (int i = 0; i < valueY; i++)
		{
			yData[i] = labelValue / 100f;

			if (labelValue == 0f)
			{
				zeroPosition = i;
			}

			labelValue = labelValue - stepChartsY * 100;
		}

		return yData;
	}

	/**
	 * An overload for float labels, not an override; it returns pixels per value unit, e.g.
	 * stepPoints 87 with step 0.5 gives 174.
	 */
	public float getOffsetForPoint(float[] yData, float value)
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
	 * Replaces the parent mapping so values are scaled by this class's float labels instead of the
	 * parent's integer ones.
	 */
	@Override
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

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// super.onMeasure is not called; only this width and the derived height are set.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(widthMeasureSpec) / 
				chartXDataLength - 2;

		setMeasuredDimension(width, Math.round(height * valueY + chartBottomTitleOffset));
	}
	
	@Override
	public void setSizesForHDPI()
	{		
	    super.setSizesForHDPI();        		
	}
	
	@Override
	public void signChartYData(Canvas canvas)
	{
		List<Line> horizontalLines = getHorizontalLines();

		Paint paint = new Paint();
		paint.setColor(Color.parseColor(chartXDataTextColor));
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);       

		// Walks the rows from bottom to top; row i still gets chartYData[i], printed in float form
		// such as 1.5 or 0.0.
		for (int i = horizontalLines.size() - 1; i >= 0; i--)
		{
			Line line = horizontalLines.get(i);

			String text = "" + chartYData[i];

			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);  

			int length = (int)line.startx - bounds.width() - chartYDataTextVerticalOffset;  

			canvas.drawText(text, (length > 0) ? length : 0, 
					(int)line.starty, paint);        				
		}
	}


}
