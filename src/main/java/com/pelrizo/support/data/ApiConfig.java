/*
 * Immutable settings object for ApiClient.init, filled through its Builder. ApiClient reads the
 * package-private fields directly. build rejects a missing context, setEnv rejects values other
 * than 0, 1 and 2, and the remaining setters store their arguments without checks.
 */
package com.pelrizo.support.data;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Interceptor;

public final class ApiConfig {

    /**
     * Fields are set only in the constructor; the lists are the caller's own instances, not
     * copies.
     */
    final Context context;
    final int env;
    final List<Interceptor> interceptors;
    final List<Interceptor> networkInterceptors;
    final GsonBuilder gsonBuilder;
    /**
     * Never filled by any setter here, so it is always the empty list created in the Builder.
     */
    final List<String> signedHosts;
    final String baseUrl;

    /**
     * Only reachable through Builder.build, which guarantees context is non-null.
     */
    private ApiConfig(Builder builder) {
        this.context = builder.context;
        this.env = builder.env;
        this.interceptors = builder.interceptors;
        this.networkInterceptors = builder.networkInterceptors;
        this.gsonBuilder = builder.gsonBuilder;
        this.baseUrl = builder.baseUrl;
        this.signedHosts = builder.signedHosts;
    }

    /**
     * Unset fields stay null, except env, which defaults to 0 (release), and signedHosts, which
     * defaults to an empty list.
     */
    public static final class Builder {

        private String scheme;
        private String baseUrl;
        private Context context;
        private GsonBuilder gsonBuilder;
        private int env = 0;
        private List<Interceptor> interceptors;
        private List<Interceptor> networkInterceptors;
        private List<String> signedHosts = new ArrayList<>();

        public Builder() {

        }

        public final ApiConfig build() {
            if (context == null) {
                throw new IllegalStateException("context == null");
            } else {
                return new ApiConfig(this);
            }
        }

        public final Builder setContext(Context context) {
            Objects.requireNonNull(context, "scheme == null");
            this.context = context;
            return this;
        }

        /**
         * 仅有以下3个值有效：0(release)、1(pre)、2(test)
         */
        public final Builder setEnv(int env) {
            // Any other value throws at once, so an invalid environment never reaches ApiClient.
            if (env == 0
                    || env == 1
                    || env == 2) {
                this.env = env;
            }
            else {
                throw new NullPointerException("env wrong");
            }
            return this;
        }

        public final Builder setGsonBuilder(GsonBuilder gsonBuilder) {
            this.gsonBuilder = gsonBuilder;
            return this;
        }

        /**
         * Stored as the client's network interceptors; null or empty adds none.
         */
        public final Builder setNetworkInterceptors(List<Interceptor> interceptors) {
            this.networkInterceptors = interceptors;
            return this;
        }

        /**
         * Points every service at this URL in place of its @Host URL; null keeps the @Host URLs.
         */
        public final Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Added after CacheInterceptor and before the built-in signing and redirect interceptors.
         */
        public final Builder setInterceptors(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
            return this;
        }
    }
}
