package co.garrivio.common.viewhelper;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import co.garrivio.scores.model.ScoresContentHandler;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Reply handler of one GenericVolleyRequestResponseFragment page. It shows the progress view while
 * a request runs; a reply with its tag hides it, then either changeUI shows the content or the
 * error layout is shown and handleErrorContent is called.
 */
public abstract class CustomComponentListener implements ScoresContentHandler.ContentListener {

    private final String requestTag;
    private final LottieAnimationView progressView;
    private final ViewGroup errorLayout;
    private final View contentLayout;
    private final SwipeRefreshLayout swipeRefreshLayout;

    public CustomComponentListener(String requestTag, LottieAnimationView progressView, ViewGroup errorLayout, View contentLayout, SwipeRefreshLayout swipeRefreshLayout) {
        this.requestTag = requestTag;
        this.progressView = progressView;
        this.errorLayout = errorLayout;
        this.contentLayout = contentLayout;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Parses the reply body; true when it holds usable content.
     */
    public abstract boolean handleContent(String requestTag, String response);

    public abstract void changeUI(String requestTag);

    public abstract void handleErrorContent(String requestTag);

    /**
     * Replies carrying another tag are ignored. Anything but code 200 with content that
     * handleContent accepts shows the error layout.
     */
    @Override
    public void handleContent(String requestTag, String content, int responseCode) {
        if (!this.requestTag.equals(requestTag)) {
            return;
        }

        hideProgress();
        if (responseCode == 200 && handleContent(requestTag, content)) {
            if (isContentLayoutAvailable()) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            changeUI(requestTag);
        } else {
            showErrorLayout();
            handleErrorContent(requestTag);
        }
    }

    protected void showProgress() {
        errorLayout.setVisibility(View.GONE);
        if (isContentLayoutAvailable()) {
            contentLayout.setVisibility(View.GONE);
        }
        progressView.setVisibility(View.VISIBLE);
        progressView.playAnimation();
    }

    protected void hideProgress() {
        progressView.cancelAnimation();
        progressView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * True when this class hides the content layout while loading and shows it on success. A
     * subclass returning false keeps the content visible during a refresh and shows it itself in
     * changeUI.
     */
    protected boolean isContentLayoutAvailable() {
        return contentLayout != null;
    }

    protected void showErrorLayout() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        errorLayout.setVisibility(View.VISIBLE);
    }
}
