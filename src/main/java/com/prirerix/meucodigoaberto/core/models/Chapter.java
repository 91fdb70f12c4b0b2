/*
 * Plain data holder for a chapter, filled by Gson from the chapters endpoint by field name. Being
 * Serializable lets it be put into a Bundle or Intent.
 */
package com.prirerix.meucodigoaberto.core.models;

import java.io.Serializable;

public class Chapter implements Serializable {
    public int id;
    public String title;
    public int number;
    public int progress;

    public Chapter(int id, String title, int number, int progress) {
        this.id = id;
        this.title = title;
        this.number = number;
        this.progress = progress;
    }
}
