/*
 * Runs the leaderboard screen shown between questions of a multiplayer quiz game, including the
 * attack-card feature where one player can target another. renderLeaderboard inflates a fresh
 * layout into the caller's container and refills one list that the inner RecyclerView adapter
 * shares. It then schedules a slide-in and a three-second countdown on leaderBoardHandler. When
 * the slide-in ends, a chain of handler messages runs: it offers a won attack card, or plays an
 * animationHandler dialog sequence for each attacked row, then animates points and re-sorts the
 * rows. Attack outcomes arrive through renderAttackResult and renderOwnAttackResult, which post
 * dialogs and mark rows. onDestroy empties both handler queues, and handleFinalResult calls it
 * before opening the result screen.
 */
package co.garrivio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garrivio.common.model.TinyDB;
import co.garrivio.game.controller.GameActivity;
import co.garrivio.game.controller.GameResultActivity;
import co.garrivio.game.model.GameClient;
import co.garrivio.game.model.GamePlayLogic;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.view.GameDialogUtil;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.util.CommonUtil;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.User;

/**
 * Keeps per-question state in fields that renderLeaderboard resets or overwrites, and passes
 * control between its steps only through leaderBoardHandler and animationHandler messages.
 */
public class LeaderBoardHandlerClass {

	private final static String LEADERBOARD = "leaderboard";
	private ProgressBar progressBar;
	private TextView timer;
	private RelativeLayout leaderboardLayout;
	private Activity context;
	private Resources r;
	/**
	 * The adapter receives this same list instance in the constructor, so renderLeaderboard
	 * refills it in place with clear and addAll; assigning a new list here would leave the adapter
	 * bound to the old one.
	 */
	private ArrayList<JSONObject> parentClassDataArray = new ArrayList<>();
	private TournamentLeaderboardAdapter tournamentLeaderboardAdapter;
	private FrameLayout container;
	/**
	 * Copied from each renderLeaderboard call; used to look up the attack card in clickEventReady
	 * and showPlayerAlreadyAttacked and sent with an online attack.
	 */
	private int currentQuestionNumber = 0;
	private int windowWidth = 0;
	private int windowHeight = 0;
	private int topOffset = 0;
	/**
	 * Only renderLeaderboard sets this to true and only renderOwnAttackResult sets it back to
	 * false, so a card offered in one round stays offered until it is used.
	 */
	private boolean isAttackCardAvailable = false;
	/**
	 * Becomes true once the won-card dialog has been shown; CHECK_FOR_ATTACK_CARD_AVAILABLE reads
	 * it so that dialog appears only once, and the dismiss steps read it to show the card icon
	 * again.
	 */
	private boolean attackCardActive = false;
	private RecyclerView recyclerView;
	/**
	 * Rows carrying the "wa" key, shown one dialog at a time; attacksPointer indexes the current
	 * one and both are reset when the last dialog finishes.
	 */
	private ArrayList<JSONObject> attacks = new ArrayList<>();
	private GamePlayLogic gamePlayLogic;
	private int attacksPointer = 0;
	/**
	 * Reset on every render so the "point_increase" sound plays at most once per render, even
	 * though addPointsForUsers runs once for each row.
	 */
	private boolean soundForPointsAlreadyPlaying = false;
	/**
	 * Set from the bot attack at countdown 2 and cleared on each render; while true,
	 * clickEventReady does not mark the local player ready in bot or offline matches.
	 */
	private boolean isAttackHappening = false;

	/**
	 * The adapter is built once here and reattached on every render, so its flags and list carry
	 * over between questions.
	 */
	public LeaderBoardHandlerClass(Activity context, GamePlayLogic gamePlayLogic) {
		this.context = context;
		this.gamePlayLogic = gamePlayLogic;
		tournamentLeaderboardAdapter = new TournamentLeaderboardAdapter(context, parentClassDataArray);
	}

	//-----------------------------
	// Message codes and delays.
	//-----------------------------
	private static final int NO_DELAY = 0;
	private static final int SHORT_DELAY_IN_MILLIS = 500;
	private static final int MEDIUM_DELAY_IN_MILLIS = 1000;
	private static final int LONG_DELAY_IN_MILLIS = 1500;
	private static final int XLONG_DELAY_IN_MILLIS = 2000;
	private static final int XXLONG_DELAY_IN_MILLIS = 2500;


	/**
	 * leaderBoardHandler dispatches codes 100 to 111 and 996 to 999; animationHandler uses its own
	 * step numbers 1 to 3 and never receives these codes.
	 */
	private static final int RE_RENDER_LEADERBOARD = 100;
	private static final int START_LEADERBOARD_TIMER = 101;
	private static final int SLIDE_IN_RECYCLERVIEW = 102;
	private static final int CHECK_FOR_ATTACK_CARD_AVAILABLE = 103;
	private static final int CHECK_IF_ATTACKED = 104;
	private static final int CONTINUE_OVERLAY_FOR_ATTACKS = 105;
	private static final int UPDATE_POINTS_FOR_USERS = 106;
	private static final int SORT_LIST_ACCORDING_TO_POINTS = 107;
	private static final int SHOW_ALREADY_ATTACKED_DIALOG = 108;
	private static final int REMOVE_ATTACK_BUTTONS = 109;
	private static final int GOT_ATTACKED = 110;
	private static final int YOU_ATTACKED = 111;
	private static final int DISMISS_DIALOG = 996;
	private static final int DISMISS_DIALOG_WITH_UPDATE_POINTS = 997;
	private static final int DISMISS_OVERLAY = 998;
	private static final int DISMISS_OVERLAY_FOR_ATTACK_EVENTS = 999;

	/**
	 * Starts at 3 and drops by one on each START_LEADERBOARD_TIMER tick; it is set back to 3 when
	 * it reaches 0, so the next render counts from 3 again.
	 */
	private int countDown = 3;

	/**
	 * Called both by the ready button and by the countdown reaching 0. Online matches against a
	 * human send ready to the server. Bot and offline matches set the player ready locally, but
	 * only when no bot attack is running and no attack-card entry exists for this question. In
	 * every case the button is then greyed and disabled.
	 */
	private void clickEventReady() {
		if(!gamePlayLogic.isOpponentBot() && !gamePlayLogic.isOfflineMatch())
			GameClient.getInstance().sendReady();
		else if (!isAttackHappening) {
			HashMap<String, String> attack = gamePlayLogic.getAttackCard(currentQuestionNumber);
			// A null map and an empty map are treated the same, so for example an empty map for
			// question 4 still lets the player be marked ready.
			if (attack == null || (attack != null && attack.size() == 0))
				gamePlayLogic.setPlayerReady();
		}

		TextView ready = leaderboardLayout.findViewById(R.id.ready);
		ready.setBackgroundResource(R.drawable.disabled_background);
		ready.setTextColor(context.getResources().getColor(R.color.normal_option_stroke));
		ready.setEnabled(false);
		ready.setClickable(false);
		ready.setAlpha(0.8f);
	}

