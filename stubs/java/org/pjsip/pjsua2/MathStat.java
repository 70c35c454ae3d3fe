// Stand-in for PJSIP's pjsua2 Java binding (not served): min/max/mean/last statistics of one value.
package org.pjsip.pjsua2;

public class MathStat {
    private int n;
    private int max;
    private int min;
    private int last;
    private int mean;

    public int getN() {
        return n;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getLast() {
        return last;
    }

    public int getMean() {
        return mean;
    }
}
