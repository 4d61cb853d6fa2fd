/*
 * Receives the outcome of an update check: either server version info or an error.
 */
package app.update;

import com.belnenex.update.ServerInfo;
import com.belnenex.update.UpdateException;

public interface UpdateCallback {
    void onError(UpdateException updateException);
    void onVersionInfo(ServerInfo serverInfo);
}
