package co.garrivio.common.viewhelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.garrivio.R;
import co.garrivio.scores.model.ScoresContentHandler;

/**
 * A page whose layout, request and reply handling come from its BasicVolleyRequestResponseViewHelper.
 * The listener is registered while the view exists, and the request is sent once the view is built.
 */
public class GenericVolleyRequestResponseFragment extends Fragment {

    private BasicVolleyRequestResponseViewHelper basicVolleyRequestResponseViewHelper;

    public GenericVolleyRequestResponseFragment() {
    }

    public void setBasicVolleyRequestResponseViewHelper(BasicVolleyRequestResponseViewHelper helper) {
        basicVolleyRequestResponseViewHelper = helper;
    }

    /**
     * The helper is held in a plain field, so a fragment the system recreates from saved state has
     * none and shows an empty page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final BasicVolleyRequestResponseViewHelper helper = basicVolleyRequestResponseViewHelper;
        if (helper == null) {
            return null;
        }

        View rootView = inflater.inflate(helper.getFragmentLayout(), container, false);
        // The views must be initialised first: the listener is built from them.
        helper.initialiseViews(rootView);
        CustomComponentListener listener = helper.getCustomComponentListener(rootView);
        helper.setCustomComponentListener(listener);
        ScoresContentHandler.getInstance().addResponseListener(listener, helper.getRequestListenerKey());
        // The retry in the error layout sends the request again.
        rootView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.requestContent();
            }
        });
        helper.requestContent();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (basicVolleyRequestResponseViewHelper != null) {
            ScoresContentHandler.getInstance().removeResponseListener(basicVolleyRequestResponseViewHelper.getRequestListenerKey());
        }
    }
}
