package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserProfileHandler;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.CommonUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game profile of one user. Only the signed-in user's profile is kept in TinyDB; profiles of other
 * users live only in memory.
 */
public class UserGameProfile {
    private String id = null, name = null;
    private byte[] image = null;
    private String imageLink = null;
    private int level = 0, subLevel = 0;
    private String levelLabel = null, subLevelLabel = null;
    private int totalFans = 0;
    /**
     * -1 means the count has not been set. parseJSON never fills it, so a parsed profile keeps -1
     * until updateFans or setProfile copies a value in.
     */
    private int requiredFansToNextLevel = -1;
    private String bio=null;
    private ArrayList<Integer> achievements=new ArrayList<>();


    private static final String KEY_LEVEL = "game_level",
            KEY_SUB_LEVEL = "game_sub_level",
            KEY_LEVEL_LABEL = "game_level_label",
            KEY_SUB_LEVEL_LABEL = "game_sub_level_label",
            KEY_TOTAL_FANS = "game_total_fans",
            KEY_REQUIRED_FANS = "game_required_fans",
            KEY_BIO = "game_bio";


    /**
     * The id comes from the stored "userjid", and the name and image from the login user detail
     * that login and profile edits save.
     * The game fields fall back to level 1, sub-level 1, 0 fans and -1 required fans. imageLink
     * and achievements are not stored, so they stay null and empty here.
     */
    static UserGameProfile loadProfileFromDB(Context context) {
        UserGameProfile profile = new UserGameProfile();
        TinyDB tinyDb = TinyDB.getInstance(context);
        String _id = tinyDb.getString("userjid");
        Contacts user = UserProfileHandler.getLoginUserDetail(context);
        String name = user.getName();
        profile.image = user.getImage();

        profile.id = _id;
        profile.name = name;
        profile.level = tinyDb.getInt(KEY_LEVEL,1);
        profile.subLevel = tinyDb.getInt(KEY_SUB_LEVEL,1);
        profile.levelLabel = tinyDb.getString(KEY_LEVEL_LABEL);
        profile.subLevelLabel=tinyDb.getString(KEY_SUB_LEVEL_LABEL);
        profile.totalFans=tinyDb.getInt(KEY_TOTAL_FANS,0);
        profile.requiredFansToNextLevel=tinyDb.getInt(KEY_REQUIRED_FANS,-1);
        profile.bio=tinyDb.getString(KEY_BIO);

        return profile;
    }

    public static void loadProfileFromNetwork(String stream, String username, GamePlayHandler.GameContentListener listener, Context context) {
        GamePlayHandler.getInstance().loadGameProfile(stream,username,listener,context);
    }

    public static void loadBriefProfileFromNetwork(String stream, String username, GamePlayHandler.GameContentListener listener, Context context) {
        GamePlayHandler.getInstance().loadBriefProfile(stream,username,listener,context);
    }

    /**
     * A null model is ignored. The save happens only when the model's id matches the stored
     * "userjid", ignoring case, so other users' profiles never overwrite the local one. Name,
     * image, imageLink and achievements are not persisted.
     */
    public static void saveUserProfile(UserGameProfile model, Context context) {
        if(model!=null) {
            TinyDB tinyDb = TinyDB.getInstance(context);
            if(tinyDb.getString("userjid").equalsIgnoreCase(model.getId())) {
                tinyDb.putInt(KEY_LEVEL, model.getLevel());
                tinyDb.putInt(KEY_SUB_LEVEL, model.getSubLevel());
                tinyDb.putString(KEY_LEVEL_LABEL, model.getLevelLabel());
                tinyDb.putString(KEY_SUB_LEVEL_LABEL, model.getSubLevelLabel());
                tinyDb.putInt(KEY_TOTAL_FANS, model.getTotalFans());
                tinyDb.putInt(KEY_REQUIRED_FANS, model.getRequiredFansToNextLevel());
                tinyDb.putString(KEY_BIO, model.getBio());
                CommonUtil.log("max", "save total fans "+model.getTotalFans());
            }
        }

    }

    /**
     * Returns null when data is not valid JSON. Errors are printed, never thrown.
     */
    public static UserGameProfile parseJSON(String data) {
        UserGameProfile gameProfile = null;
       try {
           JSONObject json = new JSONObject(data);
           gameProfile = parseJSON(json);
       }catch (Exception e) {
           e.printStackTrace();
       }
       return gameProfile;
   }

