/*
 * Builds a fresh PowerBall for each of seven powers. Each ball gets a power key, a title that
 * TournamentHandler looks up with that same key, an empty string, and two drawables: first the
 * pressed or selected one, then the normal or unselected one.
 */
package co.garrivio.game.model;

import co.garrivio.R;

public final class PowerModel {

    public static PowerBall getBouncerPowerBall() {
        // The key string appears twice, as the ball's first argument and as the title lookup, so a
        // change must update both to keep the title matching the key.
        return new PowerBall("blink_all", TournamentHandler.getPowerTitle("blink_all"), "", R.drawable.ic_img_bttn_bouncer_pressed, R.drawable.ic_img_bttn_bouncer_normal);
    }

    public static PowerBall getYorkerPowerBall() {
        return new PowerBall("one_by_one", TournamentHandler.getPowerTitle("one_by_one"), "", R.drawable.ic_img_bttn_yorker_pressed, R.drawable.ic_img_bttn_yorker_normal);
    }

    public static PowerBall getRSwingPowerBall() {
        return new PowerBall("upside_down", TournamentHandler.getPowerTitle("upside_down"), "", R.drawable.ic_img_bttn_r_swing_pressed, R.drawable.ic_img_bttn_r_swing_normal);
    }

    public static PowerBall getTrippyPowerBall() {
        return new PowerBall("two_at_a_time", TournamentHandler.getPowerTitle("two_at_a_time"), "", R.drawable.ic_img_bttn_two_at_a_time_selected, R.drawable.ic_img_bttn_two_at_a_time_unselected);
    }

    public static PowerBall getSliderPowerBall() {
        return new PowerBall("slider", TournamentHandler.getPowerTitle("slider"), "", R.drawable.ic_img_bttn_slider_selected, R.drawable.ic_img_bttn_slider_unselected);
    }

    public static PowerBall getDipperPowerBall() {
        return new PowerBall("blink_1_by_1", TournamentHandler.getPowerTitle("blink_1_by_1"), "", R.drawable.ic_img_bttn_blink_once_selected, R.drawable.ic_img_bttn_blink_once_unselected);
    }

    public static PowerBall getFiftyPowerBall() {
        return new PowerBall("50-50", TournamentHandler.getPowerTitle("50-50"), "", R.drawable.ic_img_bttn_50_50_selected, R.drawable.ic_img_bttn_50_50_unselected);
    }
}