	/**
	 * Runs only against a bot, once per countdown at the tick that shows 2; the bot-attack result
	 * decides whether clickEventReady later skips setPlayerReady.
	 */
	private void botAttack() {
		if (gamePlayLogic.isOpponentBot()) {
			isAttackHappening = gamePlayLogic.checkAndInitiateBotAttack();
		}
	}

	/**
	 * onDestroy runs first so that no queued leaderboard or dialog step fires after the result
	 * screen starts. When isMatchPlayed is true the local player is set as winner; otherwise the
	 * winner list and rank are updated. A JSONException there is only printed, and the result
	 * screen opens anyway.
	 */
	public void handleFinalResult(boolean isMatchPlayed) {
		onDestroy();
		if (isMatchPlayed) {
			gamePlayLogic.setSelfWinner();
			GameClient.getInstance().removeGameListener();
			GameResultActivity.startGameResultActivity(context, true, false);
		} else {
			try {
				gamePlayLogic.updateWinnerListAndRank();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GameClient.getInstance().removeGameListener();
			GameResultActivity.startGameResultActivity(context, false, false);
		}
	}

	//Stop the pending leaderboard messages on activity destroy
	public void onDestroy() {
		// Passing null to removeCallbacksAndMessages removes every pending message and callback
		// for that handler; both handlers are cleared because an attack dialog sequence may be
		// waiting in animationHandler.
		leaderBoardHandler.removeCallbacksAndMessages(null);
		animationHandler.removeCallbacksAndMessages(null);
	}


	/**
	 * Opens one attacked-row dialog showing that row's "un" name and hides the second-player
	 * views. main_layout slides in from the right edge, dm.widthPixels, over 1000 ms. After 1000
	 * ms, step 1 is posted to animationHandler, and steps 1 to 3 there end by handing the dialog
	 * back as CONTINUE_OVERLAY_FOR_ATTACKS. dm must already be filled by renderLeaderboard.
	 */
	private void show_attacked_person(final Activity activity,
	                                  final JSONObject jsonObject) throws JSONException {
		final Dialog dialog = GameDialogUtil.showAlertDialog(activity, R.layout.game_attacked_opponent_dialog);

		TextView first_player_name = dialog
				.findViewById(R.id.first_player_name);
		first_player_name.setText(jsonObject.getString("un"));
		first_player_name.setVisibility(View.VISIBLE);
		GameLifeUtil.scaleAnimation(first_player_name, 0.0f, 0.0f, 1.0f, 1.0f,
				500, 0, 0);

		TextView second_player_name = dialog
				.findViewById(R.id.second_player_name);
		ImageView second_player_image = dialog
				.findViewById(R.id.second_player_image);
		second_player_image.setVisibility(View.GONE);
		second_player_name.setVisibility(View.GONE);

		CircleImageView first_player_image = dialog
				.findViewById(R.id.first_player_image);
		first_player_image.setVisibility(View.VISIBLE);
		GameLifeUtil.scaleAnimation(first_player_image, 0.0f, 0.0f, 1.0f, 1.0f,
				500, 0, 0);

		TextView you_got_text = dialog
				.findViewById(R.id.you_got_text);
		you_got_text.setVisibility(View.VISIBLE);
		you_got_text.setText("WAS");
		GameLifeUtil.scaleAnimation(you_got_text, 0.0f, 0.0f, 1.0f, 1.0f,
				500, 0, 0);

		ImageView attacked_card_glow = dialog.findViewById(R.id.attacked_card_glow);
		ImageView attacked_card_image = dialog.findViewById(R.id.attacked_card_image);
		FrameLayout main_layout = dialog.findViewById(R.id.main_layout);
		attacked_card_glow.setVisibility(View.VISIBLE);
		attacked_card_image.setVisibility(View.VISIBLE);

		GameLifeUtil.translateAnimation(main_layout, (dm.widthPixels), 0, 0, 0, 1000);

		// animationHandler casts index 0 to Dialog and index 1 to JSONObject, so this order must
		// be kept.
		Object[] data = new Object[2];
		data[0] = dialog;
		data[1] = jsonObject;

		Message message = new Message();
		message.obj = data;
		message.what = 1;
		animationHandler.sendMessageDelayed(message, 1000);
	}

	/**
	 * Created and filled in renderLeaderboard, then read by show_attacked_person,
	 * animateAttackBonus and animationHandler step 2, so those only work after a render.
	 */
	private DisplayMetrics dm;

	/**
	 * Shows the local player attacking jid. The left side uses the image URL stored in TinyDB
	 * under "image_url", and the right side uses the target's "un" and "ui" user variables. The
	 * second player's views start at 1300 ms, which equals the 500 ms offset plus the 800 ms
	 * duration passed for the slide.
	 */
	public void show_One_To_Another_AttackedCard(Activity activity,
	                                             String jid) {
		final Dialog dialog = GameDialogUtil.showAlertDialog(activity, R.layout.game_attacked_opponent_dialog);
		// jid must be among gamePlayLogic.getPlayers(); getUser returns null for any other name,
		// and the next lines call methods on the result.
		User user = getUser(jid);

		TextView first_player_name = dialog
				.findViewById(R.id.first_player_name);
		TextView second_player_name = dialog
				.findViewById(R.id.second_player_name);
		second_player_name.setText(user.getVariable("un").getStringValue());

		ImageView first_player_image = dialog
				.findViewById(R.id.first_player_image);
		Glide.with(context).
				load((TinyDB.getInstance(context).getString("image_url"))).
				placeholder(R.drawable.ic_user).dontAnimate().into(first_player_image);

		ImageView second_player_image = dialog
				.findViewById(R.id.second_player_image);
		Glide.with(context).
				load((user.getVariable("ui").getStringValue())).
				placeholder(R.drawable.ic_user).dontAnimate().into(second_player_image);

		FrameLayout attacked_layout = dialog
				.findViewById(R.id.attacked_layout);

		GameLifeUtil.scaleAnimation(first_player_image, 0.0f, 0.0f, 1.0f, 1.0f,
				500, 0, 0);
		GameLifeUtil.scaleAnimation(first_player_name, 0.0f, 0.0f, 1.0f, 1.0f,
				500, 0, 0);

		GameLifeUtil.translateAnimationWithOffset(attacked_layout, (2000), 0, 0, 0, 800, 500);
		GameLifeUtil.scaleAnimationWithOffset(second_player_image, 0.0f, 0.0f, 1.0f, 1.0f, 500, 0, 0, 1300);
		GameLifeUtil.scaleAnimationWithOffset(second_player_name, 0.0f, 0.0f, 1.0f, 1.0f, 500, 0, 0, 1300);

		// Dismissal is keyed to the end of the second name's animation, one of the two scale-ins
		// that start last; DISMISS_DIALOG then fades the dialog 1500 ms later.
		second_player_name.getAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Message message = new Message();
				message.obj = dialog;
				message.what = DISMISS_DIALOG;
				leaderBoardHandler.sendMessageDelayed(message, LONG_DELAY_IN_MILLIS);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		GameSound.getInstance().play("got_attacked", false);
	}

	/**
	 * Mirror of the attacking dialog for the victim's side: the local player's views are hidden,
	 * the "you got" and "by" texts are shown, and the attacker jid fills the second side. It is
	 * dismissed the same way, 1500 ms after the name's scale-in ends.
	 */
	public void youGotAttackedAnimation(Activity activity, String jid) {
		final Dialog dialog = GameDialogUtil.showAlertDialog(activity, R.layout.game_attacked_opponent_dialog);
		User user = getUser(jid);
		ImageView first_player_image = dialog.findViewById(R.id.first_player_image);
		TextView first_player_name = dialog.findViewById(R.id.first_player_name);
		first_player_image.setVisibility(View.GONE);
		first_player_name.setVisibility(View.GONE);
		TextView by_text = dialog.findViewById(R.id.by_text);
		TextView you_got_text = dialog.findViewById(R.id.you_got_text);
		by_text.setVisibility(View.VISIBLE);
		you_got_text.setVisibility(View.VISIBLE);
		TextView second_player_name = dialog
				.findViewById(R.id.second_player_name);
		second_player_name.setText(user.getVariable("un").getStringValue());
		ImageView second_player_image = dialog
				.findViewById(R.id.second_player_image);
		Glide.with(context).
				load((user.getVariable("ui").getStringValue())).
				placeholder(R.drawable.ic_user).dontAnimate().into(second_player_image);
		FrameLayout attacked_layout = dialog.findViewById(R.id.attacked_layout);
		GameLifeUtil.scaleAnimation(you_got_text, 0.0f, 0.0f, 1.0f, 1.0f,
				500, 0, 0);
		GameLifeUtil.translateAnimationWithOffset(attacked_layout, (2000), 0, 0, 0, 800, 500);
		GameLifeUtil.scaleAnimationWithOffset(by_text, 0.0f, 0.0f, 1.0f, 1.0f, 500, 0, 0, 1300);
		GameLifeUtil.scaleAnimationWithOffset(second_player_image, 0.0f, 0.0f, 1.0f, 1.0f, 500, 0, 0, 1300);
		GameLifeUtil.scaleAnimationWithOffset(second_player_name, 0.0f, 0.0f, 1.0f, 1.0f, 500, 0, 0, 1300);

		second_player_name.getAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Message message = new Message();
				message.obj = dialog;
				message.what = DISMISS_DIALOG;
				leaderBoardHandler.sendMessageDelayed(message, LONG_DELAY_IN_MILLIS);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		GameSound.getInstance().play("got_attacked", false);
	}

	/**
	 * Announces that the local player won an attack card, looking them up by the jid stored in
	 * TinyDB under "userjid". The card slides in from x 2000 over 800 ms, and its end posts
	 * DISMISS_DIALOG_WITH_UPDATE_POINTS after 1500 ms, which continues the chain to the points
	 * update. Setting attackCardActive keeps CHECK_FOR_ATTACK_CARD_AVAILABLE from showing this
	 * dialog again.
	 */
	public void show_Won_AttackCard(Activity activity) {
		final Dialog dialog = GameDialogUtil.showAlertDialog(activity, R.layout.game_attack_card_dialog);

		ImageView player_image = dialog
				.findViewById(R.id.player_image);
		TextView player_name = dialog
				.findViewById(R.id.player_name);
		TextView won_an_text = dialog
				.findViewById(R.id.won_an_text);
		FrameLayout attack_card_layout = dialog
				.findViewById(R.id.attack_card_layout);

		User user = getUser(TinyDB.getInstance(context).getString("userjid"));

		Glide.with(context).
				load((user.getVariable("ui").getStringValue())).
				placeholder(R.drawable.ic_user).dontAnimate().into(player_image);

		GameLifeUtil.translateAnimation(attack_card_layout, 2000, 0, 0, 0, 800);

		attack_card_layout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Message message = new Message();
				message.obj = dialog;
				message.what = DISMISS_DIALOG_WITH_UPDATE_POINTS;
				leaderBoardHandler.sendMessageDelayed(message, LONG_DELAY_IN_MILLIS);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		GameLifeUtil.scaleAnimation(player_image, 0.0f, 0.0f, 1.0f, 1.0f,
				500, 0, 0);
		GameLifeUtil.scaleAnimation(player_name, 0.0f, 0.0f, 1.0f, 1.0f,
				500, 0, 0);
		GameLifeUtil.scaleAnimation(won_an_text, 0.0f, 0.0f, 1.0f, 1.0f,
				500, 0, 0);
		GameSound.getInstance().play("attack_card_appear", false);

		attackCardActive = true;
	}

	/**
	 * Entry point for each question's leaderboard. It resets the per-render flags, replaces the
	 * container's views with a new layout and refills the shared list. It then attaches the
	 * adapter with the list hidden, and schedules SLIDE_IN_RECYCLERVIEW at 500 ms and the first
	 * timer tick at 1000 ms.
	 */
	public void renderLeaderboard(FrameLayout container, ArrayList<JSONObject> dataset, boolean isAttackCardAvailable, int
			currentQuestionNumber) throws JSONException {
		isAttackHappening = false;
		this.container = container;
		soundForPointsAlreadyPlaying = false;
		// Clears the previous question's layout so only one leaderboard layout sits in the
		// container.
		container.removeAllViews();
		leaderboardLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout
				.game_leaderboard_layout, null, false);

		LinearLayout bottomLayout = leaderboardLayout.findViewById(R.id.bottom_layout);
		if (TournamentHandler.isFriendsMatch(context))
			bottomLayout.setVisibility(View.VISIBLE);
		else
			bottomLayout.setVisibility(View.GONE);

		TextView remainingText = leaderboardLayout.findViewById(R.id.remaining_questions);
		remainingText.setText(gamePlayLogic.getRemainingQuestion());

		TextView ready = leaderboardLayout.findViewById(R.id.ready);
		ready.setOnClickListener(clickListener);

		container.addView(leaderboardLayout);

		attackCard = leaderboardLayout.findViewById(R.id.attack_card_available);

		this.currentQuestionNumber = currentQuestionNumber;

		// A false argument leaves the field unchanged and only clears the adapter's flag, so
		// attack buttons disappear while the field keeps its earlier value.
		if (isAttackCardAvailable) {
			this.isAttackCardAvailable = isAttackCardAvailable;
			tournamentLeaderboardAdapter.setAttackCardActive();
		} else
			tournamentLeaderboardAdapter.setAttackCardInactive();

		// The small card icon is shown only once a card has been won in this or an earlier round.
		if (attackCardActive)
			attackCard.setVisibility(View.VISIBLE);
		else
			attackCard.setVisibility(View.GONE);

		overlayParent = this.container.findViewById(R.id.overlay_parent);

		dm = new DisplayMetrics();
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		topOffset = dm.heightPixels - this.container.getMeasuredHeight();

		// Fills dm from the default display; show_attacked_person, animateAttackBonus and
		// animationHandler use these values later.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		r = context.getResources();

		// The first render copies the rows as given. Later renders first sort the caller's list by
		// "lt", descending and in place, then replace the shared list's contents.
		if (parentClassDataArray.size() == 0)
			parentClassDataArray.addAll(dataset);
		else {
			sortArrayList(dataset);
			parentClassDataArray.clear();
			parentClassDataArray.addAll(dataset);
		}

		recyclerView = leaderboardLayout.findViewById(R.id.recycler_view);

		// Detaches the adapter while the layout manager is set; it is reattached below once the
		// countdown views are ready.
		recyclerView.setAdapter(null);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);

