package app.update;

import b7.b_2;

import com.belnenex.update.ServerInfo;

import d7.c_2;
import d7.e_2;

/**
 * Values are passed by position, and each is paired with the name in its own annotation. Swapping
 * two same-typed arguments, such as serial and model, still compiles.
 */
public interface UpdateApi {
    @e_2
    @d7.o_2("/app_update.php")
    b_2<ServerInfo> checkUpdate(@c_2("app_key") String appKey, @c_2("version_code") int versionCode,
                                @c_2("serial") String serial, @c_2("model") String model,
                                @c_2("platform") String platform, @c_2("signature") String signature,
                                @c_2("locale") String locale, @c_2("extra1") String extra1,
                                @c_2("extra2") String extra2, @c_2("extra3") String extra3,
                                @c_2("extra4") String extra4, @c_2("extra5") String extra5,
                                @c_2("mac_address") String macAddress, @c_2("protocol") int protocol);
}
