// Stand-in for the chart library's PieChart (a renderer, not rebuilt): a plain View that keeps
// the data it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {

    private PieData data;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateY(int durationMillis) {
    }

    public void notifyDataSetChanged() {
    }

    public void setDescription(String description) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }
}
