/*
 * Declares the Retrofit endpoints for accounts and social links: login, password recovery,
 * registration and profile edits, user search and lookup, and following or unfollowing. Each call
 * is asynchronous and reports through its Callback. Methods typed Callback<Response> receive the
 * raw HTTP response instead of a parsed body.
 */
package com.prirerix.meucodigoaberto.core.api;

import com.prirerix.meucodigoaberto.core.models.User;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserAPI {

    /**
     * The request is form-encoded, so email and password are sent as fields in the request body,
     * not in the URL.
     */
    @FormUrlEncoded
    @POST("/sessions")
    void login(@Field("email") String email, @Field("password") String password, Callback<User> loginActivityCallback);

    @FormUrlEncoded
    @PATCH("/user_passwords")
    void passwordRecovery(@Field("email") String email, Callback<Response> loginActivityCallback);

    /**
     * The whole User is serialized as the JSON body, including its password and its private os
     * field.
     */
    @POST("/registers")
    void signup(@Body User signupRequest, Callback<User> signupCallback);

    @GET("/users")
    public void searchUsers(@Query("user_id") String userId, @Query("search") String searchTerm, Callback<List<User>> searchUsersCallback);

    @GET("/users/{user_id}/friends")
    public void getFriends(@Path("user_id") String userId, Callback<List<User>> fetchUserCallback);

    @GET("/users/{user_id}/followers")
    public void getFollowers(@Path("user_id") String userId, Callback<List<User>> fetchUserCallback);

    @GET("/users/{id}")
    public void getUser(@Path("id") String userId, Callback<User> fetchUserCallback);

    @PATCH("/registers/{id}")
    void editUser(@Path("id") String id, @Body User user, Callback<User> editSignupToAccountCallback);

    /**
     * friendship posts friend_id for the user named in the path, and unfollow deletes that
     * relation by its id.
     */
    @FormUrlEncoded
    @POST("/users/{user_id}/friends")
    public void friendship(@Path("user_id") String userId, @Field("friend_id") String friendId, Callback<Response> fetchUserCallback);

    @DELETE("/users/{user_id}/friends/{id}")
    public void unfollow(@Path("user_id") String userId, @Path("id") String id, Callback<Response> fetchUserCallback);
}
