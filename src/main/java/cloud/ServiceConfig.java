/*
 * Holds one lazily created configuration shared by the whole process: a server address, the API
 * base URL derived from it, and a storage connection string that the cloud file tasks read. setIp
 * rebuilds both derived addresses and then has WiKidueAPI rebuild its Retrofit client, so later
 * requests use the new base URL.
 */
package cloud;

public class ServiceConfig {
    private static ServiceConfig instance;
    private String CLOUD_URI = "http://api.example:8000";
    /**
     * API_URI starts from the initial CLOUD_URI; setIp updates both.
     */
    private String API_URI = CLOUD_URI + "/";
    private String IP = "http://api.example:8000";
    private String STORAGE_CONNECTION_STRING =
            "DefaultEndpointsProtocol=https;" +
                    "AccountName=sampleaccount;" +
                    "AccountKey=<ACCOUNT_KEY>;" +
                    "EndpointSuffix=core.windows.net";

    /**
     * Field initializers run before this body, so only CLOUD_URI is rebuilt here.
     */
    private ServiceConfig() {
        CLOUD_URI = "http://" + IP;
    }

    /**
     * Synchronized so that threads racing on the first call still create a single instance.
     */
    public static synchronized ServiceConfig getInstance() {
        if (null == instance) {
            instance = new ServiceConfig();
        }
        return instance;
    }

    public String getIp() {
        return IP;
    }

    public void setIp(String ip) {
        this.IP = ip;
        this.CLOUD_URI = "http://" + this.IP;
        // API_URI must be set before updateConfig, which reads it through getAPI_URI.
        this.API_URI = this.CLOUD_URI + "/";
        WiKidueAPI.getInstance().updateConfig();
    }

    public String getAzureConnectString() {
        return STORAGE_CONNECTION_STRING;
    }

    public void setAzureConnectionString(String accName, String accKey) {
        STORAGE_CONNECTION_STRING =
                "DefaultEndpointsProtocol=https;" +
                        "AccountName=" + accName + ";" +
                        "AccountKey=" + accKey + ";" +
                        "EndpointSuffix=core.windows.net";
    }

    public void setAzureConnectionString(String connectionString) {
        STORAGE_CONNECTION_STRING = connectionString;
    }

    public String getAPI_URI() {
        return API_URI;
    }
}
