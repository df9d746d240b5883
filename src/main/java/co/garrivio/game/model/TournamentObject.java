/*
 * Pairs a tournament's id and end time with the card metadata looked up by card key, plus finish
 * and winner state set later.
 */
package co.garrivio.game.model;

import android.content.Context;
import android.text.TextUtils;

public class TournamentObject
{
    private String  id                  =   null;
    /**
     * Defaults to creation time when the no-argument constructor is used.
     */
    private long endTime =              System.currentTimeMillis();
    private boolean isFinished          =   false;
    private String  winnerID            =   "";

    private TournamentMetadata metadata =   null;

   TournamentObject()
    {

    }

    public TournamentObject(String id,  long endTime, String cardDetails, Context context)
    {
        this.id = id;
        this.endTime = endTime;
        // Null when no card config is loaded; see getTournamentDetail.
        metadata = TournamentHandler.getTournamentDetail(context,cardDetails);
    }

    public void setFinished(boolean finished)
    {
        isFinished = finished;
    }
    public boolean isFinished()
    {
        return isFinished;
    }

    public void setWinnerID(String winnerID) {
        this.winnerID = winnerID;
    }
    public String getWinnerID() {
        return winnerID;
    }
    public String getId() {
        return id;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * True once a non-empty winner id is set; the default empty string reads as no result.
     */
    public boolean isResultOut()
    {
        return  !TextUtils.isEmpty(getWinnerID());
    }
    public TournamentMetadata getMetadata()
    {
        return metadata;
    }
}
