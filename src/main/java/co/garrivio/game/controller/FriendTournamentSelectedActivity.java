/*
 * Declares an empty activity whose behaviour comes entirely from CustomAppCompatActivity.
 */
package co.garrivio.game.controller;

import co.garrivio.common.controller.CustomAppCompatActivity;

public class FriendTournamentSelectedActivity extends CustomAppCompatActivity {
}
