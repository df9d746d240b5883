/*
 * Stand-in for the TutoShowcase library. It is not the library's code: an overlay on the
 * activity's decor view that shows a layout over the screen until it is dismissed.
 */
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay is added to the decor view, hidden, as soon as it is created, so the activity's
 * findViewById finds the views of the content layout before show(). show() makes it visible; a
 * click on the overlay outside a clickable content view dismisses it, as does dismiss().
 */
public final class TutoShowcase {

    private final Activity activity;
    private final FrameLayout container;
    private final List<View> highlightedViews = new ArrayList<>();

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setVisibility(View.GONE);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setContentView(@LayoutRes int layoutRes) {
        activity.getLayoutInflater().inflate(layoutRes, container, true);
        return this;
    }

    public TutoShowcase setBackgroundColor(@ColorInt int color) {
        container.setBackgroundColor(color);
        return this;
    }

    public TutoShowcase onClickContentView(@IdRes int viewId, View.OnClickListener listener) {
        View view = container.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Actions on a view of the activity, which the showcase highlights.
     */
    public ViewActions on(@IdRes int viewId) {
        return new ViewActions(activity.findViewById(viewId));
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the overlay; later calls do nothing.
     */
    public void dismiss() {
        ViewParent parent = container.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(container);
        }
    }

    public final class ViewActions {

        private final View view;

        private ViewActions(View view) {
            this.view = view;
        }

        /**
         * Marks the view as highlighted with a rounded rectangle. The stand-in only remembers it.
         */
        public ViewActions addRoundRect() {
            if (view != null) {
                highlightedViews.add(view);
            }
            return this;
        }
    }
}
