/*
 * Plays the app's sounds through one shared instance, which holds a SoundPool for short effects
 * and one MediaPlayer for background music. init sets up the music-stream volume ratio, builds the
 * pool, prepares the home track and requests audio focus; until it has built the pool, every load,
 * play and unload call does nothing. Each load method files SoundPool sample ids under string keys
 * in loadMap, play turns a key into a stream id kept in playMap, and the per-key pause, resume and
 * stop methods look that stream up again. The volume ratio field is shared by play, setMute and
 * the focus listener, while the loadMediaSound methods swap the single background player and
 * startMediaSound plays it.
 */
package co.garrivio.game.model;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import co.garrivio.R;
import co.garrivio.common.model.UserUtil;

import java.util.HashMap;
import java.util.Iterator;

public class GameSound {
    /**
     * String keys shared by loadMap and playMap: a load method files a sample id under one of
     * these, and play, pause, resume and stop must be given the same string to find it.
     */
    public static final class ID {
        public static final String RECHARGE_INIT = "recharge_init";
        public static final String UNIVERSAL_BUTTON = "universal_button";

        public static final String WIN = "win";
        public static final String LOSE = "loose";
        public static final String TIE = "tie";
        public static final String LEVEL_UP = "level_up";
        public static final String RECHARGE_SUCCESS_SOUND = "recharge_success";
        public static final String ACHIEVEMENT = "achievement";

        public static final String PLAYER_SEARCH = "player_search";
        public static final String PLAYER_FOUND = "player_found";
        public static final String WINNING_SOUND = "winning_sound";
        public static final String CROWD_SOUND = "crowd_sound";
        public static final String COUNTDOWN = "life_countdown";

        public static final String BG_SOUND = "bg_sound";
        public static final String QUESTION_SOUND = "question_sound";
        public static final String CORRECT_OPTION = "correct_option";
        public static final String WRONG_OPTION = "wrong_option";
        public static final String TIMER_SOUND = "timer_sound";
        public static final String SIX_FOUR_SOUND = "six_sound";
        public static final String CROWD_BOO = "boo";
        public static final String CROWD_CLAP = "clap";
        public static final String WICKET = "wicket";

        public static final String HARP_TEXT = "life_harp_text";
        public static final String HEART_BEAT = "life_heart_beat_play";

        public static final String PLAYER_REARRANGE = "player_rearrange";
        public static final String POINT_INCREASE = "point_increase";
        public static final String ATTACK_CARD_APPEAR = "attack_card_appear";
        public static final String PENALTY_CARD_APPEAR = "penalty_card_appear";
        public static final String GOT_ATTACKED = "got_attacked";
        public static final String CARD_DROP = "card_drop";
        public static final String SELECT_QUIZ = "select_quiz";

        public static final String EXPLOSION = "explosion";
        public static final String POST_EXPLOSION = "post_explosion";
        public static final String CRACKERS_BURSTING = "crackers_bursting";
        public static final String MONEY_ADDED = "money_added";
        public static final String PASS_APPEAR = "pass_appear";
        public static final String PURCHASE_SUCCESS = "purchase_success";

    }

    /**
     * Caps how many pool streams can sound at once; every play uses the same priority of 1.
     */
    private final int MAX_STREAMS = 10;
    /**
     * Set on the first getInstance call; the null checks on it throughout the class are true once
     * that has run.
     */
    private static GameSound GAME_SOUND;
    private SoundPool soundPool;

    /**
     * Only read by the constructor used below API 21.
     */
    private final int SRC_QUALITY = 0;


    /**
     * Maps a key to the sample id that SoundPool.load returned. Several load methods use the same
     * keys (ACHIEVEMENT in three, WINNING_SOUND in two), so a repeat load replaces the stored id
     * and a later unload frees only the latest sample.
     */
    private HashMap<String, Integer> loadMap = new HashMap<>();
    /**
     * Maps a key to the stream id of its latest play; a new play of the same key replaces it, so
     * per-key pause, resume and stop reach only the most recent stream. Entries are not removed
     * here, and a failed play stores 0.
     */
    private HashMap<String, Integer> playMap = new HashMap<>();
    private AudioManager audioManager;
    private boolean isSoundInit = false;
    private MediaPlayer mediaPlayer;
    /**
     * True only after loadMediaSoundForHome; the other three player loaders clear it.
     */
    private boolean isHomeLoaded = false;
    /**
     * Flags kept for callers; startMediaSound sets both true when it actually starts the player.
     */
    private boolean shouldPause, shouldResume;
    private boolean isPlaying;

