// Stand-in for the generated MTOP request bean of the gateway API mtop.openalink.alinkapp.dsir.get.routers (the mtopclass beans of the MTOP SDK are not served).
package mtopclass.mtop.openalink.alinkapp.dsir.get.routers;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * Request of mtop.openalink.alinkapp.dsir.get.routers (the whole route table and offline package config of the app); the user id is sent only when set.
 */
public class MtopOpenalinkAlinkappDsirGetRoutersRequest implements IMTopRequest {
    private String apiName = "mtop.openalink.alinkapp.dsir.get.routers";
    private String version = "1.0";
    private boolean needLogin = false;
    private boolean needSession = false;
    private String requestContext = null;
    private String bonePlatform = null;
    private String appVersion = null;
    private String boneEnv = null;
    private String rnVersion = null;
    private String boneAppKey = null;
    private String boneVersion = null;
    private String userId = null;

    public String getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(String requestContext) {
        this.requestContext = requestContext;
    }

    public void setBonePlatform(String bonePlatform) {
        this.bonePlatform = bonePlatform;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBoneEnv(String boneEnv) {
        this.boneEnv = boneEnv;
    }

    public void setRnVersion(String rnVersion) {
        this.rnVersion = rnVersion;
    }

    public void setBoneAppKey(String boneAppKey) {
        this.boneAppKey = boneAppKey;
    }

    public void setBoneVersion(String boneVersion) {
        this.boneVersion = boneVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
