/*
 * Holds the state of one quiz match and turns each player's answers into per-question scores,
 * ranks, winners and the JSON payloads sent when the match ends. After initGameSearch resets the
 * previous match, one setup method parses questions, time and point bands and any recorded answers
 * into the shared lists: setUpGameRules for bot play, setUpMultiBotGameRules after it for a ghost
 * match, or setUpOfflineGameRules. During play, submitAnswer scores the first answer from each
 * player into the scores map and the scoreJson arrays, and fires a completion event through the
 * GameListener once everyone has answered. At the end, getScoreJson fills in absent answers,
 * updateWinnerListAndRank derives winners and rank from the last question, and the getServerData
 * family serializes the results. Question images are preloaded with Glide into a small in-memory
 * LruCache that endingGamePlay empties.
 */
package co.garrivio.game.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import co.garrivio.common.model.TinyDB;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;

/**
 * One instance carries a match from search to result. initGameSearch resets most of the per-match
 * lists and flags. timeRules, pointRules, questionModels, botAnswerModel and quizCount are instead
 * replaced by the setup methods, and players is replaced by setPlayers or setOfflineMatch.
 */
public class GamePlayLogic {
    /**
     * Player count reported for room matches. setUpPlayerData sets it to 2 for a bot opponent, and
     * getServerData substitutes its own count whenever the opponent is a bot.
     */
    private int playerCount = 0;
    private int myRank = 0;
    private ArrayList<User> leftPlayers = new ArrayList<>();
    private ArrayList<String> leftPlayersName = new ArrayList<>();
    private boolean isBotAttacked = false;
    /**
     * Question number from which the bot attacks, compared against questionNo + 1. It keeps this
     * default until bot_info supplies bot_attack.
     */
    private int botAttackQuestion = 6;
    /**
     * Score calculateScore gives an attacked player who answers wrong, instead of the usual zero.
     * It is read from attack_card_point and reset to 0 by initGameSearch.
     */
    private int attackPoint = 0;
    /**
     * 1-based number of the question last passed to submitAnswer or submitFakeAnswer, and 0 before
     * any answer. Most lookups subtract 1 from it to index questionModels and the scores map.
     */
    private int questionNo = 0;
    private String myJid = "";
    private String botJid = "";
    private String botName = "";
    private String botImage = "";

    private int botSubLevelId = 0;
    private int intendedScore = 0;
    private float targetMu = 0f;

    private int quizCount = 0;
    private int attackQuestion = 0;

    private int desiredElo = 0;
    private int userElo = 0;

    /**
     * After setup, timeRules is sorted ascending and pointRules descending, so index k pairs the
     * k-th time band with the k-th highest award. calculateScore reads the first three of each.
     */
    private ArrayList<Integer> timeRules = new ArrayList<>();
    private ArrayList<Integer> pointRules = new ArrayList<>();
    /**
     * Holds my score for each question after the attack rules, zeros included. myBattingScore
     * below keeps only the band points of my correct answers, without doubling or penalty.
     */
    private ArrayList<Integer> myPointsList = new ArrayList<>();
    private ArrayList<QuestionModel> questionModels = new ArrayList<>();
    /**
     * Answers for the current question, keyed by player name. Its size decides when a round is
     * complete, and containsKey ensures only a player's first answer counts until clearAnswerMap
     * runs.
     */
    private HashMap<String, AnswerModel> answerMap = new HashMap<>();
    private List<User> players = new ArrayList<>();
    private List<User> consumedUsers = new ArrayList<>();

    private ArrayList<String> winnerList = new ArrayList<>();

    private ArrayList<Integer> myBattingScore = new ArrayList<>();
    private ArrayList<PowerBall> powerBalls = new ArrayList<>();
    private ArrayList<AnswerModel> botAnswerModel = new ArrayList<>();

    // scoreJson = { 0: [{}, {}, ......] }
    private JSONObject scoreJson = new JSONObject();

    private boolean isOpponentBot = false;
    private String requestID = "";
    private String uniqueMatchKey = "";
    private String multiBotMatchKey= "";
    private boolean ifIattacked = false;
    private JSONArray gameQuestions = new JSONArray();
    private JSONArray gameRules = new JSONArray();
    private JSONArray myResponses = new JSONArray();
    private boolean isOfflineMatch = false;
    /**
     * Holds jid, elo and score of the player who recorded an offline challenge.
     * getOfflineServerData reports this stored score for that player instead of a computed one.
     */
    private JSONObject creator = new JSONObject();

    private boolean isMultiBotInitialized = false;
    private boolean isQuestionCallSuccess = false;
    /**
     * The whole setup payload, kept when it carries ghost_match so setUpMultiBotGameRules can
     * later parse the nested match from it.
     */
    private JSONObject multiBotData = new JSONObject();
    private boolean isMultiBotMatch = false;
    private boolean isSelfGhost = false;
    private JSONObject serverData = new JSONObject();
    private String cmcRange = "";

    private ArrayList<String> offlinePlayerList = new ArrayList<>();
    /**
     * Recorded answers per username, one AnswerModel per question in question order, read back by
     * getOfflineAnswerModel.
     */
    private HashMap<String, ArrayList> offlineAnswerModel = new HashMap<>();
    private GameListener gameListener;
    //                                      question,            user,     scoreModel
    private HashMap<Integer, HashMap<String, ScoreModel>> scores = new HashMap<>();

    //                                    question,         target,    attacker
    private HashMap<Integer, HashMap<String, String>> attackersList = new HashMap<>();

    private String botType = "";

    /**
     * Budget in bytes, because sizeOf measures each bitmap with getByteCount. For example, a
     * 512x512 ARGB_8888 bitmap takes 1 MiB, so about four fit before LruCache evicts the least
     * recently used entry. A single bitmap larger than the budget is trimmed right after it is
     * put.
     */
    int cacheSize = 1024 * 1024 * 4; // 4MiB
    private LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Package-private, so only classes in co.garrivio.game.model can create an instance.
     */
    GamePlayLogic() {
    }

    public ArrayList<String> getOfflinePlayerList() {
        return offlinePlayerList;
    }

    /**
     * Returns the target-to-attacker map that setAttackers stored under this question key, or null
     * if nothing was recorded for it.
     */
    public HashMap<String, String> getAttackCard(int q) {
        return attackersList.get(q);
    }

    /**
     * Must run before each new match. Counters, flags and maps from the last game would otherwise
     * leak into scoring, for example stale scores entries or a bot attack already marked as used.
     * The quiz data and players are left for the setup methods to replace.
     */
    public void initGameSearch() {
        leftPlayers.clear();
        leftPlayersName.clear();
        questionNo = 0;
        attackersList.clear();
        myPointsList.clear();
        myBattingScore.clear();
        answerMap.clear();
        myRank = 0;
        scores.clear();
        winnerList.clear();
        scoreJson = new JSONObject();
        uniqueMatchKey = "";
        ifIattacked = false;
        isBotAttacked = false;//so it will attack only once
        attackPoint = 0;
        isOfflineMatch = false;
        gameQuestions = new JSONArray();
        gameRules = new JSONArray();
        myResponses = new JSONArray();
        offlinePlayerList.clear();
        offlineAnswerModel.clear();
        creator = new JSONObject();

        isMultiBotMatch = false;
        multiBotData = new JSONObject();
        isMultiBotInitialized = false;
        isQuestionCallSuccess = false;
        isSelfGhost = false;
        serverData = new JSONObject();

        desiredElo = 0;
        userElo = 0;
    }

    public void setMyJid(String myJid) {
        this.myJid = myJid;
    }

    /**
     * Replaces players with a single SFSUser for the local player, with id 1. The offline setup
     * later appends the recorded opponents with id 2.
     */
    public void setOfflineMatch(boolean offlineMatch, String user, String userName, String userImage) {
        players.clear();
        isOfflineMatch = offlineMatch;

        SFSUser user1 = new SFSUser(1, user);
        List<UserVariable> userVariables = Arrays.asList(
                (UserVariable) new SFSUserVariable("un", userName),
                (UserVariable) new SFSUserVariable("ui", userImage));
        user1.setVariables(userVariables);
        players.add(user1);
    }

