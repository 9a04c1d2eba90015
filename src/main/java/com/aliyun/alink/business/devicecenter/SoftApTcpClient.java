/*
 * Sends the provisioning data to the device's soft AP as JSON over TCP and returns its reply.
 * connectAndExchange makes up to maxRetries connection attempts, then writeAndRead writes the data
 * and collects the reply. closeStreams releases the socket and streams both after a failed attempt
 * and after the reply is read.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class SoftApTcpClient
{
  /**
   * The total number of connection attempts, not extra attempts after the first.
   */
  public final int maxRetries = 5;
  /**
   * Default device port; the system property alink.softap.port, when set to an integer, takes its
   * place.
   */
  public final int port = 65125;
  private String host = "";
  private byte[] buffer = null;
  private InputStream inputStream;
  private OutputStream outputStream;
  private Socket socket;
  private Map data;
  
  public SoftApTcpClient(String paramString, Map paramMap) {
    ALog.d("AlinkDC_AlinkSoftAPTCPClient", "data=" + JSON.toJSONString(maskedForLog(paramMap)));
    this.buffer = new byte[1024];
    this.host = paramString;
    this.data = paramMap;
  }

  public String connectAndExchange()
  {
    ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect begin!");
    int i = 0;
    // Each failed attempt closes the socket and waits 1.5 seconds; each connect times out after 10
    // seconds.
    while (i < maxRetries)
    {
      i++;
      try
      {
        this.socket = new Socket();
        this.socket.setReuseAddress(true);
        InetSocketAddress localInetSocketAddress = new InetSocketAddress(InetAddress.getByName(this.host), Integer.getInteger("alink.softap.port", port));
        this.socket.connect(localInetSocketAddress, 10000);
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect ok");
      }
      catch (Exception e)
      {
        e.printStackTrace();
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect fail,time = " + i);
        closeStreams();
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect fail,closeStream");
        try
        {
          Thread.sleep(1500L);
        }
        catch (Exception localException2)
        {
        }
        continue;
      }
      break;
    }
    // After five failed attempts the socket is already closed, so writeAndRead returns an empty
    // string instead of throwing.
    String str = writeAndRead();
    ALog.d("AlinkDC_AlinkSoftAPTCPClient", "rsp=" + str);
    return str;

  }

  private String writeAndRead()
  {
	  try {
	      if ((this.socket != null) && (!this.socket.isClosed())) {
	        this.inputStream = this.socket.getInputStream();
	        this.outputStream = this.socket.getOutputStream();
	        this.outputStream.write(JSON.toJSONString(this.data).getBytes());
	        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "writeAndRead(),write done");
	        StringBuilder localStringBuilder = new StringBuilder();

	        // read until a chunk ends the JSON response or the stream ends
	        while (true)
	        {
	          int i = readFromSocket();
	          // readFromSocket returns -1 on a read error too, so an error ends the reply just as
	          // end of stream does, keeping what was read so far.
	          if (i <= 0) {
	            break;
	          }
	          // Each chunk of up to 1024 bytes is decoded on its own with the platform default
	          // charset.
	          String str = new String(this.buffer, 0, i);

	          ALog.d("AlinkDC_AlinkSoftAPTCPClient", "read,data=" + str);
	          localStringBuilder.append(str);
	          if (str.endsWith("}"))
	          {
	            break;
	          }
	        }
	        closeStreams();

	        return localStringBuilder.toString();
	      }
	      ALog.d("AlinkDC_AlinkSoftAPTCPClient", "writeAndRead(),socket is null or close");

	      return "";
	    }
	    catch (Throwable throwable)
	    {
	      // Checked I/O exceptions leave this method unchecked, without a throws clause.
	      throw sneakyThrow(throwable);
	    }
  }

  private int readFromSocket()
  {
	  ALog.d("AlinkDC_AlinkSoftAPTCPClient", "readFromSocket()");
	    try {
	      return this.inputStream.read(this.buffer);
	    }
	    catch (Exception e)
	    {
	      ALog.d("AlinkDC_AlinkSoftAPTCPClient", "readFromSocket(),e" + e);

	    }
	return -1;
  }

  public void closeStreams()
  {
    try
    {

	      if (this.outputStream != null)
	        this.outputStream.close();
	      if (this.inputStream != null)
	        this.inputStream.close();
	      if ((this.socket != null) && (!this.socket.isClosed()))
	        this.socket.close();

    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }

  // copy of the payload for logging, with the Wi-Fi password hidden
  private static Map maskedForLog(Map paramMap)
  {
    // The passed map itself is left unchanged, so the real password is still the one sent; a null
    // map is logged as null.
    if (paramMap == null)
      return null;
    Map copy = new HashMap(paramMap);
    if (copy.containsKey("passwd"))
      copy.put("passwd", "******");
    return copy;
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
  {
    // At the call site T is inferred as RuntimeException, so no throws clause is needed; the
    // method never returns, and its return type only lets callers write throw sneakyThrow(t).
    throw (T) throwable;
  }
}
