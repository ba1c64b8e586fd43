/*
 * Activity-scoped view state that holds the currently selected device in LiveData for observers,
 * plus a user-list LiveData that is created lazily.
 */
package com.seldetra.smarthome.smarthome.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public class SMV extends ViewModel{
    private MutableLiveData<device> deviceItem = new MutableLiveData<>();
    private MutableLiveData<List<String>> users;

    public MutableLiveData<List<String>> getUsers() {
        // The first call creates the holder and starts loading; later calls return the same
        // instance.
        if (users == null) {
            users = new MutableLiveData<List<String>>();
            loadUsers();
        }
        return users;
    }

    private void loadUsers() {

    }
    public void setChiller(device chiller){
        // LiveData.setValue must run on the main thread.
        this.deviceItem.setValue(chiller);
    }
    public MutableLiveData<device> getChiller(){
       return this.deviceItem;
    }


}
