/*
 * Holds the latest CurrencyModel in LiveData so that observers are notified whenever a new
 * snapshot is set.
 */
package co.garrivio.game.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class CurrencyViewModel extends ViewModel {

    private MutableLiveData<CurrencyModel> currencyModel = new MutableLiveData<>();

    public LiveData<CurrencyModel> getCurrencyModel(){

        return this.currencyModel;
    }

    public void setCurrencyModel(CurrencyModel model){

        // setValue must be called on the main thread.
        this.currencyModel.setValue(model);
    }
}
