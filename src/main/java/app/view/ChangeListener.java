/*
 * A listener held by TargetState; notifyAndClear calls update on each with the notifying listener.
 */
package app.view;

public interface ChangeListener {
    void update(ChangeListener source, boolean flag);
}
