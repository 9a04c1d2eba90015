// Stand-in for the MTOP gateway SDK (mtopsdk, not served): the gateway client with its login
// session.
package mtopsdk.mtop.intf;

import android.content.Context;

import mtopsdk.mtop.domain.MtopRequest;

public class Mtop {
    private static Mtop instance;

    Context context;
    volatile String sid;
    volatile String userId;

    private Mtop(Context context) {
        this.context = context;
    }

    /**
     * The first call with a context creates the client; later calls (also with null) return it.
     */
    public static synchronized Mtop instance(Context context) {
        if (instance == null) {
            instance = new Mtop(context != null ? context.getApplicationContext() : null);
        } else if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void registerSessionInfo(String sid, String userId) {
        this.sid = sid;
        this.userId = userId;
    }

    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(this, request, ttid);
    }
}
