/*
 * Declares the callback for passing a search query string to a listener.
 */
package co.garrivio.messages.controller.viewhelper;

public interface OnSearchViewQueryListener {
    void onSearchQuery(String query);
}
