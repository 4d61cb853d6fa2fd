/*
 * Retrofit declaration for one form-encoded POST to the server's update endpoint. It sends the app
 * key, version code, device details, signature, locale, five extra fields, MAC address and a
 * protocol number, and parses the reply into ServerInfo. The returned Call is sent only when
 * executed or enqueued.
 */
package app.update;

import com.belnenex.update.ServerInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UpdateApi {
    @FormUrlEncoded
    @POST("/app_update.php")
    Call<ServerInfo> checkUpdate(@Field("app_key") String appKey, @Field("version_code") int versionCode,
                                @Field("serial") String serial, @Field("model") String model,
                                @Field("platform") String platform, @Field("signature") String signature,
                                @Field("locale") String locale, @Field("extra1") String extra1,
                                @Field("extra2") String extra2, @Field("extra3") String extra3,
                                @Field("extra4") String extra4, @Field("extra5") String extra5,
                                @Field("mac_address") String macAddress, @Field("protocol") int protocol);
}
