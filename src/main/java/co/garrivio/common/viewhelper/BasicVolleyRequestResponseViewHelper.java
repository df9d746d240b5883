package co.garrivio.common.viewhelper;

import android.view.View;

import co.garrivio.scores.model.ScoresContentHandler;

import java.util.HashMap;

/**
 * Describes one page shown by a GenericVolleyRequestResponseFragment: its layout and title, the
 * request behind it and the listener that renders the reply.
 */
public abstract class BasicVolleyRequestResponseViewHelper {

    private GenericVolleyRequestResponseFragment fragment;
    private CustomComponentListener customComponentListener;

    public abstract int getFragmentLayout();

    public abstract String getFragmentTitle();

    public abstract String getRequestListenerKey();

    public abstract String getRequestTag();

    public abstract String getRequestCallName();

    public abstract HashMap<String, String> getRequestParameters();

    /**
     * Called on the inflated layout before getCustomComponentListener.
     */
    public abstract void initialiseViews(View rootView);

    public abstract CustomComponentListener getCustomComponentListener(View rootView);

    /**
     * The same fragment on every call, created on the first.
     */
    public GenericVolleyRequestResponseFragment getFragment() {
        if (fragment == null) {
            fragment = new GenericVolleyRequestResponseFragment();
            fragment.setBasicVolleyRequestResponseViewHelper(this);
        }
        return fragment;
    }

    /**
     * Shows the progress view and sends the request; the reply reaches the listener the fragment
     * registered under getRequestListenerKey.
     */
    public void requestContent() {
        customComponentListener.showProgress();
        ScoresContentHandler.getInstance().requestCall(getRequestCallName(), getRequestParameters(), getRequestListenerKey(), getRequestTag());
    }

    void setCustomComponentListener(CustomComponentListener customComponentListener) {
        this.customComponentListener = customComponentListener;
    }
}
