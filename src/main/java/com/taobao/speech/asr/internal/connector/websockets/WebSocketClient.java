/*
 * Adapts an OkHttp WebSocket to a Listener. connect builds the upgrade request from the URI and
 * the extra headers, and OkHttp's events become onConnect, onMessage, onDisconnect and onError.
 * mWebSocket is set as soon as connect starts and cleared only when the socket closes or fails. So
 * it blocks a second connect and lets send hand data to OkHttp before the socket opens, while
 * mConnected turns true only on open.
 */
package com.taobao.speech.asr.internal.connector.websockets;

import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * WebSocket client with listener callbacks on the socket's thread. A refused handshake is reported
 * to onError as an HttpResponseException carrying the HTTP status.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private static final int NORMAL_CLOSURE = 1000;
    /**
     * One OkHttp client shared by every instance. A read timeout of 0 disables read timeouts, so a
     * socket that waits long for a server message is not dropped, while opening is limited to 10
     * seconds.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .build();

    private final URI mURI;
    private final Listener mListener;
    private final List<BasicNameValuePair> mExtraHeaders;
    private volatile WebSocket mWebSocket;
    private volatile boolean mConnected;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        mURI = uri;
        mListener = listener;
        mExtraHeaders = extraHeaders;
    }

    public void connect() {
        if (mWebSocket != null) {
            return;
        }
        String scheme = mURI.getScheme();
        String url = ("wss".equals(scheme) ? "https" : "http") + mURI.toString().substring(scheme.length());
        Request.Builder builder = new Request.Builder().url(url);
        if (mExtraHeaders != null) {
            for (BasicNameValuePair header : mExtraHeaders) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        mWebSocket = sClient.newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mConnected = true;
                mListener.onConnect();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mListener.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                mListener.onMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with the same code so the closing handshake completes
                // and onClosed follows.
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                mConnected = false;
                // Clearing the socket lets connect open a new one.
                mWebSocket = null;
                mListener.onDisconnect(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                mConnected = false;
                mWebSocket = null;
                // A response other than 101 means the upgrade was refused, so onError gets its
                // HTTP status. Otherwise the failure itself is passed on, wrapped in an Exception
                // when it is not one.
                if (response != null && response.code() != 101) {
                    mListener.onError(new HttpResponseException(response.code(), response.message()));
                } else if (t instanceof Exception) {
                    mListener.onError((Exception) t);
                } else {
                    mListener.onError(new Exception(t));
                }
            }
        });
    }


    public void disconnect() {
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            webSocket.close(NORMAL_CLOSURE, null);
        }
        // mWebSocket stays set until onClosed or onFailure, so a connect right after disconnect
        // does nothing until then.
        mConnected = false;
    }

    public void send(String data) {
        WebSocket webSocket = mWebSocket;
        // With no socket, the data is dropped silently.
        if (webSocket != null) {
            webSocket.send(data);
        }
    }

    public void send(byte[] data) {
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            webSocket.send(ByteString.of(data));
        }
    }

    public boolean isConnected() {
        return mConnected;
    }
}
