/*
 * Builds one swipeable card per match id, looks up each match's details and decides from the
 * stored total_runs score whether the match is locked. Locked cards show the unlock target and a
 * progress bar. Unlocked cards show the prize, play buttons wired to the caller's shared click
 * listener, and an image picked by free or cash group. A pulsing alpha animator may be attached to
 * the play-with-friends button and stored on the card as a tag, so destroyItem can cancel it when
 * the card leaves the pager.
 */
package co.garrivio.game.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;

import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class MatchCardAdapter extends PagerAdapter{
    private Context context;
    private ArrayList<String> matchList;
    private View.OnClickListener playClickListener;

    /**
     * matchList is held by reference, so changes to it appear after notifyDataSetChanged, because
     * getItemPosition makes every page rebuild.
     */
    public MatchCardAdapter(Context context, ArrayList<String> matchList, View.OnClickListener playClickListener) {
        this.context = context;
        this.matchList = matchList;
        this.playClickListener = playClickListener;
    }

    @Override
    public int getCount() {
        return matchList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View matchCardView = LayoutInflater.from(context).inflate(R.layout.match_card, container, false);
        setupGameCard(matchCardView, position);
        container.addView(matchCardView);
        return matchCardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The animator repeats forever, so it is cancelled before the card is removed; cards built
        // without the glow carry no tag and skip this.
        Object glowAnimator = ((View) object).getTag(R.id.play_friends);
        if (glowAnimator instanceof ObjectAnimator) {
            ((ObjectAnimator) glowAnimator).cancel();
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all cards,
        // so each rebuild reads the current score again.
        return POSITION_NONE;
    }

    private void setupGameCard(View matchCardView, int position) {
        TournamentMetadata currentMatch = TournamentHandler.getTournamentDetail(context, matchList.get(position));
        int total_score = TinyDB.getInstance(FacebookSdk.getApplicationContext()).getInt("total_runs", 0);
        boolean locked;
        locked = currentMatch.isLocked();
        // A match marked locked opens once the score reaches its unlock level. For example, an
        // unlock level of 500 with 320 runs stays locked and shows 320/500 on a bar with a maximum
        // of 500; at 500 or more runs it is treated as unlocked.
        if (locked) {
            if (total_score >= currentMatch.getUnlockLevel()) {
                locked = false;
            }
        }

        LinearLayout mUnlockedCard = (LinearLayout) matchCardView.findViewById(R.id.unlocked_card);
        LinearLayout mLockedCard = (LinearLayout) matchCardView.findViewById(R.id.locked_card);
        FrameLayout mCardBg = (FrameLayout) matchCardView.findViewById(R.id.card_bg);

        if (locked) {
            mLockedCard.setVisibility(View.VISIBLE);
            mUnlockedCard.setVisibility(View.INVISIBLE);
            TextView lock_cash_win = (TextView) matchCardView.findViewById(R.id.lock_win_amount);
            lock_cash_win.setText("₹" + currentMatch.getCashWin());
            TextView lock_status = (TextView) matchCardView.findViewById(R.id.lock_msg);
            String message = "YOU NEED " + currentMatch.getUnlockLevel() + " MATCH POINTS" ;
            lock_status.setText(message);
            TextView progressMsg = (TextView) matchCardView.findViewById(R.id.progress_msg);
            progressMsg.setText(total_score + "/" + currentMatch.getUnlockLevel());
            ProgressBar progressBar = (ProgressBar) matchCardView.findViewById(R.id.unlock_progress);
            progressBar.setMax(currentMatch.getUnlockLevel());
            progressBar.setProgress(total_score);
            mCardBg.setBackgroundResource(R.drawable.ic_locked_card_bg);
        } else {
            // This is written false each time any unlocked card is built.
            TinyDB.getInstance(FacebookSdk.getApplicationContext()).putBoolean("cash_unlock_dialog", false);
            mUnlockedCard.setVisibility(View.VISIBLE);
            mLockedCard.setVisibility(View.INVISIBLE);
            TextView cash_win = (TextView) matchCardView.findViewById(R.id.win_amount);
            cash_win.setText("₹" + currentMatch.getCashWin());

            TextView playRandom = (TextView) matchCardView.findViewById(R.id.play_random);
            TextView playWithFriends = (TextView) matchCardView.findViewById(R.id.play_friends);

            // Both buttons share one listener, which receives the clicked view to tell them apart.
            playRandom.setOnClickListener(playClickListener);
            playWithFriends.setOnClickListener(playClickListener);

            if (TinyDB.getInstance(context).getBoolean("glow_friends", false)) {
                // Fades between half and full opacity over 500 ms each way and reverses without
                // end, so one full pulse takes one second.
                ObjectAnimator animator = ObjectAnimator.ofFloat(playWithFriends, "alpha", 0.5f, 1f);
                animator.setDuration(500);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.start();
                matchCardView.setTag(R.id.play_friends, animator);
            } else {
                playWithFriends.clearAnimation();
            }

            mCardBg.setBackgroundResource(R.drawable.ic_unlocked_card_bg);

            ImageView gameCardImg = (ImageView) matchCardView.findViewById(R.id.game_card_image);

            FrameLayout free_match = (FrameLayout) matchCardView.findViewById(R.id.free_match);
            LinearLayout paid_match = (LinearLayout) matchCardView.findViewById(R.id.paid_match);

            if (currentMatch.isFreeMatch()) {
                free_match.setVisibility(View.VISIBLE);
                paid_match.setVisibility(View.GONE);
                gameCardImg.setImageResource(R.drawable.fm);
            } else {
                free_match.setVisibility(View.GONE);
                paid_match.setVisibility(View.VISIBLE);
                // A paid match in any group other than cash_1 or cash_2 keeps whatever image the
                // layout provides.
                if (currentMatch.getMatchGroupId().equals("cash_1")) {
                    gameCardImg.setImageResource(R.drawable.pm);
                } else if (currentMatch.getMatchGroupId().equals("cash_2")) {
                    gameCardImg.setImageResource(R.drawable.pm_1);
                }

            }
        }
    }
}
