/*
 * Builds a TransitoryRequest from a request bean by reflection and sends it through
 * AlinkSenderHelper, with an MTopCallListener built from this instance and the bean as its
 * listener. The caller's context object travels along as the invoked context.
 */
package com.aliyun.alink.business.mtop;

import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.linksdk.MTopCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Sends an MTOP request bean and reports its result to the listener (through MTopCallListener).
 * The bean's apiName/API_NAME, version/VERSION and needEcode/needSession fields give the api, its
 * version and whether the session goes along; its other non-null fields are the api's params.
 */
public class MTopBusiness {
    public IListener listener;

    public interface IListener {
        void onSuccess(IMTopRequest request, MTopResponse response);

        void onFailed(IMTopRequest request, MTopResponse response);

        boolean needUISafety();
    }

    public MTopBusiness(IListener listener) {
        this.listener = listener;
    }

    public void request(IMTopRequest request, Object context) {
        TransitoryRequest tRequest = new TransitoryRequest();
        tRequest.setInvokedContext(context);
        Boolean session = null;
        // Walks from the bean's class up to, but not including, Object, so inherited fields count;
        // if a subclass and its superclass both declare apiName, the superclass value is set last
        // and wins.
        for (Class<?> c = request.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // A static field is read only when its name is all upper case, such as API_NAME; a
                // static field named apiName is skipped.
                if (Modifier.isStatic(field.getModifiers()) && !field.getName().equals(field.getName().toUpperCase())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(request);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                // Underscores are dropped and case folded: API_NAME and apiName both become
                // apiname, and VERSION becomes version.
                String name = field.getName().replace("_", "").toLowerCase();
                if (name.equals("apiname")) {
                    // The value must be a String or null or the cast throws ClassCastException;
                    // the same holds for version.
                    tRequest.setMethod((String) value);
                } else if (name.equals("version")) {
                    tRequest.putOpts("ver", (String) value);
                } else if (name.equals("needecode") || name.equals("needsession")) {
                    // Either flag being true makes session true, and once true it stays true for
                    // later fields.
                    session = Boolean.TRUE.equals(value) || Boolean.TRUE.equals(session);
                } else if (value != null && !name.equals("needlogin") && !name.equals("extra")
                        && !name.equals("requestcontext") && !name.equals("serialversionuid")) {
                    // Params keep the field's real name and null values are left out; for example
                    // a field deviceId holding "d1" becomes param deviceId=d1.
                    tRequest.putParam(field.getName(), value);
                }
            }
        }
        // The session option is sent only when the bean declares at least one of the two flags.
        if (session != null) {
            tRequest.putOpts("session", String.valueOf(session));
        }
        AlinkSenderHelper.getInstance().asyncSend(tRequest, new MTopCallListener(this, request));
    }
}
