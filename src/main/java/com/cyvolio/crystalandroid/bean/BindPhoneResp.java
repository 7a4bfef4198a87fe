/*
 * Holds the reply fields CommonResp carries plus one string that Gson reads from the JSON key
 * miner_id; the whole object is Serializable.
 */
package com.cyvolio.crystalandroid.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindPhoneResp extends CommonResp implements Serializable {
    @SerializedName("miner_id")
    @Expose
    private String miner_id;

    public String getMiner_id() {
        return miner_id;
    }

    public void setMiner_id(String miner_id) {
        this.miner_id = miner_id;
    }
}
