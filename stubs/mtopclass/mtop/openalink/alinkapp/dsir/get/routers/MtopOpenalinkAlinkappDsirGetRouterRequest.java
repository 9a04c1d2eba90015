// Stand-in for the generated MTOP request bean of the gateway API mtop.openalink.alinkapp.dsir.get.router (the mtopclass beans of the MTOP SDK are not served).
package mtopclass.mtop.openalink.alinkapp.dsir.get.routers;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * Request of mtop.openalink.alinkapp.dsir.get.router (the route of one page code); the user id is sent only when set.
 */
public class MtopOpenalinkAlinkappDsirGetRouterRequest implements IMTopRequest {
    private String apiName = "mtop.openalink.alinkapp.dsir.get.router";
    private String version = "1.0";
    private boolean needLogin = false;
    private boolean needSession = false;
    private String requestContext = null;
    private String bizCode = null;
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

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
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
