/*
 * Draws a seven-point smoothed line chart of integer values, with day labels under the x axis.
 * initPaints fills in default labels and zero data, derives the y scale from the data and builds
 * the paints. onMeasure sizes the grid from the measured view. onDraw paints ticks and labels, the
 * baseline, the curve with its filled area, then dots with value text. setData alone does not
 * rescale, so refresh must follow it: refresh re-runs initPaints and requests a new measure and
 * draw.
 */
package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import net.zaltatro.uuwifi.util.DateUtil;

/**
 * 七日数据折线图
 */
public class ChartView extends View {
    private String[] xLabels;//横坐标
    /**
     * Only index 1 is read, as the value of one vertical step in computeDataPoints; these labels
     * are not drawn.
     */
    private String[] yLabels;//纵坐标

    private Paint linePaint;//曲线
    private Paint axisPaint;//坐标线
    private Paint labelPaint;//坐标说明
    private Paint backgroundPaint;//背景
    private Paint fillPaint;//曲线填充
    private Paint valuePaint;//折线图标值

    private float stepX;//横坐标间隔
    private float stepY;//纵坐标间隔
    private float paddingLeft;//左间隔
    private float paddingTop;//上间隔
    private float labelTextSize;//坐标文本大小
    private float chartWidth;//图形宽度
    private float plotHeight;//图形高度

    /**
     * Pixel x and y per data point, filled by computeDataPoints at the start of drawCurves and
     * read again by drawPoints.
     */
    private float[][] points = new float[7][2];
    private int[] data;

    Rect textBounds = new Rect();

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /*****************************外部调用方法******************************/
    /**
     * 设置X轴值
     *
     * @param labels
     */
    public void setxLabel(String[] labels) {
        this.xLabels = labels;
    }

    /**
     * 获取x轴值
     *
     * @return String[]
     */
    public String[] getxLabel() {
        return this.xLabels;
    }

    /**
     * 设置图表数值
     *
     * @param value
     */
    public void setData(int[] value) {
        this.data = value;
    }


    /**
     * 重绘图表
     */
    public void refresh() {
        // The new paints lack the stroke widths and label size that updateLayout sets, so the
        // requested measure must happen before the draw.
        initPaints();
        requestLayout();//会重新测量布局大小，调用onMeasure
        postInvalidate();//刷新布局，会调用onDraw
    }


    /*********************************************************************/

    private void initPaints() {
        setBackgroundColor(Color.WHITE);
        // Defaults let drawing work before any setter runs; all-zero data puts every point on the
        // baseline.
        if (xLabels == null) {
            xLabels = DateUtil.getLastSevenDayLabels();
        }
        if (data == null) {
            data = new int[]{0, 0, 0, 0, 0, 0, 0};
        }
        yLabels = computeYLabels();

        linePaint = new Paint();
        axisPaint = new Paint();
        labelPaint = new Paint();
        backgroundPaint = new Paint();
        fillPaint = new Paint();
        valuePaint = new Paint();

        //曲线画笔
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.parseColor("#fbaa0c"));

        axisPaint.setAntiAlias(true);//抗锯齿
        labelPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(36);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setColor(Color.parseColor("#cccccc"));

