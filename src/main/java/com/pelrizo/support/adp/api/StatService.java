package com.pelrizo.support.adp.api;

import OooO0oo.Oooo000;
import OooO0oo.o00000o0.OooO;
import OooO0oo.o00000o0.OooO0OO;
import OooO0oo.o00000o0.o000oOoO;

import com.pelrizo.support.adp.model.ApiResponse;
import com.pelrizo.support.adp.model.AppStartInfo;
import com.pelrizo.support.data.Host;

/**
 * Served from a separate host from AdpService.
 */
@Host(releaseUrl = "https://stat.example/",
        testUrl = "https://stat-test.example/")
public interface StatService {

    /**
     * Sends the same ua, imid and aid fields as appForce. Only this call returns a typed
     * AppStartInfo.
     */
    @OooO
    @o000oOoO("stat/appStart")
    Oooo000<ApiResponse<AppStartInfo>> appStart(
            @OooO0OO("ua") String ua,
            @OooO0OO("imid") String imid,
            @OooO0OO("aid") String aid
    );


    /**
     * 应用前台上报接口
     */
    @OooO
    @o000oOoO("stat/appAwake")
    Oooo000<String> appForce(
            @OooO0OO("ua") String ua,
            @OooO0OO("imid") String imid,
            @OooO0OO("aid") String aid
    );
}
