/*
 * Firebase-mapped record of four user id strings under keys uid, uid1, uid2 and uid3. Absent keys
 * stay null and extra ones are ignored.
 */
package com.dalrenex.facex.game;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class UserIds {

    private String uid, uid1, uid2, uid3;

    /**
     * The database mapper needs this public no-arg constructor to build the object before filling
     * it through the setters.
     */
    public UserIds() { }

    public String getUid() {
        return uid;
    }

    public String getUid1() {
        return uid1;
    }

    public String getUid2() {
        return uid2;
    }

    public String getUid3() {
        return uid3;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUid1(String uid1) {
        this.uid1 = uid1;
    }

    public void setUid2(String uid2) {
        this.uid2 = uid2;
    }

    public void setUid3(String uid3) {
        this.uid3 = uid3;
    }
}
