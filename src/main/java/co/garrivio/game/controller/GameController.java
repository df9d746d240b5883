package co.garrivio.game.controller;

/**
 * Declares an empty class with no fields or methods.
 */
public class GameController {
}