   /**
    * Never returns null. If status is not 200, every field keeps its default. If "username",
    * "user_photo" or "achievements" is missing, the exception is caught and the fields already set
    * are kept, so the result can be partly filled.
    */
   public static UserGameProfile parseJSON(JSONObject json) {
       UserGameProfile gameProfile = new UserGameProfile();
       try {
           int status = json.getInt("status");
           if (status == 200) {
               JSONObject userProfile = json.getJSONObject("user_profile");
               gameProfile.id = userProfile.getString("username");
               gameProfile.imageLink = userProfile.getString("user_photo");
               gameProfile.name = userProfile.has("name") ? userProfile.getString("name"):"";
               gameProfile.level=userProfile.has("level_id")?userProfile.getInt("level_id"):1;
               // Prefers "sub_level_id", then "current_sub_level_id", and falls back to 1.
               gameProfile.subLevel=userProfile.has("sub_level_id")?userProfile.has("sub_level_id")?userProfile.getInt("sub_level_id"):1:userProfile.has("current_sub_level_id")?userProfile.getInt("current_sub_level_id"):1;
               gameProfile.levelLabel = userProfile.has("level_name")?userProfile.getString("level_name"):"";
               gameProfile.subLevelLabel = userProfile.has("sub_level_name")?userProfile.getString("sub_level_name"):"";
               gameProfile.totalFans = userProfile.has("total_fans")?userProfile.getInt("total_fans"):0;
               gameProfile.bio = userProfile.has("bio")?userProfile.getString("bio"):"";
               //loading achievements
               JSONArray array =json.getJSONArray("achievements");
               if(array.length()>0){
                   for (int i=0;i<array.length();i++){
                       JSONObject achievement =array.getJSONObject(i);
                       gameProfile.achievements.add(achievement.getInt("id"));
                   }
               }

           }
       }catch (Exception e) {
           e.printStackTrace();
       }
       return gameProfile;
   }

   UserGameProfile() {}

    public void setProfile(String name, byte[] image) {
        this.name = name;
        this.image = image;
    }

    public void setProfile(Contacts user) {
        this.name = user.getName();
        this.image = user.getImage();
    }
    /**
     * Copies only the game fields. id, name, image, imageLink and achievements are left as they
     * are.
     */
    public void setProfile(UserGameProfile gameProfile) {
        this.level = gameProfile.level;
        this.subLevel = gameProfile.subLevel;
        this.levelLabel = gameProfile.levelLabel;
        this.subLevelLabel = gameProfile.subLevelLabel;
        this.totalFans = gameProfile.totalFans;
        this.requiredFansToNextLevel = gameProfile.requiredFansToNextLevel;
        this.bio=gameProfile.bio;
    }

    /**
     * Fans, required fans and bio are left untouched.
     */
    public void setBriefProfile(UserGameProfile gameProfile) {
        this.name=gameProfile.name;
        this.imageLink = gameProfile.imageLink;
        // A null image does not clear an image already held here.
        if(gameProfile.image!=null)
            this.image = gameProfile.image;
        this.level = gameProfile.level;
        this.subLevel = gameProfile.subLevel;
        this.levelLabel = gameProfile.levelLabel;
        this.subLevelLabel=gameProfile.subLevelLabel;
    }

    public void updateLevels(int level,int subLevel, String levelLabel, String subLevelLabel) {
        this.level = level;
        this.subLevel = subLevel;
        this.levelLabel = levelLabel;
        this.subLevelLabel = subLevelLabel;
    }

    public void updateFans(int totalFans,int requiredFansToNextLevel) {
        this.totalFans = totalFans;
        this.requiredFansToNextLevel = requiredFansToNextLevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public byte[] getImage() {
        return image;
    }

    public int getLevel() {
        return level;
    }

    public int getSubLevel() {
        return subLevel;
    }

    public String getLevelLabel() {
        return levelLabel;
    }

    public String getSubLevelLabel() { return subLevelLabel; }

    public int getTotalFans() {
        return totalFans;
    }

    /**
     * Fixed to Locale.US so the grouping does not follow the device locale: 12345 becomes
     * "12,345".
     */
    public String getFansInFormatting() {
        return NumberFormat.getNumberInstance(Locale.US).format(totalFans);
    }

    public String getBio(){
        return bio;
    }

    public int getRequiredFansToNextLevel() {
        return requiredFansToNextLevel;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImage(byte[] image) {
        this.image=image;
    }

    /**
     * Returns the live list, so changes made by the caller change this profile.
     */
    public ArrayList<Integer> getAchievements() {
        return achievements;
    }
}
