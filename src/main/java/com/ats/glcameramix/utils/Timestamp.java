/*
 * Immutable time value kept in the unit it was created with. nano, us, ms and s convert on demand,
 * multiplying toward finer units and integer-dividing toward coarser ones, so a conversion to a
 * coarser unit drops the remainder. compareTo compares two timestamps in the coarser of their two
 * units, and equals relies on compareTo.
 */
package com.ats.glcameramix.utils;

public class Timestamp implements Comparable<Timestamp> {

    private final long value;
    private final TimestampUnit unit;

    public Timestamp(long value, TimestampUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    @Override
    public int compareTo(Timestamp o) {
        // Enum order runs MS, US, NANO, so the lower ordinal is the coarser unit. For example,
        // Timestamp(1500, US) against Timestamp(1, MS) is compared in ms as 1 against 1, which
        // gives 0.
        return unit.ordinal() < o.unit.ordinal()
                ? compare(unit, this, o)
                : compare(o.unit, this, o);
    }

    /**
     * With MS, US and NANO all handled, the default branch is reached only if a new unit is added
     * to the enum.
     */
    private static int compare(TimestampUnit unit, Timestamp t1, Timestamp t2){
        final int compare;
        switch (unit){
            case MS: compare = Long.compare(t1.ms(), t2.ms()); break;
            case US: compare = Long.compare(t1.us(), t2.us()); break;
            case NANO: compare = Long.compare(t1.nano(), t2.nano()); break;
            default:
                throw new IllegalStateException("unit undefined = " + unit.name());
        }
        return compare;
    }

    public long nano(){
        final long nano;
        switch (unit){
            // 3 ms gives 3,000,000 ns. A very large value wraps around, because long
            // multiplication does not check for overflow.
            case MS: nano = value * 1000000; break;
            case US: nano = value * 1000; break;
            case NANO: nano = value; break;
            default:
                throw new IllegalStateException("unit undefined = " + unit.name());
        }
        return nano;
    }

    public long us(){
        final long us;
        switch (unit){
            // Division truncates toward zero, so 1,999 ns gives 1 us.
            case NANO: us = value / 1000; break;
            case MS: us = value * 1000; break;
            case US: us = value; break;
            default:
                throw new IllegalStateException("unit undefined = " + unit.name());
        }
        return us;
    }

    public long ms(){
        final long ms;
        switch (unit){
            case NANO: ms = value / 1000000; break;
            // 2,500 us gives 2 ms.
            case US: ms = value / 1000; break;
            case MS: ms = value; break;
            default:
                throw new IllegalStateException("unit undefined = " + unit.name());
        }
        return ms;
    }

    public long s(){
        final long sec;
        switch (unit){
            case NANO: sec = value / 1000000000; break;
            case MS: sec = value / 1000; break;
            case US: sec = value / 1000000; break;
            default:
                throw new IllegalStateException("unit undefined = " + unit.name());
        }
        return sec;
    }

    @Override
    public String toString() {
        return "Timestamp{" +
                "value=" + value +
                ", unit=" + unit +
                '}';
    }

    @Override
    public boolean equals(Object object) {
        boolean result = true;
        if (this != object) {
            if (object == null || getClass() != object.getClass())
                result = false;
            else {
                Timestamp another = (Timestamp) object;
                // Equality follows compareTo, so Timestamp(1500, US) equals Timestamp(1, MS).
                result = compareTo(another) == 0;
            }
        }
        return result;
    }

    /**
     * Whole seconds, so timestamps that equals finds equal in any unit hash alike.
     */
    @Override
    public int hashCode() {
        // For example, 2,500 ms gives s() = 2 and a hash of 62. The XOR with the shift folds the
        // upper 32 bits into the int.
        return 31 * (int) (s() ^ (s() >>> 32));
    }
}
