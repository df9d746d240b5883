/*
 * Immutable snapshot of the deposited, winning and life balances, set once in the constructor and
 * only read back through getters afterwards.
 */
package co.garrivio.game.model;

public class CurrencyModel {

    private int depositedBalance = 0, winningBalance = 0, lifeBalance = 0;

    public CurrencyModel(int depositedBalance, int winningBalance, int lifeBalance) {

        this.depositedBalance = depositedBalance;
        this.winningBalance = winningBalance;
        this.lifeBalance = lifeBalance;
    }

    public int getDepositedBalance() {

        return this.depositedBalance;
    }

    public int getWinningBalance() {

        return this.winningBalance;
    }

    public int getLifeBalance() {

        return this.lifeBalance;
    }
}
