/*
 * The host's part around the app under Robolectric: starts the stand-ins of stubs/ on loopback
 * (the API server and the cloud file share) and points the app's settings at them, the way a box
 * is configured for its servers. Used by the start (StartApp) and the tests.
 */
package stubs;

import cloud.ServiceConfig;

import java.io.File;
import java.io.IOException;

public final class Host {
    public final ApiServer api;
    public final FileShareServer share;

    private Host(ApiServer api, FileShareServer share) {
        this.api = api;
        this.share = share;
    }

    /** Starts api and a file share serving shareRoot on free loopback ports, and points the app at them. */
    public static Host start(ApiServer api, File shareRoot) throws IOException {
        FileShareServer share = new FileShareServer(shareRoot);
        api.start(0);
        share.start(0);
        ServiceConfig.getInstance().setIp("127.0.0.1:" + api.getPort());
        ServiceConfig.getInstance().setAzureConnectionString(share.getConnectionString());
        return new Host(api, share);
    }

    public void stop() {
        api.stop();
        share.stop();
    }
}
