// Stand-in for the MTOP gateway SDK (mtopsdk, not served): global settings, i.e. the environment
// and the gateway address of each environment.
package mtopsdk.mtop.global;

import java.util.EnumMap;
import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;

public class SDKConfig {
    private static final SDKConfig instance = new SDKConfig();

    private EnvModeEnum globalEnvMode = EnvModeEnum.ONLINE;
    private final Map<EnvModeEnum, String> gatewayUrls = new EnumMap<>(EnvModeEnum.class);

    private SDKConfig() {
        gatewayUrls.put(EnvModeEnum.ONLINE, "https://mtop-online.example/gw/");
        gatewayUrls.put(EnvModeEnum.PREPARE, "https://mtop-prepare.example/gw/");
        gatewayUrls.put(EnvModeEnum.TEST, "http://mtop-test.example/gw/");
    }

    public static SDKConfig getInstance() {
        return instance;
    }

    public void setGlobalEnvMode(EnvModeEnum envMode) {
        this.globalEnvMode = envMode;
    }

    public String getGatewayUrl() {
        return gatewayUrls.get(globalEnvMode);
    }

    public void setGatewayUrl(EnvModeEnum envMode, String url) {
        gatewayUrls.put(envMode, url);
    }
}
