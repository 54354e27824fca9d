package app.config.remote;

import retrofit2.Call;
import OooO0oo.o00000o0.OooO;
import OooO0oo.o00000o0.OooO0OO;
import OooO0oo.o00000o0.o000oOoO;

import com.pelrizo.support.data.Host;

@Host(
	releaseUrl = "https://config.example/",
	testUrl = "https://config-test.example/"
)
public interface ConfigApi {
	@OooO
	@o000oOoO("app/config")
	Call<String> getConfig(@OooO0OO("key") String key);
}
