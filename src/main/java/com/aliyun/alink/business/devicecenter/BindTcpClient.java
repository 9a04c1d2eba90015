/*
 * Keeps one shared TCP client that connects on a background thread and reads text messages that
 * end in a closing brace. connect records the host and port, marks the client busy and hands
 * itself to a new BindTcpClientTask thread. That task shares the socket and stream fields and uses
 * readMessage and closeStreams. disconnect clears the busy flag and closes the streams, so a later
 * connect can start again.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class BindTcpClient {
    public static BindTcpClient instance = null;
    String host;
    int port;
    private byte[] readBuffer;
    Socket socket;
    InputStream inputStream;
    OutputStream outputStream;
    /**
     * True from connect until disconnect; while it is set, further connect calls are ignored.
     */
    boolean connecting;
    public final int retryLimit = 5;
    private Map<String, Object> extras = new HashMap<String, Object>();

    private BindTcpClient() {
        this.connecting = false;
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BindTcpClient getInstance() {
        if (instance == null) {
            instance = new BindTcpClient();
        }
        return instance;
    }

    public void connect(String host, int port) {
        if (connecting) {
            return;
        }
        ALog.d("AlinkDC_AlinkBindTCPClient", "connect begin!");
        this.connecting = true;
        this.host = host;
        this.port = port;
        new Thread(new BindTcpClientTask(this)).start();
    }

    public void disconnect() {
        this.connecting = false;
        this.closeStreams();
    }

    /**
     * Concatenates 1024-byte chunks until one ends with } or a read returns 0 or less. For
     * example, the chunks {"a": and 1} give {"a":1}. Each chunk is decoded separately with the
     * platform charset, and an empty string comes back when the first read fails.
     */
    final String readMessage() {
        int length;
        StringBuffer orderLog = new StringBuffer();
        while ((length = this.readChunk()) > 0) {
            String chunkLog = new String(this.readBuffer, 0, length);
            if (chunkLog.endsWith("}")) {
                orderLog.append(chunkLog);
                break;
            }
            orderLog.append(chunkLog);
        }
        return orderLog.toString();
    }
        
    private int readChunk() {
        // A fresh buffer on each call; readMessage decodes only the first length bytes of it.
        this.readBuffer = new byte[1024];
        int length;
        try {
            length = this.inputStream.read(this.readBuffer);
        } catch (Exception e) {
            // Any read error, including a closed stream, becomes -1, which ends readMessage's
            // loop.
            length = -1;
        }
        return length;
    }

    /**
     * Each close is tried on its own, so a failure in one still lets the others be closed; the
     * socket is skipped if it is already closed.
     */
    final void closeStreams() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.socket != null && !this.socket.isClosed()) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
