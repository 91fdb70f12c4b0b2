/*
 * Data model of a post, used both as the JSON body when creating a post and as the parsed element
 * of post lists. SerializedName maps snake_case JSON keys onto the fields, and the nested user,
 * tip and chapter are filled when the JSON carries them.
 */
package com.prirerix.meucodigoaberto.core.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Post implements Serializable {
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    public static final String PHOTO = "photo";
    public static final String NOTE = "note";

    public int id;

    @SerializedName("photo_id")
    public String photoId;

    @SerializedName("video_id")
    public String videoId;

    @SerializedName("audio_id")
    public String audioId;

    @SerializedName("photo_cache_id")
    public String photoCacheId;

    @SerializedName("video_cache_id")
    public String videoCacheId;

    @SerializedName("audio_cache_id")
    public String audioCacheId;

    public String kind;

    @SerializedName("tip_id")
    public int tipId;

    @SerializedName("user_id")
    public String userId;

    /**
     * public is a Java keyword, so the JSON key is mapped onto open.
     */
    @SerializedName("public")
    public boolean open;
    public String note;
    public User user;
    public Tip tip;
    public Chapter chapter;

    @SerializedName("time_ago")
    public String timeAgo;

    /**
     * Gson serializes private fields too, so every Post that is sent carries os set to android.
     */
    private String os = "android";

    /**
     * Builds the minimal body for creating a post. The media ids and the note stay null until the
     * caller sets them on the public fields.
     */
    public Post(String userId, int tipId, boolean open, String kind) {
        this.userId = userId;
        this.tipId = tipId;
        this.open = open;
        this.kind = kind;
    }
}
