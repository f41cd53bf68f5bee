// Stand-in for MPAndroidChart's PieData (com.github.PhilJay:MPAndroidChart, served only by JitPack).
package com.github.mikephil.charting.data;

/**
 * Wraps one data set; a null set sums to zero.
 */
public class PieData {
    private PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setDrawValues(boolean enabled) {
        if (dataSet != null) dataSet.setDrawValues(enabled);
    }

    public float getYValueSum() {
        float sum = 0;
        if (dataSet != null) {
            for (PieEntry e : dataSet.getEntries()) sum += e.getValue();
        }
        return sum;
    }
}
