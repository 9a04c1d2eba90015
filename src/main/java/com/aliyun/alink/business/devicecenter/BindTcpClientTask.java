/*
 * Runs the TCP side of device binding on a worker thread. It tries up to five times to connect the
 * shared BindTcpClient socket to its host and port, waiting 1.5 s after each failure. It then
 * wraps the socket streams and keeps reading while the client's connecting flag stays true. Each
 * JSON object received is forwarded to the config callback. A GOT_UUID state stops the
 * configuration. When the loop ends, the connecting flag is cleared.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class BindTcpClientTask implements Runnable {
    final BindTcpClient tcpClient;

    BindTcpClientTask(BindTcpClient client) {
        tcpClient = client;
    }

    @Override
    public void run() {
        int count = 0;
        try {
            // The loop leaves early through break on the first successful connect, so the 1.5 s
            // sleep only follows failed attempts.
            while(count < 5) {
                count++;
                try {
                    tcpClient.socket = new Socket();
                    tcpClient.socket.setReuseAddress(true);
                    InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(tcpClient.host), tcpClient.port);
                    tcpClient.socket.connect(address, 3000);
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connect ok");
                    break;
                }
                catch(Exception e) {
                    e.printStackTrace();
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connect fail,time = " + count);
                    // Each failed attempt closes the half-built streams so the next attempt starts
                    // from a new Socket.
                    tcpClient.closeStreams();
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connect fail,closeStream");
                }

                try {
                    Thread.sleep(1500);
                }
                catch(Exception e) {
                    // an interrupted wait just moves on to the next attempt
                }
            }

            // If all five attempts fail, getting the streams from the unconnected socket throws
            // here, and the streams are closed again.
            try {
                tcpClient.inputStream = new DataInputStream(tcpClient.socket.getInputStream());
                tcpClient.outputStream = new DataOutputStream(tcpClient.socket.getOutputStream());
            }
            catch(Exception e) {
                ALog.e("alink input stream", "get socket input stream failed.");
                tcpClient.closeStreams();
            }

            while(tcpClient.connecting) {
                String response = tcpClient.readMessage();
                if((response != null) && (response.length() > 0)) {
                    ALog.d("AlinkDC_AlinkBindTCPClient", "get rsp=" + response);
                    // several JSON objects may arrive in one read; split them at the closing brace
                    String[] parts = response.trim().replace("\n", "").replace(" ", "").split("\\}");
                    for(int i = 0; i < parts.length; i++) {
                        String part = parts[i] + "}";
                        try {
                            JSONObject object = JSONObject.parseObject(part);
                            // Every parsed object is reported before its state is checked, so the
                            // GOT_UUID message itself also reaches the callback.
                            AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, object, null);
                            String state = object.getString("state");
                            if((state != null) && (state.equals("GOT_UUID"))) {
                                AlinkDeviceConfigBiz.getInstance().stopConfig();
                            }
                        }
                        catch(Exception e) {
                            // A fragment that does not parse is logged and skipped, and the
                            // remaining fragments are still handled.
                            ALog.d("AlinkDC_AlinkBindTCPClient", "recv parse error," + part + ",e=" + e);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Reached on normal exit and after any escaped exception, so the client is never left
        // marked as connecting once this thread ends.
        tcpClient.connecting = false;
    }
}
