// Stand-in for the chart library's ColorTemplate: sets of slice colours, chosen here.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {0xFFD32F2F, 0xFF1976D2};
    public static final int[] VORDIPLOM_COLORS = {0xFFF57C00, 0xFF388E3C};
    public static final int[] JOYFUL_COLORS = {0xFFE64A19, 0xFF0097A7};
}