    /**
     * Music-stream level, its maximum, and their ratio used as the left and right SoundPool
     * volume. For example level 7 of 15 gives 7/15, about 0.467; the ratio is forced to 0.0 on
     * mute or refused focus.
     */
    float maxVolume;
    float actVolume;
    float volume;

    private GameSound() {
    }

    /**
     * Creates the instance lazily on first call and returns the same one afterwards.
     */
    public static GameSound getInstance() {
        if(null == GAME_SOUND)
            GAME_SOUND = new GameSound();
        return GAME_SOUND;
    }

    /**
     * Sets both flags to the same value, whereas setShouldResume changes only the resume flag.
     */
    public void setShouldPause(boolean shouldPause){
        this.shouldPause=shouldPause;
        this.shouldResume=shouldPause;
    }
    public void setShouldResume(boolean shouldResume){
        this.shouldResume = shouldResume;
    }

    /**
     * Reports only the background player; SoundPool streams are not considered, and with no player
     * the answer is false.
     */
    public boolean isPlaying() {
        if(null!= mediaPlayer)
            return mediaPlayer.isPlaying();
        else return false;
    }
    public boolean shouldPause(){
        return shouldPause;
    }
    public boolean shouldResume(){
        return shouldResume;
    }

    /**
     * The body runs on the first call, or again if audioManager is null; afterwards repeated calls
     * from other activities change nothing.
     */
    public void init(final Activity act) {
        if(!isSoundInit || audioManager==null) {
            audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
            // Flooring the level at 1 keeps the ratio above zero when the device is turned all the
            // way down, so level 0 of 15 gives 1/15.
            actVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (actVolume < 1.0f)
                actVolume = 1.0f;
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = actVolume/maxVolume;
            // The pool must exist before the home track loads and before the listener is attached,
            // and loadMediaSoundForHome only prepares the player; it does not start it.
            createSoundPool();
            loadMediaSoundForHome(act);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                }
            });

            // Lets the hardware volume keys adjust the music stream while this activity is in
            // front.
            act.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // On focus gain every recorded stream returns to the current ratio; a transient loss
            // silences them, and a duckable loss halves them, e.g. 0.4 becomes 0.2. A permanent
            // loss changes nothing. Because gain reads the volume field when the callback fires, a
            // ratio already zeroed by mute is restored as 0.0.
            AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {

                    switch (focusChange) {

                        case AudioManager.AUDIOFOCUS_GAIN:
                            duckVolume(volume);
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            duckVolume(0.0f);
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            duckVolume(volume / 2);
                            break;
                        default:

                    }
                }
            };

            // Asks for lasting focus on the music stream; the listener above keeps receiving
            // changes after this call.
            int audioFocusRequestResult = audioManager.requestAudioFocus(
                    listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // Starts silent when the user's game-sound setting is off or focus is not granted.
            // Since play refreshes only a ratio strictly between 0 and 1, this 0.0 stays until
            // setMute re-enables sound.
            if (!UserUtil.isNotificationGameSoundEnabled() || audioFocusRequestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                volume = 0.0f;
            }
            // Set last, so if a step above throws, the flag stays false and the next init runs the
            // whole setup again.
            isSoundInit = true;

        }
    }

    /**
     * Uses the builder API from level 21 and the older constructor below it; both assign the
     * soundPool field.
     */
    protected void createSoundPool() {
        if (Build.VERSION.SDK_INT >= 21) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }

    @TargetApi(21)
    protected void createNewSoundPool(){
        // Marks the pool's audio as game sound effects so the system routes and mixes it as such.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(MAX_STREAMS)
                .build();

    }

    /**
     * The older constructor plays on the music stream, the same stream whose level feeds the
     * volume ratio.
     */
    protected void createOldSoundPool(){
        soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, SRC_QUALITY);
    }

    /**
     * SoundPool.load returns a sample id at once and decodes in the background, so a play issued
     * right after may be silent until decoding finishes. WINNING_SOUND and ACHIEVEMENT are also
     * loaded by other sets, and their unload methods remove them from this set too.
     */
    public void loadSoundForUniversalButton(Context context) {
        if (null != GAME_SOUND) {
            if(null != soundPool) {
                int soundId = soundPool.load(context, R.raw.button_press_sound, 1);
                loadMap.put(ID.UNIVERSAL_BUTTON, soundId);

                soundId = soundPool.load(context, R.raw.search_money_increase, 1);
                loadMap.put(ID.WINNING_SOUND, soundId);

                soundId = soundPool.load(context, R.raw.sfx_achievement_records, 1);
                loadMap.put(ID.ACHIEVEMENT, soundId);

            }
        }
    }

    /**
     * Loads the single purchase sample; unloadSoundForPurchaseCompletion is its counterpart.
     */
    public void loadSoundForPurchaseCompletion(Context context) {
        if (null != GAME_SOUND) {
            if(null != soundPool) {
                int soundId = soundPool.load(context, R.raw.purchase_success, 1);
                loadMap.put(ID.PURCHASE_SUCCESS, soundId);
            }
        }
    }

    /**
     * Loads the single quiz-selection sample under SELECT_QUIZ.
     */
    public void loadSoundForSelectQuiz(Context context) {
        if (null != GAME_SOUND) {
            if(null != soundPool) {
                int soundId = soundPool.load(context, R.raw.select_quiz_type_sound, 1);
                loadMap.put(ID.SELECT_QUIZ, soundId);

            }
        }
    }

    /**
     * Frees the sample and drops the key only when it is present, so a second call, or a call
     * before loading, does nothing.
     */
    public void unloadSoundForPurchaseCompletion() {
        if (null != GAME_SOUND && null!=soundPool) {
            if(loadMap.containsKey(ID.PURCHASE_SUCCESS)){
                int soundId = (int)loadMap.get(ID.PURCHASE_SUCCESS);
                soundPool.unload(soundId);
                loadMap.remove(ID.PURCHASE_SUCCESS);
            }
        }
    }

    /**
     * Same pattern as the purchase unload, for the SELECT_QUIZ key.
     */
    public void unloadSoundForSelectQuiz(Context context) {
        if (null != GAME_SOUND && null!=soundPool) {
            if(loadMap.containsKey(ID.SELECT_QUIZ)){
                int soundId = (int)loadMap.get(ID.SELECT_QUIZ);
                soundPool.unload(soundId);
                loadMap.remove(ID.SELECT_QUIZ);
            }
        }
    }

    /**
     * Loads the four samples used while waiting for and finding an opponent.
     */
    public void loadSoundForGameChallenge(Context context) {
        if (null != GAME_SOUND) {
            if(null != soundPool) {
                int soundId = soundPool.load(context, R.raw.search_person_appear_pop, 1);
                loadMap.put(ID.PLAYER_FOUND, soundId);

                soundId = soundPool.load(context, R.raw.search_money_increase, 1);
                loadMap.put(ID.WINNING_SOUND, soundId);

                soundId = soundPool.load(context, R.raw.sfx_crowd_sound, 1);
                loadMap.put(ID.CROWD_SOUND, soundId);

                soundId = soundPool.load(context, R.raw.countdown, 1);
                loadMap.put(ID.COUNTDOWN, soundId);

            }
        }
    }

    /**
     * Each of the four keys is freed and removed only if present. Removing WINNING_SOUND also
     * drops it for the button set, which filed its own sample under the same key.
     */
    public void unloadSoundForGameChallenge() {
        if (null != GAME_SOUND && null!=soundPool) {
            if(loadMap.containsKey(ID.PLAYER_FOUND)){
                int soundId = (int)loadMap.get(ID.PLAYER_FOUND);
                soundPool.unload(soundId);
                loadMap.remove(ID.PLAYER_FOUND);
            }

            if(loadMap.containsKey(ID.WINNING_SOUND)){
                int soundId = (int)loadMap.get(ID.WINNING_SOUND);
                soundPool.unload(soundId);
                loadMap.remove(ID.WINNING_SOUND);
            }

            if(loadMap.containsKey(ID.CROWD_SOUND)){
                int soundId = (int)loadMap.get(ID.CROWD_SOUND);
                soundPool.unload(soundId);
                loadMap.remove(ID.CROWD_SOUND);
            }

            if(loadMap.containsKey(ID.COUNTDOWN)){
                int soundId = (int)loadMap.get(ID.COUNTDOWN);
                soundPool.unload(soundId);
                loadMap.remove(ID.COUNTDOWN);
            }
        }
    }

    /**
     * Loads the fourteen in-game samples in one pass; each load replaces any id already under that
     * key.
     */
    public void loadSoundForGamePlay(Context context) {
        if (null != GAME_SOUND) {
            if(null != soundPool) {
                int soundId = soundPool.load(context, R.raw.sfx_question, 1);
                loadMap.put(ID.QUESTION_SOUND, soundId);

                soundId = soundPool.load(context, R.raw.sfx_correct_answer, 1);
                loadMap.put(ID.CORRECT_OPTION, soundId);

                soundId = soundPool.load(context, R.raw.sfx_incorrect_ans, 1);
                loadMap.put(ID.WRONG_OPTION, soundId);

                soundId = soundPool.load(context, R.raw.sfx_timer, 1);
                loadMap.put(ID.TIMER_SOUND, soundId);

                soundId = soundPool.load(context, R.raw.sfx_six_four_shot_crowd, 1);
                loadMap.put(ID.SIX_FOUR_SOUND, soundId);

                soundId = soundPool.load(context, R.raw.sfx_crowd_booing, 1);
                loadMap.put(ID.CROWD_BOO, soundId);

                soundId = soundPool.load(context, R.raw.sfx_clap, 1);
                loadMap.put(ID.CROWD_CLAP, soundId);

                soundId = soundPool.load(context, R.raw.sfx_wkt_tkn, 1);
                loadMap.put(ID.WICKET, soundId);

                soundId = soundPool.load(context, R.raw.player_rearrange, 1);
                loadMap.put(ID.PLAYER_REARRANGE, soundId);

                soundId = soundPool.load(context, R.raw.pointcount_increase, 1);
                loadMap.put(ID.POINT_INCREASE, soundId);

                soundId = soundPool.load(context, R.raw.attack_card_appears, 1);
                loadMap.put(ID.ATTACK_CARD_APPEAR, soundId);

                soundId = soundPool.load(context, R.raw.someone_got_attacked, 1);
                loadMap.put(ID.GOT_ATTACKED, soundId);

                soundId = soundPool.load(context, R.raw.card_drop, 1);
                loadMap.put(ID.CARD_DROP, soundId);

                soundId = soundPool.load(context, R.raw.penalty_card_appears, 1);
                loadMap.put(ID.PENALTY_CARD_APPEAR, soundId);

            }
        }
    }

    /**
     * Frees every in-game key found in loadMap, and skips keys that are absent, BG_SOUND among
     * them.
     */
    public void unloadSoundForGamePlay() {
        if (null != GAME_SOUND && null!=soundPool) {
            if(loadMap.containsKey(ID.BG_SOUND)){
                int soundId = (int)loadMap.get(ID.BG_SOUND);
                soundPool.unload(soundId);
                loadMap.remove(ID.BG_SOUND);
            }

            if(loadMap.containsKey(ID.QUESTION_SOUND)){
                int soundId = (int)loadMap.get(ID.QUESTION_SOUND);
                soundPool.unload(soundId);
                loadMap.remove(ID.QUESTION_SOUND);
            }

            if(loadMap.containsKey(ID.CORRECT_OPTION)){
                int soundId = (int)loadMap.get(ID.CORRECT_OPTION);
                soundPool.unload(soundId);
                loadMap.remove(ID.CORRECT_OPTION);
            }

            if(loadMap.containsKey(ID.WRONG_OPTION)){
                int soundId = (int)loadMap.get(ID.WRONG_OPTION);
                soundPool.unload(soundId);
                loadMap.remove(ID.WRONG_OPTION);
            }

            if(loadMap.containsKey(ID.TIMER_SOUND)){
                int soundId = (int)loadMap.get(ID.TIMER_SOUND);
                soundPool.unload(soundId);
                loadMap.remove(ID.TIMER_SOUND);
            }

            if(loadMap.containsKey(ID.SIX_FOUR_SOUND)){
                int soundId = (int)loadMap.get(ID.SIX_FOUR_SOUND);
                soundPool.unload(soundId);
                loadMap.remove(ID.SIX_FOUR_SOUND);
            }

            if(loadMap.containsKey(ID.CROWD_BOO)){
                int soundId = (int)loadMap.get(ID.CROWD_BOO);
                soundPool.unload(soundId);
                loadMap.remove(ID.CROWD_BOO);
            }

            if(loadMap.containsKey(ID.CROWD_CLAP)){
                int soundId = (int)loadMap.get(ID.CROWD_CLAP);
                soundPool.unload(soundId);
                loadMap.remove(ID.CROWD_CLAP);
            }

            if(loadMap.containsKey(ID.WICKET)){
                int soundId = (int)loadMap.get(ID.WICKET);
                soundPool.unload(soundId);
                loadMap.remove(ID.WICKET);
            }

            if(loadMap.containsKey(ID.PLAYER_REARRANGE)){
                int soundId = (int)loadMap.get(ID.PLAYER_REARRANGE);
                soundPool.unload(soundId);
                loadMap.remove(ID.PLAYER_REARRANGE);
            }

            if(loadMap.containsKey(ID.POINT_INCREASE)){
                int soundId = (int)loadMap.get(ID.POINT_INCREASE);
                soundPool.unload(soundId);
                loadMap.remove(ID.POINT_INCREASE);
            }

            if(loadMap.containsKey(ID.ATTACK_CARD_APPEAR)){
                int soundId = (int)loadMap.get(ID.ATTACK_CARD_APPEAR);
                soundPool.unload(soundId);
                loadMap.remove(ID.ATTACK_CARD_APPEAR);
            }

            if(loadMap.containsKey(ID.GOT_ATTACKED)){
                int soundId = (int)loadMap.get(ID.GOT_ATTACKED);
                soundPool.unload(soundId);
                loadMap.remove(ID.GOT_ATTACKED);
            }

            if(loadMap.containsKey(ID.CARD_DROP)){
                int soundId = (int)loadMap.get(ID.CARD_DROP);
                soundPool.unload(soundId);
                loadMap.remove(ID.CARD_DROP);
            }

            if(loadMap.containsKey(ID.PENALTY_CARD_APPEAR)){
                int soundId = (int)loadMap.get(ID.PENALTY_CARD_APPEAR);
                soundPool.unload(soundId);
                loadMap.remove(ID.PENALTY_CARD_APPEAR);
            }
        }
    }

    /**
     * Loads the ten samples for the result screen. ACHIEVEMENT is shared with the button and
     * buy-earn sets, so calling this after them replaces their stored id.
     */
    public void loadSoundForGameResult(Context context) {
        if (null != GAME_SOUND) {
            if(null != soundPool) {

                int soundId = soundPool.load(context, R.raw.sfx_game_win, 1);
                loadMap.put(ID.WIN, soundId);

                soundId = soundPool.load(context, R.raw.sfx_game_lose, 1);
                loadMap.put(ID.LOSE, soundId);

                soundId = soundPool.load(context, R.raw.sfx_game_tie, 1);
                loadMap.put(ID.TIE, soundId);

                soundId = soundPool.load(context, R.raw.sfx_achievement_records, 1);
                loadMap.put(ID.ACHIEVEMENT, soundId);

                soundId = soundPool.load(context, R.raw.sfx_level_up, 1);
                loadMap.put(ID.LEVEL_UP, soundId);

                soundId = soundPool.load(context, R.raw.explosion, 1);
                loadMap.put(ID.EXPLOSION, soundId);

                soundId = soundPool.load(context, R.raw.post_explosion, 1);
                loadMap.put(ID.POST_EXPLOSION, soundId);

                soundId = soundPool.load(context, R.raw.crackers_bursting, 1);
                loadMap.put(ID.CRACKERS_BURSTING, soundId);

                soundId = soundPool.load(context, R.raw.money_added, 1);
                loadMap.put(ID.MONEY_ADDED, soundId);

                soundId = soundPool.load(context, R.raw.pass_appears, 1);
                loadMap.put(ID.PASS_APPEAR, soundId);

            }
        }
    }

    /**
     * Loads only ACHIEVEMENT, the same key the result and button sets use.
     */
    public void loadSoundForBuyEarn(Context context) {
        if (null != GAME_SOUND && null!=soundPool) {
                int soundId = soundPool.load(context, R.raw.sfx_achievement_records, 1);
                loadMap.put(ID.ACHIEVEMENT, soundId);
        }
    }

    /**
     * Removing ACHIEVEMENT here also removes it for the result and button sets, since all three
     * share the key.
     */
    public void unloadSoundForBuyEarn() {
        if (null != GAME_SOUND && null!=soundPool) {
            if(loadMap.containsKey(ID.ACHIEVEMENT)){
                int soundId = (int)loadMap.get(ID.ACHIEVEMENT);
                soundPool.unload(soundId);
                loadMap.remove(ID.ACHIEVEMENT);
            }
        }
    }

    /**
     * Frees each of the ten result keys that is present; missing ones are skipped.
     */
    public void unloadSoundForGameResult() {
        if (null != GAME_SOUND && null!=soundPool) {
            if(loadMap.containsKey(ID.WIN)){
                int soundId = (int)loadMap.get(ID.WIN);
                soundPool.unload(soundId);
                loadMap.remove(ID.WIN);
            }

            if(loadMap.containsKey(ID.LOSE)){
                int soundId = (int)loadMap.get(ID.LOSE);
                soundPool.unload(soundId);
                loadMap.remove(ID.LOSE);
            }

            if(loadMap.containsKey(ID.TIE)){
                int soundId = (int)loadMap.get(ID.TIE);
                soundPool.unload(soundId);
                loadMap.remove(ID.TIE);
            }

            if(loadMap.containsKey(ID.ACHIEVEMENT)){
                int soundId = (int)loadMap.get(ID.ACHIEVEMENT);
                soundPool.unload(soundId);
                loadMap.remove(ID.ACHIEVEMENT);
            }

            if(loadMap.containsKey(ID.LEVEL_UP)){
                int soundId = (int)loadMap.get(ID.LEVEL_UP);
                soundPool.unload(soundId);
                loadMap.remove(ID.LEVEL_UP);
            }

            if(loadMap.containsKey(ID.EXPLOSION)){
                int soundId = (int)loadMap.get(ID.EXPLOSION);
                soundPool.unload(soundId);
                loadMap.remove(ID.EXPLOSION);
            }

            if(loadMap.containsKey(ID.POST_EXPLOSION)){
                int soundId = (int)loadMap.get(ID.POST_EXPLOSION);
                soundPool.unload(soundId);
                loadMap.remove(ID.POST_EXPLOSION);
            }

            if(loadMap.containsKey(ID.CRACKERS_BURSTING)){
                int soundId = (int)loadMap.get(ID.CRACKERS_BURSTING);
                soundPool.unload(soundId);
                loadMap.remove(ID.CRACKERS_BURSTING);
            }

            if(loadMap.containsKey(ID.MONEY_ADDED)){
                int soundId = (int)loadMap.get(ID.MONEY_ADDED);
                soundPool.unload(soundId);
                loadMap.remove(ID.MONEY_ADDED);
            }

            if(loadMap.containsKey(ID.PASS_APPEAR)){
                int soundId = (int)loadMap.get(ID.PASS_APPEAR);
                soundPool.unload(soundId);
                loadMap.remove(ID.PASS_APPEAR);
            }
        }
    }

    /**
     * Loads the two samples for the daily-life screen.
     */
    public void loadSoundForDailyLife(Context context) {
        if (null != GAME_SOUND && null!=soundPool) {
                int soundId = soundPool.load(context, R.raw.harp_for_text, 1);
                loadMap.put(ID.HARP_TEXT, soundId);

                soundId = soundPool.load(context, R.raw.heart_beat, 1);
                loadMap.put(ID.HEART_BEAT, soundId);
        }
    }

    /**
     * Frees the two daily-life keys if present.
     */
    public void unloadSoundForDailyLife() {
        if (null != GAME_SOUND && null!=soundPool) {
            if(loadMap.containsKey(ID.HARP_TEXT)){
                int soundId = (int)loadMap.get(ID.HARP_TEXT);
                soundPool.unload(soundId);
                loadMap.remove(ID.HARP_TEXT);
            }

            if(loadMap.containsKey(ID.HEART_BEAT)){
                int soundId = (int)loadMap.get(ID.HEART_BEAT);
                soundPool.unload(soundId);
                loadMap.remove(ID.HEART_BEAT);
            }
        }
    }

    public void play(final String id, boolean loop)  {
        // Only a volume above 0.0 and below 1.0 is refreshed from the current music stream level
        // before playing. Once the stream is at its maximum, the cached 1.0 is kept, and a muted
        // 0.0 is kept as well. The same floor of 1 applies here, so stream level 0 of 15 still
        // plays at 1/15, about 0.067.
        if(volume > 0.0f && volume < 1.0f && null != audioManager){
            actVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (actVolume < 1.0f)
                actVolume = 1.0f;
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = actVolume/maxVolume;
        }

        // An id that was never loaded, or was unloaded, is ignored silently.
        if (null != GAME_SOUND && null != soundPool && loadMap.containsKey(id)) {
            final int soundId = loadMap.get(id);
            // SoundPool treats -1 as looping until stopped and 0 as a single play.
            int loopMode = (loop) ? -1 : 0;
            // Priority 1 is used for every sound, and rate 1f plays at normal speed.
            int result = soundPool.play(soundId,
                    volume,
                    volume,
                    1,
                    loopMode,
                    1f);

            // The stream id is stored even when play fails and returns 0; pause, resume and stop
            // then pass 0, which SoundPool ignores.
            playMap.put(id, result);
        }
    }

    /**
     * Pauses every active stream in the pool without touching playMap; the background player is
     * unaffected.
     */
    public void pause(){
        if(null != GAME_SOUND && null != soundPool){
            soundPool.autoPause();
        }
    }

    /**
     * autoResume resumes only streams that autoPause paused, not ones paused by key.
     */
    public void resume(){
        if(null != GAME_SOUND && null != soundPool){
            soundPool.autoResume();
        }
    }

    /**
     * Acts on the latest stream of that key only; a stream that has already finished is ignored by
     * SoundPool.
     */
    public void pause(String id){
        if (null != GAME_SOUND && null != soundPool && playMap.containsKey(id)) {
            int streamID =  (int)playMap.get(id);
            soundPool.pause(streamID);
        }
    }

    public void resume(String id){
        if (null != GAME_SOUND && null != soundPool && playMap.containsKey(id)) {
            int streamID =  (int)playMap.get(id);
            soundPool.resume(streamID);
        }
    }

    /**
     * Stops the latest stream of the key, but leaves its entry in playMap.
     */
    public void stop(String id){
        if (null != GAME_SOUND && null != soundPool && playMap.containsKey(id)) {
            int streamID =  (int)playMap.get(id);
            soundPool.stop(streamID);
        }
    }

    public void setMute(boolean isEnabled,Activity activity){

        // This does nothing unless a background player exists, even for SoundPool streams. As in
        // init, the stream level is floored at 1, so only a mute gives a ratio of 0.0.
        if (null != GAME_SOUND && null != soundPool && null != mediaPlayer) {
            // Replaces the stored AudioManager with the one from the given activity before reading
            // levels.
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            Iterator<String> playIterator = playMap.keySet().iterator();
            actVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (actVolume < 1.0f)
                actVolume = 1.0f;
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = actVolume/maxVolume;

            // From level 21 each recorded stream is set to the new ratio or to silence. Below that
            // the whole device music stream is muted or unmuted, which also covers the background
            // player.
            if (Build.VERSION.SDK_INT >= 21 ) {
                while(playIterator.hasNext()){
                    String key = playIterator.next();
                    int streamID =  (int)playMap.get(key);
                    if(isEnabled){
                        soundPool.setVolume(streamID, volume, volume);
                    }else{
                        soundPool.setVolume(streamID, 0.0f, 0.0f);
                    }
                }
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, !isEnabled);
            }

            // Disabling zeroes the ratio so later plays stay silent; enabling keeps the ratio
            // computed above and sets the background player to full or silent according to the
            // user's setting.
            if(!isEnabled){
                volume = 0.0f;
                mediaPlayer.setVolume(0.0f,0.0f);
            }else{
                setMax_Media_Sound(activity);
            }

        }
    }

    /**
     * Sets every stream recorded in playMap, finished or not, to the given level. The volume field
     * is left unchanged, so a sound started afterwards plays at the field's value instead of the
     * ducked one.
     */
    private void duckVolume(float duckVolume){
        if (null != GAME_SOUND && null != soundPool) {
            Iterator<String> playIterator = playMap.keySet().iterator();
            while(playIterator.hasNext()){
                String key = playIterator.next();
                int streamID =  (int)playMap.get(key);
                soundPool.setVolume(streamID, duckVolume, duckVolume);
            }
        }
    }

    public void loadMediaSoundForUseDuringVoiceChat(Activity act){
        // Only a playing player is stopped, and any player is released, before the field is
        // replaced. MediaPlayer.create
        // returns null on failure, which leaves no player and turns the null-guarded methods into
        // no-ops.
        if(null != mediaPlayer && mediaPlayer.isPlaying()){
            stopMediaSound(act);
        }
        if(null != mediaPlayer){
            releaseMediaSound(act);
        }
        mediaPlayer = MediaPlayer.create(act, R.raw.clover);
        isHomeLoaded = false;
    }

    /**
     * Same replace steps as the other loaders; the flag is set even if create returned null.
     */
    public void loadMediaSoundForHome(Activity act){
        if(null != mediaPlayer && mediaPlayer.isPlaying()){
            stopMediaSound(act);
        }
        if(null != mediaPlayer){
            releaseMediaSound(act);
        }
        mediaPlayer = MediaPlayer.create(act, R.raw.home);
        isHomeLoaded = true;
    }

    /**
     * Replaces the player with the in-game background track and clears the home flag.
     */
    public void loadMediaSoundForGame(Activity act){
        if(null != mediaPlayer && mediaPlayer.isPlaying()){
            stopMediaSound(act);
        }
        if(null != mediaPlayer){
            releaseMediaSound(act);
        }
        mediaPlayer = MediaPlayer.create(act, R.raw.bg_sound_game);
        isHomeLoaded = false;
    }

    /**
     * Replaces the player with the search-screen track and clears the home flag.
     */
    public void loadMediaSoundForSearch(Activity act){
        if(null != mediaPlayer && mediaPlayer.isPlaying()){
            stopMediaSound(act);
        }
        if(null != mediaPlayer){
            releaseMediaSound(act);
        }
        mediaPlayer = MediaPlayer.create(act, R.raw.bg_sound_search);
        isHomeLoaded = false;
    }

    public boolean isHomeLoaded(){
        return isHomeLoaded;
    }

    /**
     * Starts the player and applies looping only when it is not already playing. The volume is set
     * on every call: 1.0 or 0.0 from the user's setting, independent of the SoundPool ratio. After
     * pauseMediaSound, start continues from the paused position.
     */
    public void startMediaSound(Context context, boolean isLoop){

        if(null != mediaPlayer){
            if(!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                mediaPlayer.setLooping(isLoop);
                shouldPause=true;
                shouldResume = true;
            }
            if(UserUtil.isNotificationGameSoundEnabled()) {
                mediaPlayer.setVolume(1.0f,1.0f);
            }else{
                mediaPlayer.setVolume(0.0f,0.0f);
            }
        }
    }

    /**
     * Pauses only a playing player, so repeated calls do nothing.
     */
    public void pauseMediaSound(Context context){
        if(null != mediaPlayer){
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }


    /**
     * Requires a non-null player, since there is no null check here. The field keeps the released
     * object, so the loaders assign a new player right after calling this.
     */
    public void releaseMediaSound(Context context){
        mediaPlayer.release();
    }

    /**
     * Requires a non-null player. A stopped MediaPlayer must be prepared again before it can
     * start, and the loaders call this only just before release.
     */
    public void stopMediaSound(Context context){
        mediaPlayer.stop();
    }

    /**
     * Sets the background player to full or silent volume according to the user's setting; with no
     * player it does nothing.
     */
    public void setMax_Media_Sound(Context context){
        if(null != mediaPlayer) {
            if (UserUtil.isNotificationGameSoundEnabled())
                mediaPlayer.setVolume(1.0f, 1.0f);
            else
                mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    /**
     * Only runs when game sound is enabled and a player exists.
     */
    public void slow_Media_Sound(Context context){
        if(UserUtil.isNotificationGameSoundEnabled() && null!=mediaPlayer) {
            // Fades the background music down in steps over two seconds
            ValueAnimator volumeValueAnimator = ValueAnimator.ofInt(5, 0);
            volumeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // This local shadows the volume field, so the field keeps its value. The
                    // animated integer runs 5 down to 0; only 4, 3 and 2 set 0.6, 0.4 and 0.2, so
                    // the music ends at 0.2, not silence.
                    int volume = (int) animation.getAnimatedValue();
                    if (volume == 4) {
                        mediaPlayer.setVolume(0.6f, 0.6f);
                    }
                    if (volume == 3) {
                        mediaPlayer.setVolume(0.4f, 0.4f);
                    }
                    if (volume == 2) {
                        mediaPlayer.setVolume(0.2f, 0.2f);
                    }
                }
            });

            // Two seconds over five integer steps gives about 0.4 seconds per step.
            volumeValueAnimator.setDuration(2000);
            volumeValueAnimator.start();
        }

    }

}
