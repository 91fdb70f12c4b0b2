/*
 * Data holder for a tip, parsed by Gson from the chapter tips endpoint, with photo_id mapped onto
 * photoId.
 */
package com.prirerix.meucodigoaberto.core.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tip implements Serializable {
    public int id;
    public String title;
    public String description;
    public int number;

    @SerializedName("photo_id")
    public String photoId;
}
