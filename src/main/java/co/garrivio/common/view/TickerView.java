/*
 * Inflates a horizontal RecyclerView ticker into the given frame, replacing whatever the frame
 * held. It fills the ticker with strings parsed from the JSON array stored under "ticker_data" in
 * TinyDB, shuffled on each read. A Runnable reposts itself on a Handler to scroll the list
 * sideways without pause, and a scroll listener jumps back to the start so the list keeps looping.
 * A lifecycle observer starts the scrolling on resume and removes it on pause; with no stored data
 * the frame is hidden instead.
 */
package co.garrivio.common.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import co.garrivio.R;
import co.garrivio.common.model.ScrollAdapter;
import co.garrivio.common.model.TinyDB;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class TickerView {

    private RecyclerView recyclerView;
    private ScrollAdapter adapter;
    private LinearLayoutManager manager;
    private FrameLayout parent;
    private View tickerView;
    private ArrayList<String> data;
    private Context context;
    /**
     * Binds to the looper of the thread that builds the TickerView, so the scrolling runnable runs
     * on that thread.
     */
    private Handler handler = new Handler();
    private TickerLifeCycleObserver tickerLifeCycleObserver;

    /**
     * Moves the list 2 dp per step, converted to pixels by the screen density (6 px at density
     * 3.0), then reposts itself with no delay, so it keeps running until stopTicker removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            recyclerView.scrollBy((int) (2 * context.getResources().getDisplayMetrics().density), 0);
            handler.postDelayed(this, 0);
        }
    };

    public TickerView(Context context, FrameLayout parent, Lifecycle lifecycle) {
        this.context = context;
        this.parent = parent;
        initTicker();
        tickerLifeCycleObserver = new TickerLifeCycleObserver() {
            @Override
            void resumeTicker() {
                startTicker();
            }

            @Override
            void pauseTicker() {
                stopTicker();
            }
        };
        // Registered last, after initTicker has built the adapter, because the resume callback
        // calls startTicker, which uses adapter and parent.
        lifecycle.addObserver(tickerLifeCycleObserver);
    }

    private void initTicker() {

        tickerView = LayoutInflater.from(context).inflate(R.layout.ticker_view, null);
        parent.removeAllViews();
        parent.addView(tickerView);

        recyclerView = (RecyclerView) tickerView.findViewById(R.id.recycler_view);
        manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        data = getTickerData();
        adapter = new ScrollAdapter(context, data);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = manager.findFirstVisibleItemPosition();
                // Once the first visible position reaches a nonzero multiple of the current list
                // size, for example 5 or 10 with five strings, the view jumps back to position 0.
                if (firstVisibleItem != 0 && firstVisibleItem % data.size() == 0) {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            }
        });
    }

    public void startTicker() {
        // Without stored data the ticker is hidden and no scrolling is posted; with it, the list
        // is reread and reshuffled on each start.
        if (TinyDB.getInstance(context).contains("ticker_data")) {
            adapter.setData(getTickerData());
            parent.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 0);
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * A missing key gives an empty list; a failure part-way through parsing keeps the strings
     * added so far, unshuffled.
     */
    private ArrayList<String> getTickerData() {
        ArrayList<String> data = new ArrayList<>();
        if (TinyDB.getInstance(context).contains("ticker_data")) {
            try {
                String tickerArrayString = TinyDB.getInstance(context).getString("ticker_data");
                JSONArray jsonArray = new JSONArray(tickerArrayString);
                for (int index = 0; index < jsonArray.length(); index++) {
                    data.add(jsonArray.getString(index));
                }
                Collections.shuffle(data);
            } catch (Exception e) {
                // malformed ticker data leaves the list as far as it was read
            }
        }
        // Keeps the field in step with what the adapter is given, because the scroll listener
        // takes its loop length from data.size().
        this.data = data;
        return data;
    }

    public void stopTicker() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Each annotated method is called by the lifecycle on that event; the anonymous subclass in
     * the constructor maps them to startTicker and stopTicker.
     */
    public abstract class TickerLifeCycleObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        abstract void resumeTicker();

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        abstract void pauseTicker();
    }

}