		leaderBoardHandler.sendEmptyMessageDelayed(SLIDE_IN_RECYCLERVIEW, SHORT_DELAY_IN_MILLIS);
		progressBar = leaderboardLayout.findViewById(R.id.progress_bar);
		timer = leaderboardLayout.findViewById(R.id.timer);
		timer.setText(String.valueOf(countDown));
		progressBar.setProgress(countDown);
		progressBar.setMax(countDown);


		// With a 1000 ms delay per tick, the countdown shows 2, 1 and 0 about 1, 2 and 3 seconds
		// after the first tick is posted.
		leaderBoardHandler.sendEmptyMessageDelayed(START_LEADERBOARD_TIMER, MEDIUM_DELAY_IN_MILLIS);
		recyclerView.setAdapter(tournamentLeaderboardAdapter);
		// Kept invisible until SLIDE_IN_RECYCLERVIEW makes it visible and starts the slide, so
		// rows do not flash in place before moving.
		recyclerView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Bubble sort of the rows into descending integer "lt" order. Rows swap only on a strict
	 * less-than, so equal values keep their order. For example, 5,9,9 becomes 9,5,9 and then 9,9,5
	 * in the first pass. A row without "lt" throws JSONException partway through, leaving the list
	 * partly sorted.
	 */
	private void sortArrayList(ArrayList<JSONObject> dataset) throws JSONException {
		int n = dataset.size();
		JSONObject currentObj;
		JSONObject previousObj;
		for (int i = 0; i < n; i++) {
			for (int j = 1; j < (n - i); j++) {
				currentObj = dataset.get(j);
				previousObj = dataset.get(j - 1);
				if ((previousObj.getInt("lt")) < (currentObj.getInt("lt"))) {
					dataset.set(j - 1, currentObj);
					dataset.set(j, previousObj);
				}
			}
		}
	}

