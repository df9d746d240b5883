/*
 * Computes Elo-style rating updates. calculateMultiplayer gives every winner a score of 1 and
 * everyone else 0, against expected scores that are each player's share of 10^(rating/400), with K
 * fixed at 25. calculate2PlayersRating applies the standard two-player formula with K1 = 32.
 * determineK maps a rating to 32, 24 or 16.
 */
package co.garrivio.game.controller;

import java.util.ArrayList;
import java.util.HashMap;

public class EloRating {
    private final int K1 = 32;

    private final int K2 = 24;

    private final int K3 = 16;

    public HashMap<String, Integer> calculateMultiplayer(HashMap<String, Integer> previousRatingsMap,
                                                         ArrayList<String> winnersId) {

         // An empty map is returned as the same instance, not as a new map.
         if (previousRatingsMap.size() == 0) {
            return previousRatingsMap;
        }

        final int K = 25;

        HashMap<String, Integer> newRatingsMap = new HashMap<String, Integer>();

        double denominator = 0;
        for (String uniqueId : previousRatingsMap.keySet()) {
            denominator += Math.pow(10, (double) (previousRatingsMap.get(uniqueId)) / 400.0);
        }
        for (String uniqueId : previousRatingsMap.keySet()) {
            double numerator = Math.pow(10, (double) (previousRatingsMap.get(uniqueId)) / 400.0);
            // Expected scores sum to 1 across all players. For 1600 against 1400:
            // 10000/(10000+3162.28)=0.7597, so if 1600 wins, the players get 1600+25*0.2403=1606
            // and 1400-6=1394.
            double expectedScoreS1 = numerator / denominator;
            // Winner ids that are not in the map are ignored, and several winners each score 1.
            int scoreValue = winnersId.contains(uniqueId)? 1:0;
            double updatedRating = previousRatingsMap.get(uniqueId) + K
                    * (scoreValue - expectedScoreS1);
            newRatingsMap.put(uniqueId, (int) Math.round(updatedRating));
        }
        return newRatingsMap;
    }

    int calculate2PlayersRating(int firstPlayerRating, int secondPlayerRating, String matchResult) {

        // Any result other than "+", "=" or "-" returns the first rating unchanged.
        if (matchResult.equals("+"))
            ;
        else if (matchResult.equals("="))
            ;
        else if (matchResult.equals("-"))
            ;
        else
            return firstPlayerRating;
        double ratingA = firstPlayerRating;
        double ratingB = secondPlayerRating;
        int K = K1;
        double expectedScoreA = 1 / (1 + Math.pow(10, (ratingB - ratingA) / 400));
        double actualScoreA;
        if (matchResult.equals("+"))
            actualScoreA = 1;
        else if (matchResult.equals("-"))
            actualScoreA = 0;
        else
            actualScoreA = 0.5;
        // For example, 1500 against 1700 with "+": expected is 1/(1+10^0.5)=0.2403, so
        // 1500+32*0.7597=1524.31, which rounds to 1524.
        ratingA = ratingA+K * (1 * (actualScoreA - expectedScoreA));
        ratingA = Math.round(ratingA*1.0);

        return (int)ratingA;
    }

    public int determineK(int rating) {
        if (rating < 2000)
            return K1;
        else if (rating >= 2000 && rating < 2400)
            return K2;
        else
            return K3;
    }
}
