/*
 * Holds one TCP or TLS socket to a fixed host and port; it sends raw bytes and reads framed
 * messages back. connect must run before send or reviceData, because it creates both the socket
 * and the buffered stream that reviceData reads from. reset closes the socket, and a later connect
 * replaces it. An incoming frame is found by scanning for a known header byte sequence, then
 * reading a big-endian length field and exactly that many body bytes. All TLS connections share
 * one static socket factory, which is rebuilt whenever a connection brings a different certificate
 * stream object.
 */
package com.alibaba.wsf.client.android.simple.tcp;

import com.alibaba.wsf.client.android.logging.Logger;
import com.alibaba.wsf.client.android.logging.LoggerFactory;
import com.alibaba.wsf.client.android.util.WSFTrustManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class Connection {

	private         String                 dstHost;
	private         int                    port;
	private volatile Socket                socket;
	private         boolean                keepAlive  = true;
	private         boolean                enableSSL  = false;
	private         InputStream            certFileStream  = null;     
	/**
	 * Buffered wrapper over the socket input, set by connect; reviceData reads only through it, so
	 * header scanning and body reads share one buffer.
	 */
	private         BufferedInputStream    source              = null;

	/** 唯一实例 */
	private static volatile SocketFactory socketFactory = null;
	
	/** 创建 socketFactory 时使用的证书流，受 Connection.class 锁保护 */
	private static InputStream factoryCertStream = null;
	
	
	private final static Logger logger = LoggerFactory.getInstance(Connection.class);

	/**
	 * Plain TCP with keep-alive on; nothing is opened until connect is called.
	 */
	public Connection(String dstHost, int port)
	{
	    init(dstHost, port, true, false, null);
	}
	
	public Connection(String dstHost, int port, boolean keepAlive)
    {
        init(dstHost, port, keepAlive, false, null);
    }
	
    public Connection(String dstHost, int port, boolean keepAlive, boolean enableSSL, InputStream certFileStream)
	{
	    init(dstHost, port, keepAlive, enableSSL, certFileStream);
	}
    

    public Connection(String dstHost, int port, boolean enableSSL, InputStream certFileStream)
    {
        this(dstHost, port, true, enableSSL, certFileStream);
    }
	
    
    /**
     * Only stores settings; the socket is created later by connect.
     */
    private void init(String dstHost, int port, boolean keepAlive, boolean enableSSL, InputStream certFileStream)
    {
        this.dstHost = dstHost;
        this.port = port;
        this.keepAlive = keepAlive;
        this.enableSSL = enableSSL;
        this.certFileStream = certFileStream;
    }

	/**
	 * Reads one frame from the stream: it skips bytes until headBytes appears in order, reads a
	 * lengthFieldLength-byte length, then reads the body. It blocks until a whole frame arrives or
	 * the stream ends.
	 */
	public byte[] reviceData(int headLength, int lengthFieldLength, boolean lengthIncludesHeader, boolean returnBodyOnly, byte[] headBytes) throws IOException 
	{
		
	    // headBytes is the header pattern to match, so its length must equal headLength and cannot
	    // be zero.
	    if(headLength == 0 || headBytes == null || headBytes.length != headLength)
	    {
	        throw new IllegalArgumentException("headLength and headBytes length must same,and could not be empty.");
	    }
	    
		int num = 0;
		
		for (int b = source.read(); b != -1; )
		{
		    //获取报文头
			if (num < headLength)
			{
				// num counts header bytes matched in a row, and any mismatch resets it to 0. For
				// example, with header {A,B}, reading A then B reaches num 2, and control falls
				// through to read the length field.
				if (headBytes[num] == (byte) b)
				{
					num++;
				}
				else
				{
					num = 0;
				}
				if (num < headLength)
				{
					// no heading detected, continue reading
					b = source.read();
					continue;
				}
			}
			
			//获取报文长度
			byte[] buffredData = readData(source, lengthFieldLength);
			// Only the first four bytes are combined, big-endian, so the length field is expected
			// to be four bytes long.
			int    dataLength  = bytesToInt(buffredData);
			
			if(!lengthIncludesHeader)
			{// 报文长度不包含报文头和长度域
			    // When the flag is false, the field value counts header and length field as well.
			    // For example, a field of 20 with a 2-byte header and a 4-byte field leaves a
			    // 14-byte body.
			    dataLength = dataLength - headLength - lengthFieldLength;
			}
			
			// The upper bound keeps header plus field plus body within int range for the result
			// array below.
			if (dataLength < 0 || dataLength > Integer.MAX_VALUE - headLength - lengthFieldLength)
			{
			    throw new IOException("invalid message length " + dataLength);
			}
			
			
			//获取报文正文
			byte[] data = readData(source, dataLength);
			
			logger.debug("reviced Data {} {} {} ",headBytes,buffredData, data);

			
			if(returnBodyOnly)
			{
			    return data;
			}
			
			//报文头+报文长度域+正文
			byte[] result = new byte[dataLength + headLength+ lengthFieldLength];
			System.arraycopy(headBytes, 0, result, 0, headLength);
			System.arraycopy(buffredData, 0, result, headLength, lengthFieldLength);
			System.arraycopy(data, 0, result, headLength + lengthFieldLength, dataLength);
			return result;
		}
		
		// Reached only when the stream ends before a complete header has been seen.
		return null;
	}

	
	/**
	 * Reads exactly dataLength bytes or throws EOFException. A length of 0 returns an empty array
	 * without reading.
	 */
	private byte[] readData(InputStream source, int dataLength) throws IOException 
	{
		if (dataLength < 0)
		{
			throw new IOException("invalid data length " + dataLength);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(dataLength, 8192));
		byte[] chunk = new byte[8192];
		int remaining = dataLength;
		while (remaining > 0)
		{
			// read may return fewer bytes than asked, so the loop keeps going until remaining
			// reaches zero.
			int n = source.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n == -1)
			{
				throw new EOFException("stream ended before " + dataLength + " bytes were read");
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public void send(byte[] data) throws IOException
    {
		try
		{
			// socket is null until connect has run; the flush pushes the bytes out before the call
			// returns.
			OutputStream sout = socket.getOutputStream();
	
			sout.write(data);
			sout.flush();
			logger.debug("Data bytes has send to server.data bytes is {}.", data);
		}
		catch (IOException e)
		{
		    logger.warn("send request failed!",e);
			throw e;
		}
	}

	/**
	 * Opens the socket, enables keep-alive as configured, and wraps the input stream.
	 * UnknownHostException becomes IllegalArgumentException; all other failures propagate
	 * unchanged.
	 */
	public void connect() throws Exception
	{
		try
		{
			logger.info("begin connect to remote.host is {} , port is {}, enableSSL {}", dstHost, port, enableSSL);
			if (! enableSSL)
			{
			    socket = new Socket(dstHost, port);
			}
			else
			{
			    // TLS sockets come from the shared factory, which trusts only what WSFTrustManager
			    // accepts from the certificate stream.
			    socket = getSocketFactory().createSocket(dstHost, port);
			}
			socket.setKeepAlive(keepAlive);
			source = new BufferedInputStream(socket.getInputStream());
			logger.info("end connect to remote.host is {} , port is {}, enableSSL {}", dstHost, port, enableSSL);
			
			// With linger on, closing the socket may block for up to 30 seconds while unsent data
			// drains.
			socket.setSoLinger(true, 30);
			logger.info("end connect to remote.host is {} , port is {}.", dstHost, port);
		}
		catch (UnknownHostException e)
		{
		    throw new IllegalArgumentException(e);
		}
		catch (Exception e)
		{
		  
			throw e;
		}
	}

	/**
	 * 获取 tlsSocketFactory 单例 
	 */
	private SocketFactory getSocketFactory() throws Exception
	{
	    // The cached factory is reused only for the identical stream object (reference equality),
	    // not for equal certificate content.
	    synchronized (Connection.class)
	    {
	        if (socketFactory != null && factoryCertStream == certFileStream)
	        {
	            return socketFactory;
	        }
	    }
	    
	    // Both checks run under the class lock so the factory and the certificate stream it was
	    // built from are always read together.
	    synchronized (Connection.class) 
	    {
	        if (socketFactory != null && factoryCertStream == certFileStream)
	        {
	            return socketFactory;
	        }
	        
	        // A new TLS context is built from this connection's certificate stream. Storing it in
	        // the statics replaces the factory for every later TLS connection.
	        WSFTrustManager tm = new WSFTrustManager(certFileStream);
	        SSLContext sslContext = SSLContext.getInstance("TLS");
	        sslContext.init(null, new TrustManager[] { tm }, null);
	        
	        socketFactory = sslContext.getSocketFactory();
	        factoryCertStream = certFileStream;
	        return socketFactory;
	    }
	}
	
	
	/**
	 * Closes the current socket if one exists. A close failure is only logged, and the field keeps
	 * the closed socket until connect assigns a new one.
	 */
	public synchronized void reset()
	{
			logger.warn("connect will create.", dstHost, port);
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
			logger.warn("Close connect failed!", e);
		}
	}

	/**
	 * Big-endian decode of bytes 0..3; for example, 00 00 01 02 gives 258.
	 */
	private static int bytesToInt(byte[] bytes) 
	{
		int num = bytes[0] << 24 & 0xFF000000 | bytes[1] << 16 & 0xFF0000
				| bytes[2] << 8 & 0xFF00 | bytes[3] & 0xFF;
		return num;
	}

}
