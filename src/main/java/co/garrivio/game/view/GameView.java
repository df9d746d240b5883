/*
 * A class with no state or behavior beyond a no-argument constructor.
 */
package co.garrivio.game.view;

public class GameView {
    public GameView() {

    }
}