	/**
	 * Binds each row in one of two modes chosen by updatePoints. In static mode it shows the name,
	 * the "lt" points, the attack button and the under-attack marker. In update mode it counts the
	 * points from "lt" to "ct", first flying in the "cs" amount for rows that carry "wa". It reads
	 * the outer class's shared list directly.
	 */
	public class TournamentLeaderboardAdapter extends RecyclerView.Adapter<TournamentLeaderboardAdapter
			.CustomViewHolder> {
		private ArrayList<JSONObject> dataArray;
		private Activity context;

		private boolean updatePoints = false;
		private boolean isAttackCardActive = false;

		public TournamentLeaderboardAdapter(Activity context, ArrayList<JSONObject> dataArray) {
			this.context = context;
			this.dataArray = dataArray;
		}

		@Override
		public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_card, parent, false);
			CustomViewHolder viewHolder = new CustomViewHolder(row);
			return viewHolder;
		}

		/**
		 * One tenth of the screen width; animateAttackBonus multiplies it by 5, so on a 1080-pixel
		 * screen it gives 108 and the text travels to 540.
		 */
		private int screenWidth_For_Text() {
			return (CommonUtil.getScreenWidth(context) / 10);
		}

		/**
		 * Puts the row's "cs" text at the right edge, dm.widthPixels. It moves to half the screen
		 * width over 500 ms, then to translation 0 over 500 ms, then fades over 1000 ms. The fade
		 * starts together with addPointsForUsers, so these rows start counting about one second
		 * after other rows.
		 */
		private void animateAttackBonus(final JSONObject jsonObject, final CustomViewHolder holder) throws
				JSONException {

			holder.postAttackPoints.setVisibility(View.VISIBLE);
			holder.postAttackPoints.setAlpha(1);
			holder.postAttackPoints.setText(jsonObject.getInt("cs") + " PTS");
			holder.postAttackPoints.setX(dm.widthPixels);
			holder.postAttackPoints.animate().translationX(screenWidth_For_Text() * 5).setDuration(500).setListener(new
					AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							holder.postAttackPoints.animate().translationX(0).setDuration(500).setListener(new
									AnimatorListenerAdapter() {
										@Override
										public void onAnimationEnd(Animator
												                           animation) {
											super.onAnimationEnd(animation);
											// A view's animate() returns the same animator, and it
											// keeps the last listener. Clearing the listener here
											// stops the end of the fade from calling this listener
											// again, which would restart the fade and count the
											// points a second time.
											holder.postAttackPoints.animate().alpha(0).setDuration(1000).setListener
													(null);
											try {
												addPointsForUsers(jsonObject, holder);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
						}
					});
		}

		/**
		 * Counts the points text from "lt" to "ct" over 1000 ms, then refreshes the photo border
		 * from the row's "ic" key. The sound plays only if the values differ and no row in this
		 * render has played it yet.
		 */
		private void addPointsForUsers(JSONObject jsonObject, final CustomViewHolder holder) throws JSONException {
			final int startPoints = jsonObject.getInt("lt");
			int endPoints = jsonObject.getInt("ct");

			ValueAnimator pointsAnimation = new ValueAnimator();
			pointsAnimation.setObjectValues(startPoints, endPoints);
			pointsAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					holder.playerPoints.setText((valueAnimator.getAnimatedValue() + " PTS"));
				}
			});

			// setObjectValues needs an evaluator to blend Integer values. This one rounds a linear
			// blend, so counting from 40 to 70 at fraction 0.5 gives round(40 + 30 × 0.5) = 55.
			pointsAnimation.setEvaluator(new TypeEvaluator<Integer>() {
				public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
					return Math.round(startValue + (endValue - startValue) * fraction);
				}
			});

			pointsAnimation.setDuration(1000);
			pointsAnimation.start();

			if (endPoints != startPoints && !soundForPointsAlreadyPlaying) {
				GameSound.getInstance().play("point_increase", false);
				soundForPointsAlreadyPlaying = true;
			}
			displayRelevantProfileBorderAccordingToAnswer(jsonObject, holder);
		}

		//Called by the LayoutManager when it needs to bind a view to a ViewHolder.
		@Override
		public void onBindViewHolder(final CustomViewHolder holder, int position) {
			try {
				JSONObject jsonObject = this.dataArray.get(position);
				// Rows whose "is_left" value is true skip the points animation and the attack
				// button, and are dimmed further down.
				boolean show_left_layout = jsonObject.getBoolean("is_left");
				if (jsonObject != null) {
					if (updatePoints && !show_left_layout) {
						if (dataArray.get(position).has("wa")) {
							holder.underAttackLayout.animate().alpha(0).setDuration(500);
							animateAttackBonus(jsonObject, holder);
						} else {
							addPointsForUsers(jsonObject, holder);
						}

						// When the last position binds, RE_RENDER_LEADERBOARD is posted 1500 ms
						// later to turn update mode off; that case does not read message.obj.
						if (position == (dataArray.size() - 1)) {
							Message message = new Message();
							message.obj = overlayParent;
							message.what = RE_RENDER_LEADERBOARD;
							leaderBoardHandler.sendMessageDelayed(message, LONG_DELAY_IN_MILLIS);
						}
					} else {
						holder.playerName.setText(jsonObject.getString("un"));
						holder.playerPoints.setText(jsonObject.getString("lt") + " PTS");
						displayRelevantProfileBorderAccordingToAnswer(jsonObject, holder);

						// The attack button appears only while a card is active, only on rows
						// whose "is_left" value is false, and never on the player's own "ud" row.
						// The row's JSON is stored as the tag that attackClickListener reads.
						if (isAttackCardActive && !show_left_layout) {
							if (jsonObject.get("ud").equals(gamePlayLogic.getMyJid()))
								holder.attack.setVisibility(View.GONE);
							else {
								holder.attack.setTag(jsonObject);
								holder.attack.setVisibility(View.VISIBLE);
								holder.attack.setOnClickListener(attackClickListener);
							}
						} else
							holder.attack.setVisibility(View.GONE);

						// A "wa" key marks the row as attacked. The attacker's "ui" image is
						// loaded via the row's "aj" jid, and a placeholder is used when that jid
						// is not among the players.
						if (jsonObject.has("wa")) {
							holder.underAttackLayout.setVisibility(View.VISIBLE);
							if (getUser(jsonObject.getString("aj")) != null)
								Glide.with(context).
										load(getUser(jsonObject.getString("aj")).getVariable("ui").getStringValue()).
										placeholder(R.drawable.ic_user).dontAnimate().into(holder.attackerImage);
							else
								holder.attackerImage.setImageResource(R.drawable.ic_user);
						} else
							holder.underAttackLayout.setVisibility(View.GONE);
					}

					// For rows with "is_left" set, the semi-black border here overrides the green
					// or red border set earlier in this bind; the left overlay is shown on every
					// such row except the player's own.
					if (show_left_layout) {
						holder.glowImage.setVisibility(View.INVISIBLE);
						if (!(jsonObject.getString("ud")).equals(gamePlayLogic.getMyJid()))
							holder.leftLayout.setVisibility(View.VISIBLE);
						CircleImageView playerImage = (CircleImageView) holder.playerImage;
						playerImage.setBorderColor(context.getResources().getColor(R.color.semi_black));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Loads the row's "ui" image, then colours the border green when "ic" is true and brick
		 * red when it is false.
		 */
		private void displayRelevantProfileBorderAccordingToAnswer(JSONObject jsonObject, CustomViewHolder holder)
				throws JSONException {
			Glide.with(context).
					load(jsonObject.getString("ui")).dontAnimate().into(holder.playerImage);
			if ((jsonObject.getBoolean("ic"))) {
				CircleImageView playerImage = (CircleImageView) holder.playerImage;
				playerImage.setBorderColor(context.getResources().getColor(R.color.aggression_green));
			} else {
				CircleImageView playerImage = (CircleImageView) holder.playerImage;
				playerImage.setBorderColor(context.getResources().getColor(R.color.brick_red));
			}
		}

		//Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return dataArray.size();
		}

		// Return array-list to show who is under attack
		private ArrayList<JSONObject> checkForAttacks() {
			// Builds a new list in adapter order; the handler assigns it to the attacks field, so
			// clearing that field afterwards does not touch the adapter's rows.
			ArrayList<JSONObject> data = new ArrayList<>();
			for (int i = 0; i < dataArray.size(); i++) {
				final JSONObject currentJSONObject = dataArray.get(i);
				if (currentJSONObject.has("wa")) {
					data.add(currentJSONObject);
				}
			}
			return data;
		}


		// Logic to refresh leaderboard after question
		public void sortItems() throws JSONException {
			// Sorts by "ct", descending, with the same bubble sort used for "lt". Each swap is
			// reported as a one-step move, so the rows climb one place at a time on screen, and
			// each swap plays the rearrange sound. For example, 10,30,20 needs two swaps to become
			// 30,20,10: two moves and two sounds.
			updatePoints = false;
			int n = dataArray.size();
			JSONObject currentObj;
			JSONObject previousObj;
			for (int i = 0; i < n; i++) {
				for (int j = 1; j < (n - i); j++) {
					currentObj = dataArray.get(j);
					previousObj = dataArray.get(j - 1);
					if ((previousObj.getInt("ct")) < (currentObj.getInt("ct"))) {
						GameSound.getInstance().play("player_rearrange", false);
						dataArray.set(j - 1, currentObj);
						dataArray.set(j, previousObj);
						notifyItemMoved(j - 1, j);
					}
				}
			}
		}

		public void updatePointsForUsers() {
			// notifyDataSetChanged rebinds every visible row with update mode on, starting the
			// point animations.
			updatePoints = true;
			notifyDataSetChanged();
		}

		public void onFinishUpdatingPoints() {
			this.updatePoints = false;
		}

		public void setAttackCardActive() {
			isAttackCardActive = true;
		}

		public void setAttackCardInactive() {
			isAttackCardActive = false;
		}

		/**
		 * Only rows that are laid out have holders to change. Rows bound later already hide the
		 * button, because renderOwnAttackResult clears isAttackCardActive before posting this
		 * step.
		 */
		public void removeAttackButtons() {
			for (int i = 0; i < dataArray.size(); i++) {
				CustomViewHolder holder = (CustomViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
				// Rows that are not laid out have no view holder
				if (holder != null && holder.attack.getVisibility() == View.VISIBLE)
					holder.attack.setVisibility(View.GONE);
			}
		}

		/**
		 * Bot and offline matches call attackBot without passing the chosen row. Online matches
		 * send the row's "ud" jid and currentQuestionNumber to the server.
		 */
		View.OnClickListener attackClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("attack", "called");
				JSONObject jsonObject = (JSONObject) view.getTag();
				try {
					if (gamePlayLogic.isOpponentBot() || gamePlayLogic.isOfflineMatch())
						gamePlayLogic.attackBot();
					else
						GameClient.getInstance().sendAttackCardToSmartfox((jsonObject.getString("ud")), currentQuestionNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * Stops at the first row whose "ud" equals victimJid, hides its attack button and shows
		 * the attacker's image. A row that is not laid out is left unchanged here. attackerJid
		 * must be among the players, because getUser's result is used directly.
		 */
		public void setUnderAttackLabel(String attackerJid, String victimJid) throws JSONException {
			for (int i = 0; i < dataArray.size(); i++) {
				if ((dataArray.get(i).getString("ud")).equals(victimJid)) {
					TournamentLeaderboardAdapter.CustomViewHolder holder = (TournamentLeaderboardAdapter
							.CustomViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
					if (holder != null) {
						holder.attack.setVisibility(View.GONE);
						holder.underAttackLayout.setVisibility(View.VISIBLE);
						Glide.with(context).
								load(getUser(attackerJid).getVariable("ui").getStringValue()).
								dontAnimate().into(holder.attackerImage);
					}
					break;
				}
			}
		}

		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		public class CustomViewHolder extends RecyclerView.ViewHolder {
			private ImageView playerImage;
			public TextView playerName;
			private TextView playerPoints;
			private TextView attack;
			private LinearLayout underAttackLayout;
			private ImageView attackerImage;
			private TextView postAttackPoints;
			private ImageView glowImage;
			public FrameLayout leftLayout;

			public CustomViewHolder(View view) {
				super(view);
				playerImage = view.findViewById(R.id.player_image);
				playerName = view.findViewById(R.id.player_name);
				playerPoints = view.findViewById(R.id.player_points);
				attack = view.findViewById(R.id.attack_text);
				underAttackLayout = view.findViewById(R.id.under_attack_layout);
				attackerImage = view.findViewById(R.id.attacker_image);
				postAttackPoints = view.findViewById(R.id.post_attack_points);
				glowImage = view.findViewById(R.id.glow_img);
				leftLayout = view.findViewById(R.id.left_layout);
			}
		}
	}

	/**
	 * Linear search of the current players by User.getName; returns the first match, or null when
	 * no player has that name.
	 */
	private User getUser(String jid) {
		Iterator<User> iterator = gamePlayLogic.getPlayers().iterator();
		while (iterator.hasNext()) {
			User current = iterator.next();
			if (current.getName().equals(jid))
				return current;
		}
		return null;
	}

	/**
	 * Handles the message codes above on the looper of the thread that builds this object; every
	 * case touches views, so that must be the UI thread. After the slide-in:
	 * CHECK_FOR_ATTACK_CARD_AVAILABLE leads either to the won-card dialog or to CHECK_IF_ATTACKED.
	 * Either path reaches UPDATE_POINTS_FOR_USERS and, 1500 ms later,
	 * SORT_LIST_ACCORDING_TO_POINTS.
	 */
	private Handler leaderBoardHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case RE_RENDER_LEADERBOARD:
					tournamentLeaderboardAdapter.onFinishUpdatingPoints();
					break;

				case START_LEADERBOARD_TIMER:
					// Starting from 3: the first tick shows 2 and lets a bot attack, the second
					// shows 1, and the third shows 0. At 0 the value is reset to 3 and ready is
					// sent instead of scheduling another tick.
					countDown--;
					if (countDown >= 0) {
						timer.setText(String.valueOf(countDown));
						progressBar.setProgress(countDown);
						if (countDown == 2)
							botAttack();
						if (countDown > 0)
							leaderBoardHandler.sendEmptyMessageDelayed(START_LEADERBOARD_TIMER, MEDIUM_DELAY_IN_MILLIS);
						else {
							countDown = 3;
							clickEventReady();
						}
					}
					break;

				case SLIDE_IN_RECYCLERVIEW:
					recyclerView.setVisibility(View.VISIBLE);
					// Slides the list in from minus one screen width over 500 ms;
					// translateAnimation attaches animationListener, whose end posts
					// CHECK_FOR_ATTACK_CARD_AVAILABLE.
					translateAnimation(recyclerView, -(CommonUtil.getScreenWidth_For_Animation(context)), 0, 0, 0, 500);
					break;

				case CHECK_FOR_ATTACK_CARD_AVAILABLE:
					// When the won-card dialog is shown, CHECK_IF_ATTACKED is skipped for this
					// render, and the dialog's dismissal goes straight on to the points update.
					if (isAttackCardAvailable && !attackCardActive)
						show_Won_AttackCard(context);
					else {
						if (attackCardActive)
							attackCard.setVisibility(View.VISIBLE);
						leaderBoardHandler.sendEmptyMessageDelayed(CHECK_IF_ATTACKED, NO_DELAY);
					}
					break;

				case CHECK_IF_ATTACKED:
					try {
						attacks.clear();
						attacks = tournamentLeaderboardAdapter.checkForAttacks();
						// Starts at attacksPointer, which is 0 unless an earlier sequence stopped
						// partway; with no attacked rows, points update after 500 ms.
						if (attacks.size() > 0)
							show_attacked_person(context, attacks.get(attacksPointer));
						else
							leaderBoardHandler.sendEmptyMessageDelayed(UPDATE_POINTS_FOR_USERS, SHORT_DELAY_IN_MILLIS);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case CONTINUE_OVERLAY_FOR_ATTACKS:
					try {
						// With two attacked rows: the first continue moves the pointer to 1, which
						// is not 2, so the current dialog closes and the second opens. The next
						// continue moves it to 2, which matches the size, so the pointer resets
						// and the dialog fades via DISMISS_DIALOG_WITH_UPDATE_POINTS 500 ms later.
						attacksPointer++;
						if (attacksPointer == attacks.size()) {
							attacks.clear();
							attacksPointer = 0;
							Message message = new Message();
							message.obj = msg.obj;
							message.what = DISMISS_DIALOG_WITH_UPDATE_POINTS;
							leaderBoardHandler.sendMessageDelayed(message, SHORT_DELAY_IN_MILLIS);
						} else {
							((Dialog) msg.obj).dismiss();
							show_attacked_person(context, attacks.get(attacksPointer));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case UPDATE_POINTS_FOR_USERS:
					tournamentLeaderboardAdapter.updatePointsForUsers();
					leaderBoardHandler.sendEmptyMessageDelayed(SORT_LIST_ACCORDING_TO_POINTS, LONG_DELAY_IN_MILLIS);
					break;

				case SORT_LIST_ACCORDING_TO_POINTS:
					try {
						tournamentLeaderboardAdapter.sortItems();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case SHOW_ALREADY_ATTACKED_DIALOG:
					showPlayerAlreadyAttacked((String) msg.obj);
					break;

				case REMOVE_ATTACK_BUTTONS:
					tournamentLeaderboardAdapter.removeAttackButtons();
					break;

				case GOT_ATTACKED:
					youGotAttackedAnimation(context, (String) msg.obj);
					break;

				case YOU_ATTACKED:
					show_One_To_Another_AttackedCard(context, (String) msg.obj);
					break;

				case DISMISS_DIALOG:
					// Fades the dialog's window over 300 ms before dismissing it; this case ends
					// the chain, unlike the next one.
					final Dialog dialog = (Dialog) msg.obj;
					dialog.getWindow().getDecorView().animate().alpha(0).setDuration(300).setListener
							(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									dialog.dismiss();
									if (attackCardActive)
										attackCard.setVisibility(View.VISIBLE);

								}
							});
					break;

				case DISMISS_DIALOG_WITH_UPDATE_POINTS:
					final Dialog dialog1 = (Dialog) msg.obj;
					dialog1.getWindow().getDecorView().animate().alpha(0).setDuration(300).setListener
							(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									dialog1.dismiss();
									if (attackCardActive)
										attackCard.setVisibility(View.VISIBLE);
								}
							});
					// Posted at once rather than after the fade, so the points update starts 500
					// ms after this message, about 200 ms after the 300 ms fade ends.
					leaderBoardHandler.sendEmptyMessageDelayed(UPDATE_POINTS_FOR_USERS, SHORT_DELAY_IN_MILLIS);
					break;

				case DISMISS_OVERLAY:
					final FrameLayout overlay = (FrameLayout) msg.obj;
					overlay.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							overlay.removeAllViews();
							overlay.setVisibility(View.INVISIBLE);
							if (attackCardActive)
								attackCard.setVisibility(View.VISIBLE);
						}
					});
					leaderBoardHandler.sendEmptyMessageDelayed(UPDATE_POINTS_FOR_USERS, SHORT_DELAY_IN_MILLIS);
					break;

				case DISMISS_OVERLAY_FOR_ATTACK_EVENTS:
					final FrameLayout overlay1 = (FrameLayout) msg.obj;
					overlay1.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							overlay1.removeAllViews();
							overlay1.setVisibility(View.INVISIBLE);
						}
					});
					break;
			}
		}
	};

	/**
	 * Runs the three steps of one attack dialog, one second apart. For steps 1 and 2, msg.obj is
	 * the Object[] of dialog and row from show_attacked_person; step 3 returns only the dialog to
	 * leaderBoardHandler. Views are looked up again from the dialog on every message.
	 */
	private Handler animationHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Object[] data = (Object[]) msg.obj;
			Dialog dialog = (Dialog) data[0];
			JSONObject jsonObject = (JSONObject) data[1];

			FrameLayout main_layout = dialog.findViewById(R.id.main_layout);
			CircleImageView first_player_image = dialog
					.findViewById(R.id.first_player_image);
			TextView you_got_text = dialog
					.findViewById(R.id.you_got_text);
			ImageView user_image_glow = dialog
					.findViewById(R.id.user_image_glow);
			LinearLayout content = dialog.findViewById(R.id.content);
			FrameLayout bounscard_layout = dialog
					.findViewById(R.id.bounscard_layout);
			ImageView bous_card = dialog
					.findViewById(R.id.bouns_card);
			ImageView bouns_glow = dialog
					.findViewById(R.id.bouns_glow);
			TextView card_points = dialog
					.findViewById(R.id.card_points);
			TextView card_text = dialog
					.findViewById(R.id.card_text);

			Message msg1 = new Message();
			switch (msg.what) {

				// Step 1: grows the glow and sets the texts by "ic". True gives the defend-bonus
				// card and a green border; false gives the attack-penalty card and a brick-red
				// border. Both show the "cs" points, then step 2 is posted after 1000 ms.
				case 1: {
					GameLifeUtil.scaleAnimation(user_image_glow, 0.0f, 0.0f, 1.0f, 1.0f,
							1000, 0, 0);
					you_got_text.setVisibility(View.INVISIBLE);
					try {
						Glide.with(context).
								load(jsonObject.getString("ui")).dontAnimate().
								into(first_player_image);
						if (jsonObject.getBoolean(("ic"))) {
							first_player_image.setBorderColor(context.getResources().getColor(R.color.green));
							card_text.setText("DEFEND BONUS");
							you_got_text.setText("DEFENDED WELL ");
							bous_card.setImageResource(R.drawable.ic_attack_bonus);
							bouns_glow.setImageResource(R.drawable.ic_bonuscard_glow);
							card_points.setText(jsonObject.getString("cs") + " PTS");
						} else {
							first_player_image.setBorderColor(context.getResources().getColor(R.color
									.brick_red));
							card_text.setText("ATTACK PENALTY");
							you_got_text.setText("ANSWERED WRONG ");
							bous_card.setImageResource(R.drawable.ic_attack_penalty);
							bouns_glow.setImageResource(R.drawable.ic_penalty_card_glow);
							card_points.setText(jsonObject.getString("cs") + " PTS");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					GameLifeUtil.scaleAnimation(you_got_text, 0.0f, 0.0f, 1.0f, 1.0f,
							1000, 0, 0);
					msg1.obj = data;
					msg1.what = 2;
					animationHandler.sendMessageDelayed(msg1, 1000);
				}
				break;

				case 2: {
					// Step 2: moves main_layout down by the screen height, dm.heightPixels, over
					// 1000 ms to drop the player panel off screen before the card appears.
					GameLifeUtil.translateAnimation(main_layout, 0, 0, 0, dm.heightPixels,
							1000);
					GameSound.getInstance().play("card_drop", false);
					msg1.obj = data;
					msg1.what = 3;
					animationHandler.sendMessageDelayed(msg1, 1000);
				}
				break;

				case 3: {
					// Step 3: main_layout's children are replaced with the bonus-card layout and
					// main_layout is re-added to content, so the scale-in from 0 shows only the
					// card. After 2000 ms, CONTINUE_OVERLAY_FOR_ATTACKS moves on to the next
					// attack.
					main_layout.removeAllViews();
					content.removeView(main_layout);
					main_layout.addView(bounscard_layout);
					content.addView(main_layout);
					bounscard_layout.setVisibility(View.VISIBLE);
					GameLifeUtil.scaleAnimation(main_layout, 0.0f, 0.0f, 1.0f, 1.0f,
							1000, 0, 0);
					GameSound.getInstance().play("penalty_card_appear", false);
					msg1.obj = dialog;
					msg1.what = CONTINUE_OVERLAY_FOR_ATTACKS;
					leaderBoardHandler.sendMessageDelayed(msg1, 2000);
				}
				break;
			}
		}
	};

	/**
	 * translateAnimation is the only code that attaches this listener, so the end of the list's
	 * slide-in starts the attack-card check.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			leaderBoardHandler.sendEmptyMessageDelayed(CHECK_FOR_ATTACK_CARD_AVAILABLE, NO_DELAY);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.ready:
					clickEventReady();
					break;
			}
		}
	};

	/**
	 * Both are looked up in renderLeaderboard; overlayParent is only passed along as the
	 * RE_RENDER_LEADERBOARD message object.
	 */
	private FrameLayout attackCard, overlayParent;

	/**
	 * Uses fillAfter so the view stays at its end position. It always attaches animationListener,
	 * so any animation started through this method also triggers the attack-card check.
	 */
	private void translateAnimation(View view, float fromX, float
			toX, float fromY, float
			                                toY, int duration) {
		Animation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		anim.setFillAfter(true);
		anim.setDuration(duration);
		anim.setAnimationListener(animationListener);
		view.startAnimation(anim);
	}

	/**
	 * Reads the attack card for the next question number, a map from attacked jid to attacker jid.
	 * A dialog appears only when attackedPlayer has an entry, and it fades 1500 ms later. context
	 * must be a GameActivity for the cast to succeed.
	 */
	private void showPlayerAlreadyAttacked(String attackedPlayer) {
		HashMap<String, String> attackCard = gamePlayLogic.getAttackCard(currentQuestionNumber + 1);
		if (attackCard != null && attackCard.containsKey(attackedPlayer)) {
			String attackerPlayer = attackCard.get(attackedPlayer);
			Dialog dialog = GameDialogUtil.show_Already_Attacked((GameActivity) context,
					getUser(attackerPlayer), getUser(attackedPlayer));
			Message message = new Message();
			message.obj = dialog;
			message.what = DISMISS_DIALOG;
			leaderBoardHandler.sendMessageDelayed(message, LONG_DELAY_IN_MILLIS);
		}
	}

	/**
	 * singular is passed to setUnderAttackLabel as the attacker and multipleData as the victim. If
	 * the local player is the victim, the got-attacked dialog shows the attacker; if the local
	 * player is the attacker, the attack dialog shows the victim. Attacks between two other
	 * players show no dialog, but every attack marks the victim's row.
	 */
	public void renderAttackResult(String singular, String multipleData) {
		Log.i("attackrender", "true");

		try {


			if (multipleData.equals(gamePlayLogic.getMyJid())) {
				Message message = new Message();
				message.obj = singular;
				message.what = GOT_ATTACKED;
				leaderBoardHandler.sendMessageDelayed(message, NO_DELAY);
			} else if (singular.equals(gamePlayLogic.getMyJid())) {
				Message message = new Message();
				message.obj = multipleData;
				message.what = YOU_ATTACKED;
				leaderBoardHandler.sendMessageDelayed(message, NO_DELAY);

			}
			tournamentLeaderboardAdapter.setUnderAttackLabel(singular, multipleData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * A true result uses up the card: the flags are cleared, the icon dims to half opacity and the
	 * visible attack buttons are removed. A false result shows who already attacked
	 * alreadyAttackedPlayer.
	 */
	public void renderOwnAttackResult(boolean attackResult, String alreadyAttackedPlayer) {
		Log.i("attackr", String.valueOf(attackResult));
		if (attackResult) {
			isAttackCardAvailable = false;
			tournamentLeaderboardAdapter.setAttackCardInactive();
			attackCardActive = false;
			attackCard.setAlpha(0.5f);
			leaderBoardHandler.sendEmptyMessageDelayed(REMOVE_ATTACK_BUTTONS, NO_DELAY);
		} else {
			Message message = new Message();
			message.obj = alreadyAttackedPlayer;
			message.what = SHOW_ALREADY_ATTACKED_DIALOG;
			leaderBoardHandler.sendMessageDelayed(message, NO_DELAY);
		}
	}
}
