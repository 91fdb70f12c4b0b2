/*
 * Declares the Retrofit endpoints for a user's posts: one creates a post from a JSON body and two
 * read lists of posts, with results arriving through the Callback.
 */
package com.prirerix.meucodigoaberto.core.api;

import com.prirerix.meucodigoaberto.core.models.Post;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface PostsAPI {
    @POST("/users/{user_id}/posts")
    void post(@Path("user_id") String userId, @Body Post post, Callback<Post> viewPostActivityCallback);

    /**
     * getPosts and getFeed call the same path and differ only in query parameters: tip_id filters
     * to one tip, while last_id and page select a slice of the feed.
     */
    @GET("/users/{user_id}/posts")
    public void getPosts(@Path("user_id") String userId, @Query("tip_id") int tipId, Callback<ArrayList<Post>> posts);

    @GET("/users/{user_id}/posts")
    public void getFeed(@Path("user_id") String id, @Query("last_id") int lastId, @Query("page") int page, Callback<ArrayList<Post>> feedCallback);
}
