/*
 * Declares Kotlin suspend endpoints, seen from Java as methods that take a trailing Continuation
 * and return Object, for fetching configuration, checking shutdown, and uploading device and risk
 * data. The nested bridge class fills in default arguments before calling the interface. A
 * defaulted bundle becomes the running app's package name. A defaulted timestamp becomes the
 * current time in epoch seconds.
 */
package com.pelrizo.gameshell.api;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.pelrizo.gameshell.CustomApplication;
import com.pelrizo.gameshell.model.DataResponse;
import com.pelrizo.gameshell.model.RiskControlResult;
import com.pelrizo.gameshell.model.TwscResult;
import com.pelrizo.support.data.Host;

@Host(
        releaseUrl = "https://main.host.example/",
        testUrl = "https://main-test.host.example/"
)
public interface RiskControlApi {

    /**
     * Following the Kotlin suspend convention, the returned Object is either the DataResponse
     * itself or a marker telling the caller to suspend.
     */
    @FormUrlEncoded
    @POST("tzcase/twsc")
    Object loadRiskControlSupervisorConfig(
            @Field("bundle") String bundle,
            Continuation<? super DataResponse<TwscResult>> continuation
    );

    @FormUrlEncoded
    @POST("common/sttyfw")
    Object shutdownAppCheck(
            @Field("bundle") String bundle,
            @Field("timestamp") long timestamp,
            Continuation<? super DataResponse<RiskControlResult>> continuation
    );

    /**
     * The Unit result type means no response data reaches the caller; only success or failure
     * does.
     */
    @FormUrlEncoded
    @POST("tzcase/deinfo")
    Object getDeviceInfo(
            @Field("dataM") String dataM,
            Continuation<? super Unit> continuation
    );

    /**
     * The timestamp is sent as a plain long form field next to dataM.
     */
    @FormUrlEncoded
    @POST("common/uwsc")
    Object uploadRiskData(
            @Field("timestamp") long timestamp,
            @Field("dataM") String dataM,
            Continuation<? super Unit> continuation
    );


    /**
     * These are default-argument bridges. Bit 1 of defaultsMask replaces the first argument and
     * bit 2 the second with its default.
     */
    final class RiskControlApiDefaultsKt {
        /**
         * Bridge for loadRiskControlSupervisorConfig, which has one defaultable argument, so only
         * bit 1 of defaultsMask is read.
         */
        public static Object loadRiskControlSupervisorConfig(
                RiskControlApi riskControlApi,
                String bundle,
                Continuation continuation,
                int defaultsMask,
                Object superCallMarker
        ) {
            // A non-null superCallMarker marks a super call with defaults, which always throws
            // here.
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadRiskControlSupervisorConfig");
            }
            // With defaultsMask = 1 the bundle becomes the package name from
            // CustomApplication.getApp(); with 0 the passed bundle is used, even if null.
            return riskControlApi.loadRiskControlSupervisorConfig(
                    (defaultsMask & 1) != 0
                            ? CustomApplication.getApp().getPackageName()
                            : bundle,
                    continuation
            );
        }

        /**
         * Bridge for shutdownAppCheck, which reads bits 1 and 2 of defaultsMask for the bundle and
         * the timestamp.
         */
        public static Object shutdownAppCheck(
                RiskControlApi riskControlApi,
                String bundle,
                long timestamp,
                Continuation continuation,
                int defaultsMask,
                Object superCallMarker
        ) {
            // Super calls carrying defaults are rejected here in the same way as in
            // loadRiskControlSupervisorConfig.
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shutdownAppCheck");
            }
            // The timestamp default is in whole seconds: 5999 ms gives 5. With defaultsMask = 3,
            // both the bundle and the timestamp take their defaults.
            return riskControlApi.shutdownAppCheck(
                (defaultsMask & 1) != 0
                        ? CustomApplication.getApp().getPackageName()
                        : bundle,
                (defaultsMask & 2) != 0
                        ? System.currentTimeMillis() / 1000
                        : timestamp,
                continuation
        );
        }
    }
}
