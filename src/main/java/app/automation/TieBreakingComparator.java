/*
 * Wraps a PrimaryComparator, passing its nonzero results through unchanged. Only its ties fall
 * back to comparing the sortKey values of FileListing.FileEntry, so both arguments must be
 * FileEntry when the delegate returns 0.
 */
package app.automation;

import java.util.Comparator;

import popup.BackgroundPopupChecker;

public final class TieBreakingComparator<T> implements Comparator {
    public final Comparator delegate;

    public TieBreakingComparator(PrimaryComparator delegate) {
        this.delegate = delegate;
    }

    // Ties are ordered by sortKey, largest first.
    @Override
    public final int compare(Object first, Object second) {
        int compare = this.delegate.compare(first, second);
        // The second entry's key is passed first, which reverses the natural order of the keys.
        return compare == 0
                ? BackgroundPopupChecker.compareValues(Long.valueOf(((FileListing.FileEntry) second).sortKey),
                        Long.valueOf(((FileListing.FileEntry) first).sortKey))
                : compare;
    }
}
