package com.seldetra.smarthome.smarthome.models;

import androidx.lifecycle.q_2;
import androidx.lifecycle.z_2;

import java.util.List;

public class SMV extends z_2{
    private q_2<device> deviceItem = new q_2<>();
    private q_2<List<String>> users;

    public q_2<List<String>> getUsers() {
        if (users == null) {
            users = new q_2<List<String>>();
            loadUsers();
        }
        return users;
    }

    private void loadUsers() {

    }
    public void setChiller(device chiller){
        this.deviceItem.j(chiller);
    }
    public q_2<device> getChiller(){
       return this.deviceItem;
    }


}
