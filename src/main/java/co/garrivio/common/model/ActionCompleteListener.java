/*
 * Callback with one no-argument method called when an action completes.
 */
package co.garrivio.common.model;

public interface ActionCompleteListener {
    void onActionComplete();
}
