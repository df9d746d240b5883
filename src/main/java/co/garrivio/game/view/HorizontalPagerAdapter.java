/*
 * Supplies one card page per tournament type to a pager. Types come from TournamentHandler at
 * construction and again in refreshData. Each page is inflated on demand, filled from that type's
 * TournamentMetadata, and removed when the pager destroys it. Each card can flip between its data
 * panel and an instruction panel through its info and close icons; these find the card root by
 * walking up a fixed number of parents, so they depend on the layout's nesting. Both play buttons
 * share the caller's listener and carry the type and position in tags.
 */
package co.garrivio.game.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;

import java.util.ArrayList;

public class HorizontalPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;

    /**
     * Tournament type keys in page order; getCount and instantiateItem index into this list.
     */
    private ArrayList<String> tournaments;
    private Context context;
    /**
     * The caller's listener, shared by both play buttons on every card.
     */
    private View.OnClickListener playClickListener = null;
    public HorizontalPagerAdapter(Context context, View.OnClickListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        playClickListener = listener;
        tournaments = TournamentHandler.getTypes(context);

    }

    @Override
    public int getCount() {
        return tournaments.size();
    }

    /**
     * Each page is its own key, because instantiateItem returns the view itself.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.horizontal_card_item, container, false);
        String type = tournaments.get(position);
        TournamentMetadata data = TournamentHandler.getTournamentDetail(context, type);
        setupItem(itemView, data, position);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * One listener instance for the info and close icons is shared across all cards; the clicked
     * view identifies which card to change.
     */
    private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickEvent_CardInfo(view);
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickEvent_CloseInfo(view);
        }
    };

    /**
     * Shows the instruction panel. It walks four parents up from the info icon to the card's root
     * LinearLayout and hides the data container with INVISIBLE, keeping its space so the card does
     * not shrink. It then shows the info layout, reveals the close icon in the info icon's
     * FrameLayout and hides the info icon itself.
     */
    private void clickEvent_CardInfo(View view) {

        LinearLayout layout = (LinearLayout) view.getParent().getParent().getParent().getParent();
        LinearLayout infoLayout = layout.findViewById(R.id.info_layout);
        LinearLayout dataLayout = layout.findViewById(R.id.data_container);

        dataLayout.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.VISIBLE);

        View close = ((FrameLayout)view.getParent()).findViewById(R.id.close_image);
        close.setVisibility(View.VISIBLE);

        view.setVisibility(View.GONE);
        layout.invalidate();
    }

    /**
     * Reverses the info click: the data container is shown, the info layout goes GONE, the info
     * icon returns and the close icon hides itself.
     */
    private void clickEvent_CloseInfo(View view) {

        LinearLayout layout = (LinearLayout) view.getParent().getParent().getParent().getParent();
        LinearLayout infoLayout = layout.findViewById(R.id.info_layout);
        LinearLayout dataLayout = layout.findViewById(R.id.data_container);

        dataLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);

        View infoView = ((FrameLayout)view.getParent()).findViewById(R.id.ic_card_info);
        infoView.setVisibility(View.VISIBLE);

        view.setVisibility(View.GONE);
        layout.invalidate();
    }

    /**
     * Fills one card with title, subtitle, instructions, colors, play buttons and the fee section.
     * Color.parseColor throws IllegalArgumentException on an unparseable string, so the metadata's
     * start and end colors must be valid color strings.
     */
    private void setupItem(View item, TournamentMetadata metaData, int position) {

        TextView bigBash = (TextView) item.findViewById(R.id.big_bash_text);
        bigBash.setText(metaData.getTitle());

        TextView challengeText = (TextView) item.findViewById(R.id.challenge_text);
        challengeText.setText(metaData.getSubtitle());
        challengeText.setVisibility(View.INVISIBLE);

        FrameLayout cardLayout = (FrameLayout) item.findViewById(R.id.card_info);
        LinearLayout cardBg = (LinearLayout) item.findViewById(R.id.card_bg);
        ImageView cardIcon = (ImageView) item.findViewById(R.id.card_image);

        LinearLayout instructionView = (LinearLayout) item.findViewById(R.id.instruction_view);
        String tournamentType = metaData.getGameType();
        setInfoText(tournamentType, instructionView);

        cardIcon.setImageResource(R.drawable.ic_bat_pink);

        int[] colors = {Color.parseColor(metaData.getStartColor()), Color.parseColor(metaData.getEndColor())};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradient.setCornerRadii(new float[]{20, 20, 20, 20, 0, 0, 0, 0});
        cardLayout.setBackground(gradient);

        Drawable colorDrawable = new ColorDrawable(Color.parseColor(metaData.getEndColor()));
        cardBg.setBackground(colorDrawable);
        LinearLayout layout = (LinearLayout) item.findViewById(R.id.info_layout);
        // Both gradient stops use the end color, which gives a flat fill that still supports the
        // rounded bottom corners.
        int [] colors1 = {Color.parseColor(metaData.getEndColor()), Color.parseColor(metaData.getEndColor())};
        GradientDrawable infoGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
        infoGradient.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        layout.setBackground(infoGradient);

        // SRC_IN tints only the icon's opaque pixels with the start color.
        cardIcon.setColorFilter(Color.parseColor(metaData.getStartColor()), PorterDuff.Mode.SRC_IN);
        ImageView infoBtn = (ImageView) item.findViewById(R.id.ic_card_info);
        infoBtn.setTag(metaData.getType());
        infoBtn.setOnClickListener(infoClickListener);

        ImageView closeBtn = (ImageView) item.findViewById(R.id.close_image);
        closeBtn.setOnClickListener(closeClickListener);

        Button playFriendsBtn = (Button) item.findViewById(R.id.play_friends);
        // The default tag holds the type, and the tag keyed by R.id.play_friends holds the
        // position. The random button uses the same key, so the shared listener reads both buttons
        // the same way.
        playFriendsBtn.setTag(metaData.getType());
        playFriendsBtn.setTag(R.id.play_friends, Integer.valueOf(position));
        playFriendsBtn.setOnClickListener(playClickListener);
        // When friends are not supported, INVISIBLE keeps the button's space, so the random button
        // stays in place.
        if(metaData.getFriendsSupport()){
            playFriendsBtn.setVisibility(View.VISIBLE);
        }
        else {
            playFriendsBtn.setVisibility(View.INVISIBLE);
        }

        Button playRandomBtn = (Button) item.findViewById(R.id.play_random);
        playRandomBtn.setTag(metaData.getType());
        playRandomBtn.setTag(R.id.play_friends, Integer.valueOf(position));
        playRandomBtn.setOnClickListener(playClickListener);


        LinearLayout entryFeeLayout = (LinearLayout) item.findViewById(R.id.paytm_layout);
        LinearLayout freePlayLayout = (LinearLayout) item.findViewById(R.id.practice_layout);
        // net_practice cards show the free-play layout instead of the entry-fee layout; every
        // other type shows the fee.
        if (metaData.getGameType().equals("net_practice")) {
            entryFeeLayout.setVisibility(View.GONE);
            freePlayLayout.setVisibility(View.VISIBLE);
        }
        else {
            entryFeeLayout.setVisibility(View.VISIBLE);
            freePlayLayout.setVisibility(View.GONE);
        }

        FrameLayout entryFrame = item.findViewById(R.id.entry_fee_layout);
        // The fee text and bolt icon are read from the second child of entry_fee_layout, so the
        // child order in that layout matters.
        View layout1 = entryFrame.getChildAt(1);
        TextView entryFee = layout1.findViewById(R.id.entry_fee);
        TextView paytmFee = item.findViewById(R.id.paytm_fee);
        ImageView boltView = layout1.findViewById(R.id.bolt);
        FrameLayout durationView = item.findViewById(R.id.duration_layout);
        if(metaData.getGameType().equals("net_practice")) {
            // Free card: the bolt is hidden, the fee reads "FREE", and the dotted line and
            // duration are hidden. The prize text is left unset.
            boltView.setVisibility(View.GONE);
            entryFee.setText("FREE");
            item.findViewById(R.id.dotted_line).setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.INVISIBLE);

        } else {
            entryFeeLayout.setVisibility(View.VISIBLE);
            // one_on_one hides the duration; other paid types show it. The fee comes from
            // getCashFee, and the win text is the rupee sign followed by getCashWin.
            if(metaData.getGameType().equals("one_on_one")) {
                durationView.setVisibility(View.INVISIBLE);
            }
            else {
                durationView.setVisibility(View.VISIBLE);
            }

            freePlayLayout.setVisibility(View.GONE);
            boltView.setVisibility(View.VISIBLE);
            entryFee.setText(String.valueOf(metaData.getCashFee()));
            paytmFee.setText("WIN ₹" + metaData.getCashWin());
        }
    }

    /**
     * Inflates one row per instruction string, with white text and a white dot bullet, and appends
     * it to the layout. Each card is freshly inflated, so rows are not added twice.
     */
    private void setInfoText(String tournamentType,  LinearLayout layout) {
        String[] instructions = TournamentHandler.getInstructions(tournamentType);
        for(int i=0;i<instructions.length;i++) {
            LinearLayout instruction = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.instruction_text_view, null, false);
            TextView textView = instruction.findViewById(R.id.text);
            textView.setTextColor(Color.WHITE);
            ImageView boll = instruction.findViewById(R.id.im);
            boll.setImageResource(R.drawable.dot_white);
            textView.setText(instructions[i]);
            layout.addView(instruction);
        }
    }

    /**
     * Reloads only the type list. The pages change when the pager is next notified, because
     * getItemPosition then makes it rebuild every page.
     */
    public void refreshData() {
        Log.d("_logs", "data refreshed");
        tournaments = TournamentHandler.getTypes(context);
    }

    /**
     * Returning POSITION_NONE for every page makes the pager destroy and re-instantiate all pages
     * on each data-set change, so new or reordered types appear.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