    /**
     * Parses a bot-match payload. It returns true only when the parsed question count and the bot
     * answer count both equal quiz_count. A missing key throws inside the try, and the method
     * returns false, leaving every field assigned before the failing key changed.
     */
    public boolean setUpGameRules(JSONObject data) {
        boolean status = false;

        // A payload with ghost_match is kept whole and flagged, so setUpMultiBotGameRules can read
        // the nested match from multiBotData afterwards.
        if (!data.isNull("ghost_match")) {
            multiBotData = data;
            isMultiBotMatch = true;
        }

        try {
            gameRules = data.getJSONArray("game_rules");
            HashMap<String, ArrayList<Integer>> listHashMap = GameQuizParser.parseScoringRules(gameRules);
            // clear() empties the old lists before the fields are replaced. Any caller still
            // holding them from getTimeRules or getPointRules sees them emptied.
            timeRules.clear();
            pointRules.clear();
            timeRules = listHashMap.get("t");
            Collections.sort(timeRules);
            pointRules = listHashMap.get("p");
            Collections.sort(pointRules, Collections.reverseOrder());

            cmcRange = data.getString("cmc_range");

            gameQuestions = data.getJSONArray("questions");
            questionModels.clear();
            questionModels = GameQuizParser.parseQuiz(gameQuestions);
            JSONArray categories = data.getJSONArray("bot_responses");
            botAnswerModel.clear();
            botAnswerModel = GameQuizParser.parseBotRules(categories, questionModels);
            quizCount = data.getInt("quiz_count");
            attackQuestion = data.getInt("attack_card");
            attackPoint = data.getInt("attack_card_point");
            intendedScore = data.getInt("intended_score");
            targetMu = (float) data.getDouble("target_mu");

            JSONObject oponent = data.getJSONObject("bot_info");
            botJid = oponent.getString("username");
            botName = oponent.getString("name");
            botImage = oponent.getString("photo");
            botAttackQuestion = oponent.getInt("bot_attack");
            botSubLevelId = oponent.getInt("bot_sub_level_id");

            if (!data.isNull("bot_type")) {
                botType = data.getString("bot_type");
            }

            serverData = data.getJSONObject("server_data");

            desiredElo = data.getInt("desired_elo_container");
            userElo = data.getInt("user_elo_container");

            // The bot needs one AnswerModel per question. shuffleQuestionAndSetupBotRulesForBot
            // and getBotAnswerModel index both lists by question position.
            status = (questionModels.size() == quizCount && botAnswerModel.size() == quizCount);
            if (status) {
                isQuestionCallSuccess = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns the two Elo values from the last setUpGameRules call. They are 0 after
     * initGameSearch or if parsing stopped before they were read.
     */
    public HashMap<String, Object> getNoMatchFoundData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("user_elo_container", userElo);
        data.put("desired_elo_container", desiredElo);
        return data;
    }

    public void setMultiBotMatch(boolean multiBotMatch) {
        isMultiBotMatch = multiBotMatch;
    }

    public boolean isQuestionCallSuccess() {
        return isQuestionCallSuccess;
    }

    public boolean isMultiBotInitialized() {
        return isMultiBotInitialized;
    }

    /**
     * Parses the ghost match kept in multiBotData. It needs a prior setUpGameRules call whose
     * payload had ghost_match, otherwise getJSONObject throws and it returns false.
     * isMultiBotInitialized is set before parsing, so it is true even when parsing fails.
     */
    public boolean setUpMultiBotGameRules() {
        boolean status = false;
        isSelfGhost = false;
        try {
            timeRules.clear();
            pointRules.clear();
            gameRules = new JSONArray();
            gameQuestions = new JSONArray();
            offlineAnswerModel.clear();
            offlinePlayerList.clear();
            isMultiBotInitialized = true;

            JSONObject ghostData = multiBotData.getJSONObject("ghost_match");

            gameRules = ghostData.getJSONArray("game_rules");
            HashMap<String, ArrayList<Integer>> listHashMap = GameQuizParser.parseScoringRules(gameRules);
            timeRules.clear();
            pointRules.clear();
            timeRules = listHashMap.get("t");
            Collections.sort(timeRules);
            pointRules = listHashMap.get("p");
            Collections.sort(pointRules, Collections.reverseOrder());

            gameQuestions = ghostData.getJSONArray("questions");
            questionModels.clear();
            questionModels = GameQuizParser.parseQuiz(gameQuestions);
            quizCount = ghostData.getInt("quiz_count");
            multiBotMatchKey = ghostData.getString("match_id");

            // Each recorded player supplies profile info, an elo and one answer per question,
            // parsed against the freshly parsed questionModels so the answers line up with
            // question order.
            JSONArray userResponse = ghostData.getJSONArray("user_response");
            for (int i = 0; i < userResponse.length(); i++) {
                JSONObject response = userResponse.getJSONObject(i);
                JSONObject userResponseInfo = response.getJSONObject("info");
                String userName = userResponseInfo.getString("username");
                String name = userResponseInfo.getString("name");
                String photo = userResponseInfo.getString("photo");
                int elo = userResponseInfo.getInt("elo");
                JSONArray responses = response.getJSONArray("response");
                ArrayList<AnswerModel> answerModels = GameQuizParser.parseOfflineAnswers(responses, questionModels);
                offlineAnswerModel.put(userName, answerModels);
                offlinePlayerList.add(userName);

                // Ids start at 2 (i + 2), after the id 1 that setOfflineMatch gives the local
                // player. If a recorded username equals myJid, the player is facing their own
                // recording and isSelfGhost is set.
                SFSUser user1 = new SFSUser(i + 2, userName);
                if (myJid.equalsIgnoreCase(userName)) {
                    //this is self ghost
                    isSelfGhost = true;
                }
                List<UserVariable> userVariables = Arrays.asList(
                        (UserVariable) new SFSUserVariable("un", name),
                        (UserVariable) new SFSUserVariable("ui", photo),
                        (UserVariable) new SFSUserVariable("uer", elo)
                );
                user1.setVariables(userVariables);
                // players is appended to, not cleared here, so the recorded players join whoever
                // is already in the list.
                players.add(user1);
            }
            // Success only checks the question count. A mismatch between the recorded answers and
            // the questions is not detected here.
            status = (questionModels.size() == quizCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public String getCmcRange() {
        return cmcRange;
    }

    public String getMultiBotMatchKey() {
        return multiBotMatchKey;
    }

    /**
     * Parses an offline challenge: questions, rules, the creator's stored result and the recorded
     * answers. The creator's elo and score arrive as strings and go through parseInt. A
     * non-numeric value throws, is caught, and makes the method return false.
     */
    public boolean setUpOfflineGameRules(JSONObject data) {

        boolean status = false;
        try {
            gameRules = data.getJSONArray("game_rules");
            HashMap<String, ArrayList<Integer>> listHashMap = GameQuizParser.parseScoringRules(gameRules);
            timeRules.clear();
            pointRules.clear();
            timeRules = listHashMap.get("t");
            Collections.sort(timeRules);
            pointRules = listHashMap.get("p");
            Collections.sort(pointRules, Collections.reverseOrder());

            gameQuestions = data.getJSONArray("questions");
            questionModels.clear();
            questionModels = GameQuizParser.parseQuiz(gameQuestions);
            quizCount = data.getInt("quiz_count");
            uniqueMatchKey = data.getString("match_id");

            String creatorJid = data.getString("creator");
            int creatorElo = Integer.parseInt(data.getString("elo"));
            int creatorScore = Integer.parseInt(data.getString("score"));

            creator.put("score", creatorScore);
            creator.put("elo", creatorElo);
            creator.put("jid", creatorJid);

            JSONArray userResponse = data.getJSONArray("user_response");
            for (int i = 0; i < userResponse.length(); i++) {
                JSONObject response = userResponse.getJSONObject(i);
                JSONObject userResponseInfo = response.getJSONObject("info");
                String userName = userResponseInfo.getString("username");
                String name = userResponseInfo.getString("name");
                String photo = userResponseInfo.getString("photo");
                JSONArray responses = response.getJSONArray("response");
                ArrayList<AnswerModel> answerModels = GameQuizParser.parseOfflineAnswers(responses, questionModels);
                offlineAnswerModel.put(userName, answerModels);
                offlinePlayerList.add(userName);

                // Every recorded opponent gets id 2. The list is appended to, so it normally
                // follows setOfflineMatch, which put the local player in with id 1.
                SFSUser user1 = new SFSUser(2, userName);
                List<UserVariable> userVariables = Arrays.asList(
                        (UserVariable) new SFSUserVariable("un", name),
                        (UserVariable) new SFSUserVariable("ui", photo)
                );
                user1.setVariables(userVariables);
                players.add(user1);
            }
            status = (questionModels.size() == quizCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The argument is a 0-based question index, so with attackQuestion 3 an attack opens from
     * index 2, the third question. It stays closed in offline matches and after
     * setAttackSuccess(true).
     */
    public boolean checkIfAttackEnabled(int questionNo) {
        return (questionNo + 1 >= attackQuestion && !ifIattacked && !isOfflineMatch);
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public ArrayList<String> getWinnerList() {
        return winnerList;
    }

    /**
     * Stores the local jid and the bot flag. requestID becomes the name followed directly by the
     * current epoch milliseconds, and getServerData sends it as match_id.
     */
    public void setUpPlayerData(String name, boolean isBot) {
        myJid = name;
        isOpponentBot = isBot;
        if (isOpponentBot) {
            playerCount = 2;
        }
        requestID = name + System.currentTimeMillis() + "";
    }

    /**
     * Shuffles the questions, then reorders the bot's answers by difficulty. It needs
     * botAnswerModel and questionModels to be the same size. Easy questions take answers from the
     * front of the list, hard ones from the back, and other questions get what remains, in order.
     * For example, shuffled [easy, mid, hard, mid, easy] with answers [a0..a4] gives q0←a0, q2←a4,
     * q4←a1, then q1←a2 and q3←a3.
     */
    public void shuffleQuestionAndSetupBotRulesForBot() {
        Collections.shuffle(questionModels);
        ArrayList<AnswerModel> tempBotAnswerModel = new ArrayList<>(botAnswerModel);
        AnswerModel[] botResponses = new AnswerModel[tempBotAnswerModel.size()];
        botAnswerModel.clear();
        ArrayList<Integer> midDone = new ArrayList<>();

        for (int i = 0; i < questionModels.size(); i++) {
            QuestionModel model = questionModels.get(i);

            // Easy and hard questions are assigned in the first pass so they can claim the ends of
            // the list. Middle questions are only recorded in midDone and filled in the second
            // pass from what is left.
            if (model.isEasy() || model.isHard()) {
                AnswerModel answerModel;
                if (questionModels.get(i).isEasy()) {
                    answerModel = tempBotAnswerModel.get(0);
                    tempBotAnswerModel.remove(0);
                } else {
                    answerModel = tempBotAnswerModel.get(tempBotAnswerModel.size() - 1);
                    tempBotAnswerModel.remove(tempBotAnswerModel.size() - 1);
                }

                ArrayList<String> options = new ArrayList<>(Arrays.asList("option_a", "option_b", "option_c", "option_d"));
                ArrayList<String> temp = new ArrayList<>(options);
                String correct = model.getCorrectOption();
                temp.remove(correct);

                // An answer marked incorrect is given a random option other than the correct one,
                // so the bot's chosen option agrees with its correctness flag.
                if (!answerModel.isCorrect()) {
                    correct = temp.get(new Random().nextInt(temp.size()));
                }
                answerModel.setSelectedOption(correct);
                botResponses[i] = answerModel;

            } else {
                midDone.add(i);
            }
        }

        // At this point tempBotAnswerModel holds exactly as many answers as midDone holds indices,
        // as long as the two lists started the same size.
        for (int i = 0; i < midDone.size(); i++) {
            AnswerModel answerModel = tempBotAnswerModel.get(i);
            ArrayList<String> options = new ArrayList<>(Arrays.asList("option_a", "option_b", "option_c", "option_d"));
            ArrayList<String> temp = new ArrayList<>(options);
            String correct = questionModels.get(midDone.get(i)).getCorrectOption();
            temp.remove(correct);

            if (!answerModel.isCorrect()) {
                correct = temp.get(new Random().nextInt(temp.size()));
            }
            answerModel.setSelectedOption(correct);
            botResponses[midDone.get(i)] = answerModel;
        }

        // Rebuilds gameQuestions in the shuffled order, so the question JSON later sent by
        // getMatchBucketData matches the order the bot's answers were assigned to.
        gameQuestions = new JSONArray();
        for (QuestionModel model : questionModels) {
            JSONObject obj = model.getQuestionJson();
            gameQuestions.put(obj);
        }
        botAnswerModel.addAll(Arrays.asList(botResponses));
    }

    public boolean isOfflineMatch() {
        return isOfflineMatch;
    }

    public void setUpUniqueMatchKey(String key) {
        uniqueMatchKey = key;
    }

    public String getUniqueMatchKey() {
        return uniqueMatchKey;
    }

    /**
     * Starts a Glide load for every image-type question, marked by type "i". A question with a
     * blank URL is reported as an analytics event and skipped.
     */
    public void preLoadImages(Context context) {
        ArrayList<String> toRetryList = new ArrayList<>();
        for (QuestionModel question : questionModels) {
            if (question.getQuestionType().equalsIgnoreCase("i")) {
                //Preload the image
                if (!TextUtils.isEmpty(question.getImageUrl())) {
                    loadImageIntoMemeCache(context, question.getImageUrl(), true, toRetryList);
                } else {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("reason", "URL_blank");
                    data.put("question", question.getQuestion());
                    FirebaseUtil.cleverTapPushEventswithProperties(context, "quiz_image_not_found", data);
                }
            }
        }

        // Retries only the URLs that failure callbacks have added to toRetryList by the time the
        // loop ends. Retries pass false and a null list, so they never add to it again.
        if (toRetryList.size() > 0) {
            for (String url : toRetryList) {
                CommonUtil.log("maxcache", "PRELOAD RETRY OF FAILED IMAGE");
                loadImageIntoMemeCache(context, url, false, null);
            }
        }
    }

    /**
     * sqn is the current 1-based question number. The next question's image is reloaded only if it
     * is image-type, has a URL and is missing from memCache, for example after an eviction.
     */
    public void retryNextQuestionImage(Context context, int sqn) {
        int nextQN = sqn + 1;
        if (nextQN <= getQuizCount()) {
            QuestionModel nextQuestion = getQuestion(nextQN);
            if (nextQuestion.getQuestionType().equalsIgnoreCase("i") && !TextUtils.isEmpty(nextQuestion.getImageUrl())) {
                if (memCache.get(nextQuestion.getImageUrl()) == null) {
                    CommonUtil.log("maxcache", "RETRYING NEXT QUESTION PRELOAD");
                    loadImageIntoMemeCache(context, nextQuestion.getImageUrl(), false, null);
                }
            }
        }
    }

    /**
     * Loads the URL as a Bitmap with the disk cache turned off, so memCache is the only place the
     * image is kept. shouldSendCleverTap marks a first attempt: only first attempts report
     * failures and touch toRetryList, which is why retries may pass a null list.
     */
    private void loadImageIntoMemeCache(Context context, String url, boolean shouldSendCleverTap, ArrayList<String> toRetryList) {
        Glide.with(context)
                .asBitmap()
                .load(Uri.parse(url))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // e is annotated @Nullable but its message is read directly, so this
                        // branch depends on Glide supplying an exception.
                        if (shouldSendCleverTap) {
                            CommonUtil.log("maxcache", "IMAGE PRELOAD failed");
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("reason", "download_failed");
                            data.put("message", e.getMessage());
                            FirebaseUtil.cleverTapPushEventswithProperties(context, "quiz_image_not_found", data);
                            toRetryList.add(url);
                        } else {
                            CommonUtil.log("maxcache", "IMAGE PRELOAD RETRY failed");
                        }
                        // Returning false lets Glide go on to notify the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (shouldSendCleverTap) {
                            CommonUtil.log("maxcache", "IMAGE PRELOADED");
                        } else {
                            CommonUtil.log("maxcache", "IMAGE PRELOADED IN RETRY");
                        }
                        // A copy is cached so the stored bitmap is separate from the one Glide
                        // passed to this target, which Glide may reuse once the target is cleared.
                        memCache.put(url, resource.copy(resource.getConfig(), false));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // do nothing here
                    }
                });
    }

    public Bitmap getImagesFromCache(String url) {
        return memCache.get(url);
    }

    public ArrayList<PowerBall> getPowerUps() {
        return powerBalls;
    }

    /**
     * Setting the listener turns gameplay on. submitAnswer and the bot-attack and ready methods
     * dispatch events through it, so it must be set before they run.
     */
    public void startingGamePlay(GameListener listener) {
        gameListener = listener;
    }

    public boolean isGamePlayON() {
        return gameListener != null;
    }

    /**
     * Clearing the listener makes isGamePlayON false, so later submitAnswer calls are ignored.
     * Cached question bitmaps are released.
     */
    public void endingGamePlay() {
        gameListener = null;
        memCache.evictAll();
    }

    /**
     * Takes a 1-based question number: question 1 reads index 0.
     */
    public QuestionModel getQuestion(int questionNo) {
        return questionModels.get(questionNo - 1);
    }

    /**
     * Indexes questionModels directly, so, unlike getQuestion, this and getQuestionCategoryId take
     * a 0-based index.
     */
    public String getQuestionCategory(int questionNo) {
        return questionModels.get(questionNo).getCategory();
    }

    public int getQuestionCategoryId(int questionNo) {
        return questionModels.get(questionNo).getCategoryId();
    }

    public void clearAnswerMap() {
        answerMap.clear();
    }

    /**
     * Scores one answer and returns the points it added, or 0 for a repeat answer from the same
     * player or when gameplay is off. questionNo is updated even when the answer is ignored.
     * Scoring, the score history and my response log are updated in that order, because
     * addScoreToDb reads the answerMap entry put just before it.
     */
    public int submitAnswer(int qn, String whom, String answer, int delta) {

        questionNo = qn;
        AnswerModel answerModel = new AnswerModel(answer, delta);
        int addedPoints = 0;

        if (!answerMap.containsKey(whom) && isGamePlayON()) {
            answerMap.put(whom, answerModel);

            int answerDelta = answerModel.getDelta();
            String selectedOption = answerModel.getSelectedOption();
            boolean isCorrect = decideIfAnsweredCorrectly(questionNo, selectedOption);
            addedPoints = calculateScore(whom, isCorrect, answerDelta, questionNo);
            addScoreToDb(questionNo, whom, addedPoints);
            addAnswerToMyResponses(whom, delta, answer, isCorrect);

            // A round is complete when both players have answered in a single-bot match, or when
            // every entry in players has answered in an offline or ghost match. Room matches never
            // dispatch "co" from here.
            if ((isOpponentBot() && answerMap.size() == 2 && !isMultiBotMatch) || (isOfflineMatch && answerMap.size() == players.size()) || (isMultiBotMatch && answerMap.size() == players.size())) {

                ISFSObject dataToSend = new SFSObject();
                dataToSend.putInt("qn", questionNo);
                gameListener.dispatchGameEvent("co", dataToSend);

            }
        }
        return addedPoints;
    }

    /**
     * Only the local player's answers are logged, as {answer, option, time}. getMatchBucketData
     * returns data only when this log has quizCount entries.
     */
    private void addAnswerToMyResponses(String whom, int delta, String answer, boolean isCorrect) {
        if (whom.equals(myJid)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("answer", isCorrect);
                obj.put("option", answer);
                obj.put("time", delta);
                myResponses.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the player's score for question qn under the 0-based key qn - 1, carrying a running
     * total forward from the previous question.
     */
    private void addScoreToDb(int qn, String whom, int addedPoints) {
        int i = qn - 1;
        HashMap<String, ScoreModel> userScore;
        ScoreModel scoreModel;

        if (scores.containsKey(i)) {
            userScore = scores.get(i);
        } else {
            userScore = new HashMap<>();
        }

        // The first question starts the running total at its own points, with no previous entry to
        // read.
        if (i == 0) {
            scoreModel = new ScoreModel(addedPoints);
            scoreModel.setCurrentTotal(addedPoints);
            userScore.put(whom, scoreModel);
            scores.put(i, userScore);
        } else {
            // Needs a scores entry for this player under the previous key. If the player has none,
            // get returns null and getCurrentTotal throws, which is why addFakeScoreToDb falls
            // back to a zero model instead.
            ScoreModel oldModel = scores.get(i - 1).get(whom);
            scoreModel = new ScoreModel(addedPoints);
            int correntTotal = oldModel.getCurrentTotal();
            scoreModel.setLastTotal(correntTotal);
            // The running total is floored at 0. For example, a total of 3 plus an attackPoint of
            // -5 stores 0, with the last total still recorded as 3.
            scoreModel.setCurrentTotal(Math.max(0, correntTotal + addedPoints));
            userScore.put(whom, scoreModel);
            scores.put(i, userScore);
        }

        // When the round completes, a JSON row is written for every player at once. Each player
        // must then have both a ScoreModel in userScore and an entry in answerMap. In a room
        // match, each answer writes only its own row, looked up through the joined room.
        if ((isOpponentBot() && answerMap.size() == 2 && !isMultiBotMatch) || (isOfflineMatch && answerMap.size() == players.size()) || (isMultiBotMatch && answerMap.size() == players.size())) {
            for (User user : getPlayers()) {
                String userId = user.getName();
                createJsonScoreData(user, userId, qn, userScore.get(userId), i);
            }
        } else {
            // Bot and offline answers that do not complete the round write no JSON yet. They are
            // picked up by the all-players loop when the last answer arrives.
            if (!isOpponentBot() && !isOfflineMatch) {
                User user = GameClient.getInstance().getLastJoinedRoom().getUserByName(whom);
                createJsonScoreData(user, user.getName(), qn, userScore.get(whom), i);
            }
        }
    }

    /**
     * Records a placeholder answer for a player who did not answer, the same way as submitAnswer
     * but without the gameplay check or the round-complete event. It writes its JSON row at once.
     */
    public void submitFakeAnswer(int qn, String whom, String answer, int delta, User user) {
        questionNo = qn;
        AnswerModel answerModel = new AnswerModel(answer, delta);
        if (!answerMap.containsKey(whom)) {
            answerMap.put(whom, answerModel);
            int answerDelta = answerModel.getDelta();
            int addedPoints;
            boolean isCorrect = decideIfAnsweredCorrectly(qn, answerModel.getSelectedOption());
            addedPoints = calculateScore(whom, isCorrect, answerDelta, qn);
            addFakeScoreToDb(qn, whom, addedPoints, user);
            addAnswerToMyResponses(whom, delta, answer, isCorrect);
        }
    }

    /**
     * Unlike addScoreToDb, this writes one JSON row right away and tolerates a player with no
     * previous entry.
     */
    private void addFakeScoreToDb(int qn, String whom, int addedPoints, User user) {
        int i = qn - 1;
        HashMap<String, ScoreModel> userScore;
        ScoreModel scoreModel;
        if (scores.containsKey(i)) {
            userScore = scores.get(i);
        } else {
            userScore = new HashMap<>();
        }

        if (i == 0) {
            scoreModel = new ScoreModel(addedPoints);
            scoreModel.setCurrentTotal(addedPoints);
            userScore.put(whom, scoreModel);
            // Every player except the local one who receives a placeholder score is marked as
            // left.
            if (!user.getName().equals(myJid)) {
                scoreModel.setLeft();
            }
            scores.put(i, userScore);
        } else {
            HashMap<String, ScoreModel> map = scores.get(i - 1);
            ScoreModel oldModel;
            // A player with no entry for the previous question starts from a total of 0.
            if (map.containsKey(whom)) {
                oldModel = map.get(whom);
            } else {
                oldModel = new ScoreModel(0);
            }
            scoreModel = new ScoreModel(addedPoints);
            int correntTotal = oldModel.getCurrentTotal();
            scoreModel.setLastTotal(correntTotal);
            scoreModel.setCurrentTotal(Math.max(correntTotal + addedPoints, 0));
            if (!user.getName().equals(myJid)) {
                scoreModel.setLeft();
            }
            userScore.put(whom, scoreModel);
            scores.put(i, userScore);
        }
        //populate json
        createJsonScoreData(user, user.getName(), qn, userScore.get(whom), i);
    }

    public boolean isMultiBotMatch() {
        return isMultiBotMatch;
    }

    /**
     * Returns the per-player scores for the last answered question, or null if nothing has been
     * scored under that key.
     */
    public HashMap<String, ScoreModel> getFinalScore() {
        return scores.get(questionNo - 1);
    }

    /**
     * Appends one JSON row for a player to the array kept under key i. Calling it twice for the
     * same player and question would add two rows. It needs an answerMap entry for whom and the un
     * and ui user variables, and adds wa and aj when someone attacked this player on question qn.
     */
    private void createJsonScoreData(User user, String whom, int qn, ScoreModel getFinalScore, int i) {
        try {
            boolean isMyAnswerCorrect = decideIfAnsweredCorrectly(qn, answerMap.get(whom).getSelectedOption());
            JSONObject scoreData = getFinalScore.getJsonObject(user.getName(), user.getVariable("un").getStringValue(), user.getVariable("ui").getStringValue(), isMyAnswerCorrect);
            // attackersList is keyed by the question number passed to setAttackers, and here it is
            // looked up with the 1-based qn rather than the 0-based i.
            if (attackersList.containsKey(qn)) {
                HashMap<String, String> attackers = attackersList.get(qn);
                if (attackers.containsKey(whom)) {
                    scoreData.put("wa", true);
                    scoreData.put("aj", attackers.get(whom));
                }
            }

            // Arrays are keyed by the 0-based question index as a string, e.g. question 3 goes to
            // "2".
            JSONArray s;
            if (scoreJson.has(String.valueOf(i))) {
                s = scoreJson.getJSONArray(String.valueOf(i));
            } else {
                s = new JSONArray();
            }

            s.put(scoreData);
            scoreJson.put(String.valueOf(i), s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in placeholders before returning, so each player has a row for the current question.
     * Answers are "none" with delta 1000, which normally scores 0 unless the player was attacked.
     * Once everyone has an answerMap entry, further calls add nothing.
     */
    public JSONObject getScoreJson() {
        if (questionNo == 0) {
            questionNo = 1;
        }
        // If no score has been recorded at all, every player gets a placeholder for question 1,
        // which also gives getRank and getWiners a row to read.
        if (scoreJson.length() == 0) {
            questionNo = 1;
            for (User user : players) {
                submitFakeAnswer(1, user.getName(), "none", 1000, user);
            }
        } else {
            // Players who left are filled first, inside their own try. A failure for one of them
            // stops the rest of this loop but still lets the remaining players be filled below.
            if (leftPlayers.size() > 0) {
                try {
                    for (User lefT : leftPlayers) {
                        submitFakeAnswer(questionNo, lefT.getName(), "none", 1000, lefT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (User user : players) {
                // Players who left are skipped here because the loop above already handled them.
                if (!answerMap.containsKey(user.getName()) && !leftPlayers.contains(user)) {
                    submitFakeAnswer(questionNo, user.getName(), "none", 1000, user);
                }
            }
        }
        return scoreJson;
    }

    /**
     * Takes a 1-based question number, and the comparison ignores case. A "none" placeholder never
     * matches an option name.
     */
    public boolean decideIfAnsweredCorrectly(int questionNo, String answer) {
        return questionModels.get(questionNo - 1).getCorrectOption().equalsIgnoreCase(answer);
    }

    public boolean isMyAnswerCorrect(String whom, int questionNo) {
        boolean correct = false;
        AnswerModel model = answerMap.get(whom);
        if (model != null) {
            correct = decideIfAnsweredCorrectly(questionNo, answerMap.get(whom).getSelectedOption());
        }
        return correct;
    }

    public String getCorrectOption(int questionNo) {
        return questionModels.get(questionNo - 1).getCorrectOption();
    }

    /**
     * Picks the points by time band, then applies the attack rules. For example, with timeRules
     * [3000, 6000, 10000] and pointRules [6, 4, 2], a delta of 4500 earns 4. Attacked and correct
     * gives 8, attacked and wrong gives attackPoint, and otherwise a wrong answer gives 0.
     */
    private int calculateScore(String whom, boolean isCorrect, int delta, int qn) {
        int score = 0;
        int points = 1;
        // A delta of 0 or less, or one above the third band, keeps the default of 1 point. Both
        // rule lists need at least three entries, or get throws.
        if (delta > 0 && delta <= timeRules.get(0)) {
            points = pointRules.get(0);
        } else if (delta > timeRules.get(0) && delta <= timeRules.get(1)) {
            points = pointRules.get(1);
        } else if (delta > timeRules.get(1) && delta <= timeRules.get(2)) {
            points = pointRules.get(2);
        }

        // The batting list gets the band points before any attack doubling, so getServerData's
        // runs and its six and four counts ignore attacks.
        if (isCorrect && whom.equals(myJid)) {
            myBattingScore.add(points);
        }

        boolean attacked = false;
        if (attackersList.containsKey(qn)) {
            HashMap<String, String> whoIsAttacking = attackersList.get(qn);
            attacked = whoIsAttacking.containsKey(whom);
        }
        // Attack lookups use the same question number that setAttackers stored the attack under.
        if (attacked && isCorrect) {
            score = points * 2;
        } else if (attacked && !isCorrect) {
            score = attackPoint;
        } else if (isCorrect) {
            score = points;
        }

        if (whom.equals(myJid)) {
            myPointsList.add(score);
        }

        return score;
    }

    /**
     * Builds the end-of-match payload. getScoreJson runs first so placeholders exist for everyone
     * before getFinalScore is read. Runs, sixes and fours come from myBattingScore, and
     * match_points is the sum of myPointsList, floored at 0.
     */
    public String getServerData(Context applicationContext, boolean isFree) {

        getScoreJson();

        int matchPoints = 0;
        int sc = 0;
        int six = 0;
        int four = 0;
        for (Integer score : myBattingScore) {
            sc += score;
            if (score == 6) {
                six++;
            } else if (score == 4) {
                four++;
            }
        }

        // A perfect match means every question earned 6 batting points. For example, with
        // quizCount 4 and batting [6, 4, 6, 6], runs are 22, short of 24, so the flag is false.
        int maxPossible = getQuizCount() * 6;
        boolean p = sc == maxPossible;

        JSONArray ptsPerQ = new JSONArray();
        int i = 0;
        for (Integer s : myPointsList) {
            ptsPerQ.put(s);
            i += s;
        }

        matchPoints = i;

        // Against a single bot, a winner list holding both me and the bot is reported as a tie
        // ("t"). In other matches any place in the winner list counts as "w".
        String mResult;
        if (winnerList.contains(myJid)) {
            if (isOpponentBot && winnerList.contains(botJid)) {
                //its a draw
                mResult = "t";
            } else {
                mResult = "w";
            }
        } else {
            mResult = "l";
        }

        String matchStatus;
        if (isFree) {
            matchStatus = "a";
        } else {
            matchStatus = "f";
        }

        JSONObject finalJsonObject = new JSONObject();
        try {
            TournamentMetadata tournamentDetail = TournamentHandler.getTournamentDetail(applicationContext, TournamentHandler.getSelectedType(applicationContext));

            JSONObject matchDetails = new JSONObject();

            matchDetails.put("runs_scored", sc);
            matchDetails.put("pts_per_q", ptsPerQ);
            matchDetails.put("true_match_points", sc);
            matchDetails.put("sixes", six);
            matchDetails.put("fours", four);
            matchDetails.put("out", false);
            matchDetails.put("match_status", matchStatus);
            matchDetails.put("match_result", mResult);
            matchDetails.put("perfect_match_score", p);
            matchDetails.put("match_points", Math.max(0, matchPoints));

            if(isMultiBotMatch){
                matchDetails.put("multi_bot_match_key", multiBotMatchKey);
            }

            finalJsonObject.put("username", TinyDB.getInstance(applicationContext).getString("userjid"));
            finalJsonObject.put("password", TinyDB.getInstance(applicationContext).getString("password"));
            finalJsonObject.put("apk_version", CommonUtil.getBuildConfig());
            finalJsonObject.put("udid", CommonUtil.getDeviceId(applicationContext));

            String referred = TinyDB.getInstance(applicationContext).getString("referred_by");
            if (!TextUtils.isEmpty(referred)) {
                finalJsonObject.put("referred", true);
                finalJsonObject.put("referred_by", referred);
                CommonUtil.log("referrer", "i am referred so sending post match " + referred);
            }

            String quizType = TournamentHandler.getSelectedQuizType(applicationContext).equals("quiz_type_cricket") ?
                    "cricket" : "gk";

            // Cash matches record a share of the prize, split equally among the winners, before
            // the history values below are read back.
            if (!tournamentDetail.isFreeMatch()) {
                //record the cash winnings of this match
                WinPercentHandler.setCashMatchWinnings(applicationContext, (int) Math.floor(tournamentDetail.getCashForPlayers(players.size()) / winnerList.size()));
                matchDetails.put("stakes_played", WinPercentHandler.getStakesPlayed(applicationContext));
                matchDetails.put("match_winnings", WinPercentHandler.getMatchWinnings(applicationContext));
                matchDetails.put("match_type_history", WinPercentHandler.getMatchTypeHistory(applicationContext));
            }

            finalJsonObject.put("match_details", matchDetails);
            finalJsonObject.put("match_id", requestID);
            finalJsonObject.put("unique_key", uniqueMatchKey);
            finalJsonObject.put("rank", myRank);
            finalJsonObject.put("quiz_type", quizType);

            finalJsonObject.put("game_type", tournamentDetail.getType());

            // Bot matches report the real player list size in a ghost match and 2 against a single
            // bot. Room matches use playerCount.
            int actual = playerCount;

            if(isOpponentBot && isMultiBotMatch){
                actual = players.size();
            } else if(isOpponentBot && !isMultiBotMatch){
                actual = 2;
            }

            finalJsonObject.put("player_count", isOpponentBot ? actual : playerCount);
            JSONArray winnerList = new JSONArray();
            for(String s: this.winnerList){
                winnerList.put(s);
            }
            finalJsonObject.put("winner_list", winnerList);

            // Room matches and ghost matches both send each player's final total, left flag and
            // uer variable. Single-bot matches send the bot's identity and target values instead.
            if (!isOpponentBot) {
                JSONObject playerResults = new JSONObject();
                HashMap<String, ScoreModel> finalScore = getFinalScore();
                for (User user : players) {
                    JSONObject jsonObject = new JSONObject();
                    String playerName = user.getName();
                    ScoreModel model = finalScore.get(playerName);
                    int score1 = model == null ? 0 : model.getCurrentTotal();
                    jsonObject.put("score", score1);
                    jsonObject.put("left", leftPlayers.contains(user));
                    jsonObject.put("elo", user.getVariable("uer").getIntValue());
                    playerResults.put(playerName, jsonObject);
                }
                finalJsonObject.put("players_result", playerResults);
            } else {
                if(!isMultiBotMatch) {
                    //bot mode
                    finalJsonObject.put("bot_play", true);
                    finalJsonObject.put("bot_type", botType);
                    finalJsonObject.put("bot_user", botJid);
                    finalJsonObject.put("bot_sub_level_id", botSubLevelId);
                    finalJsonObject.put("intended_score", intendedScore);
                    finalJsonObject.put("target_mu", targetMu);
                } else {
                    JSONObject playerResults = new JSONObject();
                    HashMap<String, ScoreModel> finalScore = getFinalScore();
                    for (User user : players) {
                        JSONObject jsonObject = new JSONObject();
                        String playerName = user.getName();
                        ScoreModel model = finalScore.get(playerName);
                        int score1 = model == null ? 0 : model.getCurrentTotal();
                        jsonObject.put("score", score1);
                        jsonObject.put("left", leftPlayers.contains(user));
                        jsonObject.put("elo", user.getVariable("uer").getIntValue());
                        playerResults.put(playerName, jsonObject);
                    }
                    finalJsonObject.put("players_result", playerResults);
                }
            }

            finalJsonObject.put("friend_match", TournamentHandler.getSelectedCategory(applicationContext).equals("friends"));
            finalJsonObject.put("multi_bot_match", isMultiBotMatch);
            finalJsonObject.put("unl_match", FreedomPassGamePlayHandler.getUnlimitedCardStatus(applicationContext));
            finalJsonObject.put("server_data", serverData);
            finalJsonObject.put("cmc_range", cmcRange);
            finalJsonObject.put("dummy_data", false);

            finalJsonObject.put("player_name", TinyDB.getInstance(applicationContext).getString("name"));
            finalJsonObject.put("player_photo_link", TinyDB.getInstance(applicationContext).getString("image_url"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalJsonObject.toString();
    }

    /**
     * Builds the upload of my recorded answers with the questions and rules, presumably for later
     * ghost play. The elo is read from the stored rating JSON, under a key for the free or cash
     * rating and the quiz type, with 1200 when nothing is stored. A parse failure is caught and
     * leaves a partial object.
     */
    public String getMatchBucketData(Context applicationContext, boolean isFree) {
        JSONObject finalJsonObject = new JSONObject();
        try {
            finalJsonObject.put("username", TinyDB.getInstance(applicationContext).getString("userjid"));
            finalJsonObject.put("password", TinyDB.getInstance(applicationContext).getString("password"));
            finalJsonObject.put("apk_version", CommonUtil.getBuildConfig());
            finalJsonObject.put("udid", CommonUtil.getDeviceId(applicationContext));
            finalJsonObject.put("platform", "android");

            finalJsonObject.put("questions", gameQuestions);
            finalJsonObject.put("quiz_count", quizCount);

            int score = 0;
            for (Integer s : myBattingScore) {
                score += s;
            }

            String elo = TinyDB.getInstance(applicationContext).getString("elo_rating");
            int tiltedElo = 1200;
            if (!TextUtils.isEmpty(elo)) {
                JSONObject eloObject = new JSONObject(elo);
                String quizType = TournamentHandler.getSelectedQuizType(applicationContext).equals("quiz_type_cricket") ?
                        "cricket" : "gk";

                if (isFree) {
                    tiltedElo = eloObject.getInt("free_elo_rating_" + quizType);
                } else {
                    tiltedElo = eloObject.getInt("cash_elo_rating_" + quizType);
                }
            }

            JSONObject playerResponse = new JSONObject();

            JSONObject info = new JSONObject();
            info.put("username", myJid);
            info.put("photo", TinyDB.getInstance(applicationContext).getString("image_url"));
            info.put("name", TinyDB.getInstance(applicationContext).getString("name"));
            info.put("elo", tiltedElo);
            playerResponse.put("info", info);
            playerResponse.put("response", myResponses);
            finalJsonObject.put("user_response", playerResponse);

            finalJsonObject.put("game_rules", gameRules);
            if(isMultiBotMatch){
                finalJsonObject.put("match_id", multiBotMatchKey);
            } else {
                finalJsonObject.put("match_id", uniqueMatchKey);
            }
            finalJsonObject.put("score", score);
            finalJsonObject.put("elo", tiltedElo);
            finalJsonObject.put("rank", getMyRank());

        } catch (Exception e) {
            e.printStackTrace();
        }


        String output = finalJsonObject.toString();
        if (myResponses.length() == quizCount) {
            return output;
        } else {
            return null;
        }
    }

    /**
     * Same shape as getMatchBucketData minus rank and info elo. It is returned whatever the number
     * of logged responses, and the match_id is composed from myJid, uniqueMatchKey and an offline
     * suffix.
     */
    public String getCreateOfflineChallengeData(Context applicationContext, boolean isFree) {
        JSONObject finalJsonObject = new JSONObject();
        try {
            finalJsonObject.put("username", TinyDB.getInstance(applicationContext).getString("userjid"));
            finalJsonObject.put("password", TinyDB.getInstance(applicationContext).getString("password"));
            finalJsonObject.put("apk_version", CommonUtil.getBuildConfig());
            finalJsonObject.put("udid", CommonUtil.getDeviceId(applicationContext));
            finalJsonObject.put("platform", "android");

            finalJsonObject.put("questions", gameQuestions);
            finalJsonObject.put("quiz_count", quizCount);

            int score = 0;
            for (Integer s : myBattingScore) {
                score += s;
            }

            JSONObject playerResponse = new JSONObject();

            JSONObject info = new JSONObject();
            info.put("username", myJid);
            info.put("photo", TinyDB.getInstance(applicationContext).getString("image_url"));
            info.put("name", TinyDB.getInstance(applicationContext).getString("name"));
            playerResponse.put("info", info);
            playerResponse.put("response", myResponses);
            finalJsonObject.put("user_response", playerResponse);

            finalJsonObject.put("game_rules", gameRules);
            finalJsonObject.put("match_id", myJid + "_" + uniqueMatchKey + "_offline");
            finalJsonObject.put("score", score);


            String elo = TinyDB.getInstance(applicationContext).getString("elo_rating");
            int tiltedElo = 1200;
            if (!TextUtils.isEmpty(elo)) {
                JSONObject eloObject = new JSONObject(elo);
                String quizType = TournamentHandler.getSelectedQuizType(applicationContext).equals("quiz_type_cricket") ?
                        "cricket" : "gk";

                if (isFree) {
                    tiltedElo = eloObject.getInt("free_elo_rating_" + quizType);
                } else {
                    tiltedElo = eloObject.getInt("cash_elo_rating_" + quizType);
                }
            }

            finalJsonObject.put("elo", tiltedElo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalJsonObject.toString();
    }

    /**
     * Result payload for an offline challenge. Like getServerData, it runs getScoreJson first and
     * sums the batting and points lists. It is always reported as a two-player match with status
     * "f".
     */
    public String getOfflineServerData(Context applicationContext, boolean isFree) {

        getScoreJson();

        int matchPoints = 0;
        int sc = 0;
        int six = 0;
        int four = 0;
        for (Integer score : myBattingScore) {
            sc += score;
            if (score == 6) {
                six++;
            } else if (score == 4) {
                four++;
            }
        }

        int maxPossible = getQuizCount() * 6;
        boolean p = sc == maxPossible;

        JSONArray ptsPerQ = new JSONArray();
        int i = 0;
        for (Integer s : myPointsList) {
            ptsPerQ.put(s);
            i += s;
        }

        matchPoints = i;

        String mResult;
        // Here any winner list with more than one name counts as a tie for me, not only a tie with
        // a bot.
        if (winnerList.contains(myJid)) {
            if (winnerList.size() > 1) {
                //its a draw
                mResult = "t";
            } else {
                mResult = "w";
            }
        } else {
            mResult = "l";
        }

        JSONObject finalJsonObject = new JSONObject();
        try {
            JSONObject matchDetails = new JSONObject();

            matchDetails.put("runs_scored", sc);
            matchDetails.put("pts_per_q", ptsPerQ);
            matchDetails.put("true_match_points", sc);
            matchDetails.put("sixes", six);
            matchDetails.put("fours", four);
            matchDetails.put("out", false);
            matchDetails.put("match_status", "f");
            matchDetails.put("match_result", mResult);
            matchDetails.put("perfect_match_score", p);
            matchDetails.put("match_points", Math.max(0, matchPoints));

            finalJsonObject.put("username", TinyDB.getInstance(applicationContext).getString("userjid"));
            finalJsonObject.put("password", TinyDB.getInstance(applicationContext).getString("password"));
            finalJsonObject.put("apk_version", CommonUtil.getBuildConfig());
            finalJsonObject.put("udid", CommonUtil.getDeviceId(applicationContext));


            String quizType = TournamentHandler.getSelectedQuizType(applicationContext).equals("quiz_type_cricket") ?
                    "cricket" : "gk";


            finalJsonObject.put("match_details", matchDetails);
            finalJsonObject.put("match_id", requestID);
            finalJsonObject.put("unique_key", uniqueMatchKey);
            TournamentHandler.getTournamentDetail(applicationContext, TournamentHandler.getSelectedType(applicationContext));
            finalJsonObject.put("rank", myRank);
            finalJsonObject.put("quiz_type", quizType);

            finalJsonObject.put("game_type", "offline");
            finalJsonObject.put("player_count", 2);
            JSONArray winnerList = new JSONArray();
            // Only my name and the creator's are kept from winnerList.
            for(String s: this.winnerList){
                if(s.equals(myJid) || s.equals(creator.getString("jid"))) {
                    winnerList.put(s);
                }
            }
            finalJsonObject.put("winner_list", winnerList);

            JSONObject playerResults = new JSONObject();
            HashMap<String, ScoreModel> finalScore = getFinalScore();

            JSONObject jsonObject2 = new JSONObject();
            String playerName2 = myJid;
            ScoreModel model2 = finalScore.get(playerName2);
            int score2 = model2 == null ? 0 : model2.getCurrentTotal();
            jsonObject2.put("score", score2);
            jsonObject2.put("left", false);

            String elo = TinyDB.getInstance(applicationContext).getString("elo_rating");
            int tiltedElo = 1200;
            if (!TextUtils.isEmpty(elo)) {
                JSONObject eloObject = new JSONObject(elo);

                if (isFree) {
                    tiltedElo = eloObject.getInt("free_elo_rating_" + quizType);
                } else {
                    tiltedElo = eloObject.getInt("cash_elo_rating_" + quizType);
                }
            }

            jsonObject2.put("elo", tiltedElo);
            playerResults.put(playerName2, jsonObject2);

            // now add creator score
            JSONObject jsonObject = new JSONObject();
            // The creator's reported score is the one stored at setup, not a total computed in
            // this game.
            String playerName = creator.getString("jid");
            ScoreModel model = finalScore.get(playerName);
            jsonObject.put("score", creator.getInt("score"));
            jsonObject.put("left", false);

            jsonObject.put("elo", creator.getInt("elo"));
            playerResults.put(playerName, jsonObject);

            finalJsonObject.put("players_result", playerResults);

            finalJsonObject.put("ghost_match", true);
            finalJsonObject.put("friend_match", true);
            finalJsonObject.put("player_name", TinyDB.getInstance(applicationContext).getString("name"));

            JSONObject playerResponse = new JSONObject();

            JSONObject info = new JSONObject();
            info.put("username", myJid);
            info.put("photo", TinyDB.getInstance(applicationContext).getString("image_url"));
            info.put("name", TinyDB.getInstance(applicationContext).getString("name"));
            playerResponse.put("info", info);
            playerResponse.put("response", myResponses);
            finalJsonObject.put("user_response", playerResponse);

            finalJsonObject.put("dummy_data", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalJsonObject.toString();
    }

    /**
     * Takes a 1-based question number into the bot answers as ordered by the setup or shuffle
     * step.
     */
    public AnswerModel getBotAnswerModel(int questionNo) {
        return botAnswerModel.get(questionNo - 1);
    }

    /**
     * whom must be one of the recorded usernames, or get returns null and the cast throws. The raw
     * list holds AnswerModel objects from parseOfflineAnswers.
     */
    public AnswerModel getOfflineAnswerModel(int questionNo, String whom) {
        ArrayList arrayList = offlineAnswerModel.get(whom);
        return (AnswerModel) arrayList.get(questionNo - 1);
    }

    public float getTargetMu() {
        return targetMu;
    }

    public int getQuizCount() {
        return quizCount;
    }

    /**
     * Stores target-to-attacker under questionIndex. A second attacker on the same target for the
     * same question replaces the first.
     */
    public void setAttackers(int questionIndex, String jid, String opponentPlayer) {
        HashMap<String, String> userHashMap;
        if (attackersList.containsKey(questionIndex)) {
            userHashMap = attackersList.get(questionIndex);
        } else {
            userHashMap = new HashMap<>();
        }
        userHashMap.put(opponentPlayer, jid);
        attackersList.put(questionIndex, userHashMap);
    }

    /**
     * Formats progress, e.g. questionNo 3 with quizCount 10 gives "3/10".
     */
    public String getRemainingQuestion() {
        return questionNo + "/" + quizCount;
    }

    /**
     * Ranks players by the last question's running totals, ct in each JSON row. getScoreJson is
     * called first so every player has a row. It throws if myJid has no row, because the rank
     * lookup then unboxes null.
     */
    public void updateWinnerListAndRank() throws JSONException {
        ArrayList<JSONObject> objectList = new ArrayList<>();
        int i = questionNo - 1;
        JSONArray sArray = getScoreJson().getJSONArray(String.valueOf(i));
        for (int j = 0; j < sArray.length(); j++) {
            objectList.add(sArray.getJSONObject(j));
        }
        objectList = sortItems(objectList);
        winnerList = getWiners(objectList);
        // The winner list and rank assigned just above are written again by setWinnerList with the
        // same values.
        myRank = getRank(objectList).get(getMyJid());
        setWinnerList(winnerList, myRank);
    }

    /**
     * Dense ranking over a list sorted by ct descending: equal scores share a rank, and each lower
     * score adds one. For example, [50, 50, 30, 10] gives ranks 1, 1, 2, 3.
     */
    private HashMap<String, Integer> getRank(ArrayList<JSONObject> objectList) throws JSONException {
        HashMap<String, Integer> ranks = new HashMap<>();
        int rank = -1;
        int lastMarks = -1;
        for (int j = 0; j < objectList.size(); j++) {
            JSONObject object = objectList.get(j);
            int score = object.getInt("ct");

            if (rank < 0) {
                //first occurance of mark
                rank = 1;
                lastMarks = score;
                ranks.put(object.getString("ud"), rank);
            } else if (score == lastMarks) {
                ranks.put(object.getString("ud"), rank);
            } else {
                //score is less so passing up
                if (score < lastMarks) {
                    rank++;
                    lastMarks = score;
                    ranks.put(object.getString("ud"), rank);
                }
            }
        }

        return ranks;
    }

    /**
     * Collects every player tied at the top score, skipping players who left. If the top scorer
     * left, the next player who did not leave sets the winning score. For example, [A 50 left, B
     * 30, C 30] makes B and C the winners.
     */
    private ArrayList<String> getWiners(ArrayList<JSONObject> objectList) throws JSONException {
        ArrayList<String> finalList = new ArrayList<>();
        int lastMarks = -1;

        for (int j = 0; j < objectList.size(); j++) {
            JSONObject object = objectList.get(j);
            int score = object.getInt("ct");

            String user = object.getString("ud");

            if (lastMarks < 0) {
                //first occurance of mark
                if (!leftPlayersName.contains(user)) {
                    lastMarks = score;
                    finalList.add(user);
                }
            } else if (score == lastMarks) {
                if (!leftPlayersName.contains(user)) {
                    finalList.add(user);
                }
            } else {
                //score is less so passing up - so we are done the list
                break;
            }

        }

        return finalList;
    }

    /**
     * Bubble sort in place by ct, highest first. The same list is returned. Equal scores keep
     * their order because only strictly smaller neighbours are swapped.
     */
    public ArrayList<JSONObject> sortItems(ArrayList<JSONObject> items) throws JSONException {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < (n - i); j++) {
                JSONObject game1 = items.get(j);
                JSONObject game2 = items.get(j - 1);
                int ct1 = game1.getInt("ct");
                int ct2 = game2.getInt("ct");

                if (ct2 < ct1) {
                    items.set(j - 1, game1);
                    items.set(j, game2);
                }
            }
        }
        return items;
    }

    public int getAttackQuestion() {
        return attackQuestion;
    }

    public int getMyRank() {
        return myRank;
    }

    public String getMyJid() {
        return myJid;
    }

    public String getBotJid() {
        return botJid;
    }

    public String getBotName() {
        return botName;
    }

    public String getBotImage() {
        return botImage;
    }

    public boolean isOpponentBot() {
        return isOpponentBot;
    }

    public ArrayList<Integer> getTimeRules() {
        return timeRules;
    }

    public ArrayList<Integer> getPointRules() {
        return pointRules;
    }

    public void setPlayers(List<User> player) {
        players.clear();
        players.addAll(player);
    }

    public List<User> getPlayers() {
        return players;
    }

    public void setConsumedUsers(List<User> users) {
        consumedUsers.clear();
        consumedUsers.addAll(users);
    }

    public List<User> getConsumedUsers() {
        return consumedUsers;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    /**
     * Once true, checkIfAttackEnabled turns false for the rest of the match, until initGameSearch
     * resets it.
     */
    public void setAttackSuccess(boolean ifI) {
        this.ifIattacked = ifI;
    }

    /**
     * The user and the name are both recorded. getScoreJson matches on the User object, while
     * getWiners filters on the name.
     */
    public void addLeftUser(User user) {
        leftPlayers.add(user);
        leftPlayersName.add(user.getName());
    }

    public ArrayList<User> getLeftPlayers() {
        return leftPlayers;
    }

    public ArrayList<String> getLeftPlayersName() {
        return leftPlayersName;
    }

    /**
     * Replaces the winner list reference, so a list passed in here is the one later read and
     * changed by setSelfWinner.
     */
    public void setWinnerList(ArrayList<String> winnerList, int myRank) {
        this.winnerList = winnerList;
        this.myRank = myRank;
    }

    /**
     * Fills placeholder answers first, then makes me a winner with rank 1 without recomputing from
     * scores. Any names already in winnerList stay in it.
     */
    public void setSelfWinner() {
        getScoreJson();
        winnerList.add(myJid);
        myRank = 1;
    }

    public boolean checkAndInitiateBotAttack() {
        if (questionNo + 1 >= botAttackQuestion && !isBotAttacked) {
            isBotAttacked = true;
            ISFSObject dataToSend = new SFSObject();
            dataToSend.putUtfString("at", botJid);
            dataToSend.putUtfString("ae", myJid);
            dataToSend.putInt("qn", questionNo + 1);
            gameListener.dispatchGameEvent("bot_attack", dataToSend);

            return true;
        } else {
            return false;
        }
    }

    public void attackBot() {
        ISFSObject dataToSend2 = new SFSObject();
        dataToSend2.putBool("as", true);
        dataToSend2.putUtfString("ae", botJid);
        dataToSend2.putUtfString("at", myJid);
        dataToSend2.putInt("qn", questionNo + 1);
        gameListener.dispatchGameEvent("bas", dataToSend2);
    }

    /**
     * Sends an empty ready event through the listener, so startingGamePlay must have been called
     * first.
     */
    public void setPlayerReady() {
        gameListener.dispatchGameEvent("plready", new SFSObject());
    }

    public boolean isSelfGhost() {
        return isSelfGhost;
    }

    public HashMap<String, AnswerModel> getAnswerMap() {
        return answerMap;
    }

    public ArrayList<QuestionModel> getQuestions() { return questionModels; }
}
