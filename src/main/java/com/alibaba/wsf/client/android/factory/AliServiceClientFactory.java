/*
 * Creates service clients from a configuration and picks the implementation by the config's
 * protocol string. It also keeps one shared client per configuration in a static map.
 * getAliServiceClient reads the map without locking, then checks again under the class lock before
 * creating, so concurrent callers with equal configs get one instance. createAliServiceClient
 * builds a new client on every call and also sets the default log level from the config.
 */
package com.alibaba.wsf.client.android.factory;

import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.IAliServiceClientConfig;
import com.alibaba.wsf.client.android.http.AliServiceHttpClient;
import com.alibaba.wsf.client.android.logging.LoggerFactory;
import com.alibaba.wsf.client.android.simple.http.AliServiceSimpleClient;
import com.alibaba.wsf.client.android.simple.tcp.TCPAliServiceClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <li>工厂类
 * 
 * 
 */
public class AliServiceClientFactory {
    
    /**
     * Keyed by the config's equals and hashCode, so equal configs share one client.
     */
    private static Map<IAliServiceClientConfig,IAliServiceClient> clients=new ConcurrentHashMap<IAliServiceClientConfig, IAliServiceClient>();

    /**
     * 获取{@link com.alibaba.wsf.client.android.IAliServiceClient}对象,同一配置复用同一对象<br>
     * 
     * @param config 配置
     */
    public static IAliServiceClient getAliServiceClient(IAliServiceClientConfig config) {
    	IAliServiceClient client=clients.get(config);
    	if(client==null){
    		synchronized (AliServiceClientFactory.class) {
				client=clients.get(config);
				if(client==null){
					client=createAliServiceClient(config);
					clients.put(config, client);
				}
			}
    	}
    	
    	return client;

    }
    
    public static IAliServiceClient createAliServiceClient(
    		IAliServiceClientConfig config){
        if (config == null) {
            throw new IllegalArgumentException("Conifg could not be null!");
        }

        String protocol = config.getProtocol();

        if (protocol == null) {
            throw new IllegalArgumentException(
                    "protocol defined in conifg could not be null!");
        }
        // This runs before the protocol check, so the log level changes even when the protocol
        // turns out to be unsupported.
        LoggerFactory.setDefaultLoglevel(config.getLogLevel());
        // Protocol names match case-insensitively: simple, http or simpletcp; anything else throws
        // UnsupportedOperationException.
        if (protocol.equalsIgnoreCase("simple")) {
            return new AliServiceSimpleClient(config);
        } else if (protocol.equalsIgnoreCase("http")) {
            return new AliServiceHttpClient(config);
        }else if (protocol.equalsIgnoreCase("simpletcp")) {
            return new TCPAliServiceClient(config);
        }

        throw new UnsupportedOperationException(
                "Get ali service client failed . Protocol " + protocol
                        + " is not support yet!");
    	
    }

}
