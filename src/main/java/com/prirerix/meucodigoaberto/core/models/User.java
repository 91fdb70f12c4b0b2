/*
 * Account model used both as the JSON body and response for the user endpoints and as the locally
 * stored current user. One constructor reloads the saved profile from the mca SharedPreferences
 * file, and saveToSharedPreferences writes the same keys back, so the two key sets must stay in
 * step.
 */
package com.prirerix.meucodigoaberto.core.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable{
    public String id;
    public String email;
    public String name;
    public String password;

    @SerializedName("photo_id")
    public String photoId;

    @SerializedName("photo_cache_id")
    public String photoCacheId;

    @SerializedName("followers_count")
    public int followersCount;

    @SerializedName("friends_count")
    public int friendsCount;

    /**
     * This field is private but still serialized by Gson, so each User that is sent includes os.
     */
    private String os = "android";

    public boolean friend;

    /**
     * id defaults to null when nothing is saved, whereas the text fields default to an empty
     * string. password, photoCacheId and friend are never stored or restored.
     */
    public User(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mca", Context.MODE_PRIVATE);
        this.id = pref.getString("user_id", null);
        this.name = pref.getString("user_name", "");
        this.email = pref.getString("user_email", "");
        this.photoId = pref.getString("user_photo_id", "");
        this.friendsCount = pref.getInt("user_friends_count", 0);
        this.followersCount = pref.getInt("user_followers_count", 0);
    }

    public User(String name, String email, String password) {
        this.name = name;
        this.email = email;
        this.password = password;
    }

    public void saveToSharedPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mca", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("user_id", this.id);
        editor.putString("user_name", this.name);
        editor.putString("user_email", this.email);
        editor.putString("user_photo_id", this.photoId);
        editor.putInt("user_friends_count", this.friendsCount);
        editor.putInt("user_followers_count", this.followersCount);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
