/*
 * Stores three long values per user in app preferences. It Java-serializes the whole object,
 * Base64-encodes the bytes and saves the text under the given user id string as the key. getObject
 * reverses these steps for the same key. A second save under a key overwrites the first, and the
 * key is separate from the object's own userId field.
 */
package com.cyvolio.crystalandroid.bean;

import android.util.Base64;

import com.cyvolio.crystalandroid.util.PreferenceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DetectionHWAbility implements Serializable {
    private long seven_day ;
    private long three_day ;
    private long userId ;


    public long getSeven_day() {
        return seven_day;
    }

    public void setSeven_day(long seven_day) {
        this.seven_day = seven_day;
    }

    public long getThree_day() {
        return three_day;
    }

    public void setThree_day(long three_day) {
        this.three_day = three_day;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public static void saveObject(String userId ,DetectionHWAbility ability) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(ability);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT puts line breaks into long output, and getObject decodes with the same
        // flag, so the two methods stay matched.
        String abilityBase64 = Base64.encodeToString(
                baos.toByteArray(), Base64.DEFAULT);
        PreferenceHelper.getInstance().setString(userId, abilityBase64);
    }

    /**
     * Returns null when nothing is stored under the key, when the stored text is empty, or when
     * reading the object back fails; a failure is printed, not thrown.
     */
    public static DetectionHWAbility getObject(String userId) {
        DetectionHWAbility ability = null;
        String abilityBase64 = PreferenceHelper.getInstance().getString(userId, "");
        //读取字节
        if (abilityBase64 != null && !abilityBase64.equals("")) {
            byte[] base64Bytes = Base64.decode(abilityBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            //还原为DetectionHWAbility
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                // The cast expects bytes written by saveObject for this same class. The class
                // declares no serialVersionUID, so after the class changes the stored bytes can
                // fail to read, and that failure lands in the catch.
                ability = (DetectionHWAbility) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ability = null;
        }
        return ability;
    }


}