        backgroundPaint.setColor(299818600);
        axisPaint.setColor(0xffdedcd8);
        labelPaint.setColor(0xff999999);
        labelPaint.setTextSize(30);//坐标刻度标签字体大小
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // updateLayout reads the measured size, so it must come after super.onMeasure.
        updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawCurves fills points, which drawPoints then reads, so this order must hold.
        drawGridAndLabels(canvas);
        drawBaseline(canvas);
        drawCurves(canvas);
        drawPoints(canvas);
    }

    /***
     * 绘制网格标签
     *
     * @param canvas
     */
    private void drawGridAndLabels(Canvas canvas) {
        for (int i = 0; i < 7; i++) {
            canvas.drawLine(paddingLeft + i * stepX, paddingTop + stepY * 5, paddingLeft + i * stepX, paddingTop + stepY * 5 - (stepY / 5), axisPaint);//绘制X轴网格
            labelPaint.getTextBounds(xLabels[i], 0, xLabels[i].length(), textBounds);
            // The first label starts at the left edge and the last ends at the right edge, so
            // neither runs past the chart. The rest are centred on their ticks. All sit a label
            // height plus stepY / 15 below the plot.
            if (i == 0) {
                canvas.drawText(xLabels[i], paddingLeft, paddingTop + plotHeight + textBounds.height() + stepY / 15f, labelPaint);
            } else if (i == 6) {
                canvas.drawText(xLabels[i], paddingLeft + i * stepX - textBounds.width(), paddingTop + plotHeight + textBounds.height() + stepY / 15f, labelPaint);
            } else {
                canvas.drawText(xLabels[i], paddingLeft + i * stepX - textBounds.width() / 2, paddingTop + plotHeight + textBounds.height() + stepY / 15f, labelPaint);
            }
        }
    }

    /**
     * 绘制x轴
     */
    private void drawBaseline(Canvas canvas) {
        canvas.drawLine(paddingLeft, paddingTop + stepY * 5, paddingLeft + chartWidth, paddingTop + stepY * 5, axisPaint);
    }

    /**
     * 绘制曲线
     *
     * @param canvas
     */
    private void drawCurves(Canvas canvas) {
        computeDataPoints();//计算点

        //1.绘制实线
        linePaint.setColor(Color.parseColor("#a5d6a7"));
        // linePaint keeps this curve colour, so drawPoints draws the dots in it too.
        Path path = new Path();
        path.moveTo(points[0][0], points[0][1]);//起笔
        // Each gap becomes two quadratic pieces joined at the midpoint, with control points level
        // with each end so the curve is flat at every data point. Example: from (0,100) to
        // (100,300) the controls are (25,100) and (75,300) and the join is (50,200).
        for (int i = 0; i < 6; i++) {
            //通过两个控制点画二次贝塞尔曲线
            //控制点1
            path.quadTo(
                    (points[i][0] * 3 + points[i + 1][0]) / 4,//C1
                    points[i][1],
                    (points[i][0] + points[i + 1][0]) / 2,//D1
                    (points[i][1] + points[i + 1][1]) / 2
            );
            //控制点2
            path.quadTo(
                    (points[i][0] + points[i + 1][0] * 3) / 4,//C2
                    points[i + 1][1],
                    points[i + 1][0],
                    points[i + 1][1]
            );
        }
        canvas.drawPath(path, linePaint);

        //2.填充面积
        Path fillPath = new Path();
        fillPath.moveTo(points[0][0], points[0][1]);//起笔
        for (int i = 0; i < 6; i++) {
            fillPath.quadTo(
                    (points[i][0] * 3 + points[i + 1][0]) / 4,
                    points[i][1],
                    (points[i][0] + points[i + 1][0]) / 2,
                    (points[i][1] + points[i + 1][1]) / 2);
            fillPath.quadTo(
                    (points[i][0] + points[i + 1][0] * 3) / 4,
                    points[i + 1][1],
                    points[i + 1][0],
                    points[i + 1][1]);
        }
        //结束线段至底部
        fillPath.lineTo(points[6][0], paddingTop + 5 * stepY);
        // After dropping from the last point to the baseline, this runs back to the left edge, the
        // first point's x, to close the area under the curve.
        fillPath.lineTo(paddingLeft, paddingTop + 5 * stepY);//左底部
        fillPath.close();
        fillPaint.setColor(Color.parseColor("#9ccc65"));
        // setColor also sets alpha, so this must follow it; 50 of 255 keeps the fill faint.
        fillPaint.setAlpha(50);
        canvas.drawPath(fillPath, fillPaint);
    }

    /**
     * 绘制圆点和对应数值
     *
     * @param canvas
     */
    private void drawPoints(Canvas canvas) {
        for (int i = 0; i < 7; i++) {
            canvas.drawCircle(points[i][0], points[i][1], 4, linePaint);
            // Value text is centred on its x, so the end values move a quarter step inward to stay
            // inside the chart.
            if (i == 0) {
                canvas.drawText(data[i] + "M", points[i][0] + stepX / 4f, points[i][1] - stepY / 3f, valuePaint);
            } else if (i == 6) {
                canvas.drawText(data[i] + "M", points[i][0] - stepX / 4f, points[i][1] - stepY / 3f, valuePaint);
            } else {
                canvas.drawText(data[i] + "M", points[i][0], points[i][1] - stepY / 3f, valuePaint);
            }
        }
    }

    private void updateLayout() {
        float totalWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        // The plot uses five of the 5.5 steps, leaving half a step below the baseline for x
        // labels; seven points need six gaps. Example: a 600 by 550 px inner area gives stepX 100,
        // stepY 100, a 500 px plot, curve stroke 2.5 and label size 20.
        stepY = (this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom()) / 5.5f;
        stepX = totalWidth / 6;//7天
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        chartWidth = stepX * 6;
        plotHeight = stepY * 5;

        float axisElementDiameter = stepX / 80;
        labelTextSize = stepX / 5;
        float lineWidth = stepX / 40;
        axisPaint.setStrokeWidth(axisElementDiameter);
        linePaint.setStrokeWidth(lineWidth);
        labelPaint.setTextSize(labelTextSize);

        linePaint.setTextSize(labelTextSize * 1.5f);
    }

    /**
     * 计算Y轴值
     *
     * @return
     */
    private String[] computeYLabels() {
        float[] tmp = new float[7];
        // Sorting a seven-slot copy makes the last element the maximum; slots without data stay 0.
        for (int i = 0; i < data.length; i++) {
            tmp[i] = data[i];
        }
        Arrays.sort(tmp);//升序排列

        //获取Y轴坐标值
        float dw = roundTwoDecimals(tmp[tmp.length - 1] / 2);//中间坐标值
        // Labels step by up around half the maximum. Example: a maximum of 100 gives dw 50.00 and
        // up 25.01, so the labels are 0.00, 24.99, 50.00, 75.01 and 100.02; the extra 0.01 keeps
        // up above zero.
        float up = roundTwoDecimals((tmp[tmp.length - 1] / 4 + 0.01f));
        String[] yLabelTmp = new String[]{"0", "" + (dw - up), "" + dw, "" + (dw + up), "" + (dw + up * 2)};
        for (int i = 0; i < yLabelTmp.length; i++) {
            yLabelTmp[i] = formatLabel(yLabelTmp[i]);
        }

        return yLabelTmp;
    }

    /**
     * 计算点坐标
     */
    private void computeDataPoints() {
        float x = paddingLeft;
        float y = paddingTop + plotHeight;
        for (int i = 0; i < data.length; i++) {
            points[i][0] = x + i * stepX;
            // Each step of height is worth yLabels[1]. Example: with 24.99, a value of 100 sits
            // about 4.0 steps above the baseline, leaving the top step for value text.
            points[i][1] = y - data[i] * stepY / Float.parseFloat(yLabels[1]);
        }
    }

    private float roundTwoDecimals(float d) {
        // Locale.US fixes '.' as the separator so Float.parseFloat can read the result; values
        // below 1 format as '.50', hence the added 0.
        DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
        String ret = df.format(d);
        if (ret.startsWith(".")) {
            ret = "0" + ret;
        }
        return Float.parseFloat(ret);
    }

    private String formatLabel(String s) {
        String ret;
        // Gives exactly two decimals the same way, so computeDataPoints can parse yLabels[1]; '0'
        // becomes '0.00'.
        if (TextUtils.isEmpty(s)) {
            ret = "0.00";
        } else {
            float f = Float.parseFloat(s);
            DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
            ret = df.format(f);
            if (ret.startsWith(".")) {
                ret = "0" + ret;
            }
        }
        return ret;
    }

}
