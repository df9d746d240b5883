/*
 * Supplies cricket-style commentary text for quiz answers. getCommentary picks a fixed line by
 * answer correctness and a numeric outcome key, while getCommentaryExtra chooses an extra hint
 * from timing, power-card and streak state.
 */
package co.garrivio.game.model;

import java.util.HashMap;

public class GameCommentaryModel {

    /**
     * Both maps share the keys 0, 1, 2, 4, 6 and 7, filled once by init; key 7 holds the same
     * wicket line in each.
     */
    private HashMap <Integer,String> goodBall;
    private HashMap <Integer,String> badBall;

    private String closeToOut       = "You've almost got the batsman out.";
    private String nextQuestion     = "Next question coming up";
    private String usePower         = "Use your power deliveries against the batsman";
    private String goodPower        = "Good use of ";
    private String batsManCloseToOut = "Watch Out. You are close to getting out.";
    private String topForm          = "Wow! you are on top form today.";

    private boolean isPowerDisplayed = false;

    public GameCommentaryModel() {
        init();
    }

    private void init() {

        goodBall = new HashMap<>();
        badBall = new HashMap<>();

        String dots1 = "Full delivery outside off, batsman tries to dig it out but misses it.";
        String three1 = "-Full on middle, pushed down to long on for a single.";
        String four1 = "-Slower one on off, the batsman punches it through point for a couple.";
        String six1 = "-Good short ball, but the batsman hooks it on the on side for 4";
        String six2 = "-Full outside off, the batsman lofts it high over the mid off for a 6!";
        String six3 = "Excellent delivery, goes in straight through the batsman for a wicket!";
        goodBall.put(0,dots1);
        goodBall.put(1,three1);
        goodBall.put(2,four1);
        goodBall.put(4,six1);
        goodBall.put(6,six2);
        goodBall.put(7,six3);

        String dots2 = "Full toss outside off stump, but the batsman misses it.";
        String three2 = "-Outside off, dabbed to point for a single.";
        String four2 = "-Tossed up ball, batsman hits it towards short fine leg for a double.";
        String six4 = "Over pitched ball and the batsman smacks it to the boundary for a 4.";
        String six5 = "6! Pitched up, batsman drives it across the boundary for a biggie.";
        String six6 = "Excellent delivery, goes in straight through the batsman for a wicket!";
        badBall.put(0,dots2);
        badBall.put(1,three2);
        badBall.put(2,four2);
        badBall.put(4,six4);
        badBall.put(6,six5);
        badBall.put(7,six6);
    }

    /**
     * Any rand outside the filled keys, such as 3 or 5, yields null from the map lookup.
     */
    public String getCommentary(boolean isAnswerCorrect,int rand){

        String temp = "";

        if(isAnswerCorrect){
            temp = goodBall.get(rand);
        }else{
           temp = badBall.get(rand);
        }

        return temp;
    }

    /**
     * Correct answers get an empty string; the rest depends on isDrs, consumedTime, hasPowerCard,
     * numberOfBalls, currentStreak and powerCardType only. For example, a wrong answer without
     * DRS, consumedTime 8, a power card and numberOfBalls 0 of type "Yorker" returns "Good use of
     * Yorker".
     */
    public String getCommentaryExtra(boolean isAnswerCorrect, boolean isDrs, boolean hasPowerCard, boolean isRecommendPowerCardDisplayed, int consumedTime, int currentQuestionNumber, int numberOfBalls, int currentStreak, String powerCardType) {

        if(isAnswerCorrect){
            return "";
        }else{

            if(!isDrs){
                // A time of 12 or more takes priority over the power-card message.
                if(consumedTime >= 12){
                    return closeToOut;
                }else if(hasPowerCard && numberOfBalls == 0){
                    return goodPower + powerCardType;
                }else{
                    return nextQuestion;
                }
            }else{

                if(numberOfBalls == 0 && consumedTime >= 12){
                    return batsManCloseToOut;
                }else if(numberOfBalls > 0 && currentStreak >= 20){
                    return topForm;
                }else{
                    return nextQuestion;
                }
            }
        }
    }
}
