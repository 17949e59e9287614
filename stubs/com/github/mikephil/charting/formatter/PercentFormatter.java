// Stand-in for the chart library's PercentFormatter, which shows the slices' values as percentages.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
