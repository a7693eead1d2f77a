/*
 * A mutable state record for a view target. It holds active and pending indices (-1 when unset), a
 * progress value, status fields, two nine-element float matrices and a growable listener array.
 * Listeners are registered once by identity and removed with their order kept. They are either
 * dropped by reset or notified and then dropped by notifyAndClear.
 */
package app.view;

import app.util.LogBuilder;

import java.util.Arrays;

public final class TargetState {
    public int activeIndex;
    public int pendingIndex;
    public float progress;
    public int state;
    public boolean changed = false;
    public int type = 0;
    public int mode = 0;
    public boolean locked = false;
    public float[] startMatrix = new float[9];
    public float[] endMatrix = new float[9];
    /**
     * Only the first listenerCount slots are live.
     */
    public ChangeListener[] listeners = new ChangeListener[16];
    public int listenerCount = 0;

    /**
     * Only activeIndex is printed.
     */
    @Override
    public final String toString() { return LogBuilder.create("").append(this.activeIndex).toString(); }

    public TargetState(int type) {
        this.pendingIndex = -1;
        this.activeIndex = -1;
        this.type = type;
    }

    // Adds the listener once; the array doubles when full.
    public final void addListener(ChangeListener listener) {
        int i = 0;
        while (true) {
            int count = this.listenerCount;
            if (i >= count) {
                // This is reached only after every live slot was checked with == and none matched,
                // so a repeated add is ignored. With 16 listeners held, the 17th add copies the
                // array into 32 slots.
                if (count >= this.listeners.length)
                    this.listeners = Arrays.copyOf(this.listeners, this.listeners.length * 2);
                this.listeners[this.listenerCount] = listener;
                this.listenerCount++;
                return;
            } else if (this.listeners[i] == listener) {
                return;
            } else {
                i++;
            }
        }
    }

    public final void removeListener(ChangeListener listener) {
        int count = this.listenerCount;
        for (int i = 0; i < count; i++) {
            if (this.listeners[i] == listener) {
                // Later entries shift one slot left, so registration order is kept; removing B
                // from [A, B, C] leaves [A, C].
                for (int j = i; j < count - 1; j++) {
                    this.listeners[j] = this.listeners[j + 1];
                }
                this.listenerCount--;
                return;
            }
        }
    }

    public final void reset() {
        // Type becomes 5 here, whatever value was passed to the constructor, and the live listener
        // slots are nulled before the count drops to 0.
        this.type = 5;
        this.mode = 0;
        this.activeIndex = -1;
        this.pendingIndex = -1;
        this.progress = 0.0f;
        this.locked = false;
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners[i] = null;
        }
        this.listenerCount = 0;
        this.state = 0;
        this.changed = false;
        Arrays.fill(this.endMatrix, 0.0f);
    }

    public final void notifyAndClear(ChangeListener listener) {
        int count = this.listenerCount;
        // Each listener gets the argument listener and false. The count is then zeroed, so the
        // next addListener fills from slot 0.
        for (int i = 0; i < count; i++) {
            this.listeners[i].update(listener, false);
        }
        this.listenerCount = 0;
    }
}
