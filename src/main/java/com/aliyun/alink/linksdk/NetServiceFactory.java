/*
 * Static registry of the transport and auth objects that MtopNet sends through. setTransportType
 * picks MtopBusImpl for 1 and SessionTransport for 2, and setAuthType picks LoginAuthProvider for
 * 1.
 */
package com.aliyun.alink.linksdk;

public class NetServiceFactory {
    private static MtopBusService transport;
    private static int transportType;

    public static MtopBusService getTransport() {
        return transport;
    }

    private static MtopBusContext auth;
    private static int authType;

    public static MtopBusContext getAuth() {
        return auth;
    }



    static public void setTransportType(int type){
        transportType = type;
        // Any other type only records the number and keeps the previous transport, which stays
        // null if none was ever set.
        if(1==transportType){
            transport = new MtopBusImpl();
        }else if(2==transportType){
            transport = new SessionTransport();
        }
    }

    static public void setAuthType(int type){
        authType = type;
        // Any type other than 1 leaves the previous auth provider in place.
        if(1 ==authType){
            auth = new LoginAuthProvider();
        }
    }


}
