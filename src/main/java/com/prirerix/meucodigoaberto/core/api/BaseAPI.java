package com.prirerix.meucodigoaberto.core.api;

import android.content.Context;

import retrofit.RequestInterceptor;

/**
 * Headers every request to the backend carries.
 */
public class BaseAPI {

    public final RequestInterceptor REQUEST_INTERCEPTOR = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Accept", "application/json");
        }
    };

    public BaseAPI(Context context) {
    }
}
