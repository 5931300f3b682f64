// Stand-in for MPAndroidChart 3.0.x's PercentFormatter (not served by any reachable registry): the pie data keeps it; the
// stand-in chart draws no value labels.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
