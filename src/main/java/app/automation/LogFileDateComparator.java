/*
 * Compares two LogWriter.LogFileOrder entries by their stamp text with the arguments swapped. The
 * zero-padded yyyy_MM_dd strings therefore sort in reverse order by plain string comparison.
 */
package app.automation;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders log files by date, newest first
public final class LogFileDateComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Equal stamps return 0, and the wrapping comparator in LogWriter then decides their
        // order.
        return ComparisonsKt.compareValues(((LogWriter.LogFileOrder) second).date, ((LogWriter.LogFileOrder) first).date);
    }
}
