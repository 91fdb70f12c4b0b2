/*
 * Declares the Retrofit endpoints for chapters, listing a user's chapters by query parameter and
 * one chapter's tips by path id, with each result delivered asynchronously through its Callback.
 */
package com.prirerix.meucodigoaberto.core.api;

import com.prirerix.meucodigoaberto.core.models.Chapter;
import com.prirerix.meucodigoaberto.core.models.Tip;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ChaptersAPI {

    @GET("/chapters")
    public void getChapters(@Query("user_id") String userId, Callback<ArrayList<Chapter>> chapters);

    @GET("/chapters/{id}/tips")
    public void getChapterTips(@Path("id") int id, Callback<ArrayList<Tip>> tips);
}
