/*
 * Plain record of one submitted answer: the constructor fixes the chosen option and a delta, while
 * points and correctness start at 0 and false and are filled in later through their setters.
 */
package co.garrivio.game.model;

public class AnswerModel {

    private String selectedOption = "";
    private int delta = 0, points = 0;
    private boolean isCorrect = false;

    public AnswerModel(String selectedOption, int delta) {

        // No check is made here, so a null option replaces the empty-string default.
        this.selectedOption = selectedOption;
        this.delta = delta;
    }

    public String getSelectedOption() {

        return this.selectedOption;
    }

    public int getDelta() {

        return this.delta;
    }

    public void setPoints(int points) {

        this.points = points;
    }

    public void setCorrect(boolean isCorrect) {

        this.isCorrect = isCorrect;
    }

    public boolean isCorrect() {

        return this.isCorrect;
    }

    public int getPoints() {

        return this.points;
    }

    public void setSelectedOption(String selectedOption) {

        this.selectedOption = selectedOption;
    }
}
