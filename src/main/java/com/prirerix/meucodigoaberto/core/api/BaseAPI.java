package com.prirerix.meucodigoaberto.core.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Headers every request to the backend carries, and how much of each exchange is logged.
 */
public class BaseAPI {

    public final RequestInterceptor REQUEST_INTERCEPTOR = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Accept", "application/json");
        }
    };

    /** Full headers and bodies go to the log only in a debuggable build. */
    public final RestAdapter.LogLevel LOG_LEVEL;

    public BaseAPI(Context context) {
        LOG_LEVEL = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
    }
}
