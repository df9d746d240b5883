/*
 * Checks EloRating with equal 1500 ratings in a two-player multiplayer round, and the two-player
 * calculation for a win ("+") and for an unknown result ("?").
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class EloRatingTest {

    @Test
    public void multiplayerWinnerGainsWhatTheLoserLoses() {
        HashMap<String, Integer> before = new HashMap<>();
        before.put("a", 1500);
        before.put("b", 1500);
        HashMap<String, Integer> after = new EloRating()
                .calculateMultiplayer(before, new ArrayList<>(Arrays.asList("a")));
        assertEquals(1513, (int) after.get("a"));
        assertEquals(1488, (int) after.get("b"));
    }

    @Test
    public void twoPlayerWinUsesK32AndUnknownResultKeepsRating() {
        EloRating elo = new EloRating();
        // Equal ratings give each side an expected score of 0.5, so a win with K 32 adds 32 × 0.5
        // = 16, and 1500 becomes 1516.
        assertEquals(1516, elo.calculate2PlayersRating(1500, 1500, "+"));
        // "?" is not treated as a result, so the rating stays at 1500 despite the stronger
        // opponent.
        assertEquals(1500, elo.calculate2PlayersRating(1500, 1700, "?"));
    }
}
