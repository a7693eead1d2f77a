/*
 * Wraps a primary comparator (LogFileDateComparator), passing its nonzero results through
 * unchanged. Only its ties fall back to comparing the modified times of LogWriter.LogFileOrder,
 * so both arguments must be LogFileOrder when the delegate returns 0.
 */
package app.automation;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TieBreakingComparator<T> implements Comparator {
    public final Comparator delegate;

    public TieBreakingComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    // Ties are ordered by modification time, newest first.
    @Override
    public final int compare(Object first, Object second) {
        int compare = this.delegate.compare(first, second);
        // The second entry's key is passed first, which reverses the natural order of the keys.
        return compare == 0
                ? ComparisonsKt.compareValues(Long.valueOf(((LogWriter.LogFileOrder) second).modified),
                        Long.valueOf(((LogWriter.LogFileOrder) first).modified))
                : compare;
    }
}
