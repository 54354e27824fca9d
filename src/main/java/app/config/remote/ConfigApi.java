/*
 * Declares one Retrofit call that posts the form field key to app/config and returns the response
 * body as a String.
 */
package app.config.remote;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;

import com.pelrizo.support.data.Host;

@Host(
	releaseUrl = "https://config.example/",
	testUrl = "https://config-test.example/"
)
public interface ConfigApi {
	@FormUrlEncoded
	@POST("app/config")
	Call<String> getConfig(@Field("key") String key);
}
