/*
 * Sends requests to a server over one Connection and manages the session and device identity that
 * wrap them. A request passes through encode, then doRequest, which calls initConnection to
 * connect and register if the client is not active. doSimpleRequest then writes the bytes, and
 * tcpResponseParser is asked for the response matching the message id; decode unwraps it and
 * updates the stored session and device ids. The volatile state moves from WatingInit to Inited to
 * Actived during initConnection; disconnect sets Killed, and inactive sets WatingInit to force the
 * next request to reconnect. The lock serializes connection setup with the heartbeat task, which
 * sends heartbeats at growing intervals while no other traffic is written.
 */
package com.alibaba.wsf.client.android.simple.tcp;

import com.alibaba.wsf.client.android.AbstractAliServiceClient;
import com.alibaba.wsf.client.android.IAliServiceClientConfig;
import com.alibaba.wsf.client.android.IDownstreamCommandListener;
import com.alibaba.wsf.client.android.ILoginListener;
import com.alibaba.wsf.client.android.IRequest;
import com.alibaba.wsf.client.android.ISecretKeyGennerator;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.RequestHandleExecption;
import com.alibaba.wsf.client.android.exception.SessionInvalidException;
import com.alibaba.wsf.client.android.logging.Logger;
import com.alibaba.wsf.client.android.logging.LoggerFactory;
import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.simple.SimpleProtocolHelper;
import com.alibaba.wsf.client.android.simple.SimpleRequest;
import com.alibaba.wsf.client.android.statistics.Statistician;
import com.alibaba.wsf.client.android.util.NamingThreadFactory;
import com.alibaba.wsf.client.android.util.PropertyHolder;
import com.alibaba.wsf.common.ActiveRequestPayload;
import com.alibaba.wsf.common.ActiveResponsePayload;
import com.alibaba.wsf.common.ChallengeCodeRequestPayload;
import com.alibaba.wsf.common.ChallengeCodeResponsePayload;
import com.alibaba.wsf.common.HeartbeatPayload;
import com.alibaba.wsf.common.MessageType;
import com.alibaba.wsf.common.ResponsePayload;
import com.alibaba.wsf.common.ResultCode;
import com.alibaba.wsf.common.SimpleMessage;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class TCPAliServiceClient extends	AbstractAliServiceClient<SimpleRequest, byte[]> {
	
	private static Logger logger = LoggerFactory.getInstance(TCPAliServiceClient.class);

	
	private final Statistician statistician  = new Statistician();

	/**
	 * Null until a challenge code exchange succeeds; getEncryptKey prefers it over the generated
	 * secret key.
	 */
	private String challengeCode = null;
	
	/**
	 * Only the latest task keeps running; initConnection kills the previous one before scheduling
	 * a new one.
	 */
	private HeatbeatCommand heatBeatCommand ; 

	private final ScheduledExecutorService scheduledExecutorService = Executors
			.newScheduledThreadPool(1, new NamingThreadFactory("TCPHeatBeat",
					true));


	/**
	 * volatile so that initConnection's unlocked fast-path check sees updates from other threads.
	 */
	private volatile ClientState		state = ClientState.WatingInit;
	
	/**
	 * Counts consecutive failed connection attempts; it is reset to 0 on success or once
	 * maxReconnectCount is reached.
	 */
	private AtomicInteger currentConnectedCount = new AtomicInteger(0);
	
	
	private   int maxReconnectCount = 10;
	
	private final PropertyHolder sessionHolder;

	private final PropertyHolder deviceHolder;
	
	private final ISessionStateListener sessionStateListener;
	private IDownstreamCommandListener pushCommandListener;
	private final ILoginListener loginListener;


	private Connection connection;

	/**
	 * Held while initConnection sets up the connection and while a heartbeat runs, so the two
	 * never interleave.
	 */
	private final ReentrantLock lock; 
	
	private TCPResponseParser tcpResponseParser;
	
	
	

	@SuppressWarnings("unchecked")
	public TCPAliServiceClient(IAliServiceClientConfig config) {
		super(config);
		sessionHolder = new PropertyHolder(config.getTempWorkPath()+"/session","session.tcp");
		deviceHolder = new PropertyHolder(config.getTempWorkPath()+"/device","device");				
		sessionStateListener = (config.getSessionStateListener()==null?ISessionStateListener.LAZY_LISTENER:config.getSessionStateListener()); 
		pushCommandListener = (config.getDownstreamCommandListener()==null?IDownstreamCommandListener.LAZY_LISTENER:config.getDownstreamCommandListener()); 		
		loginListener = (config.getLoginListener()==null? ILoginListener.LASY_LISTENER:config.getLoginListener());
		
		String host = config.getHost();
		// A host written as name:port is split; otherwise port 443 is used.
		if (host.contains(":")) {
			String[] strings = host.split(":");
			connection = new Connection(strings[0], Integer.valueOf(strings[1]), config.enableSSL(), config.certFileStream());
		} else {
			connection = new Connection(host, 443, config.enableSSL(), config.certFileStream());
		}
		
        lock = new ReentrantLock();
		
		tcpResponseParser = new TCPResponseParser( pushCommandListener,   config.getMarshaller(), this,sessionHolder,deviceHolder, config.getDisconnectCommandListener() );


	}



    /**
     * Parses the raw response, saves its session and device ids, and unmarshals the result data
     * into clz. An empty result gives null. Any failure, including a save error, is wrapped in
     * RequestHandleExecption.
     */
    @Override
	protected  <R> R decode(byte[] bytes,  Class<R> clz,  IMarshaller marshaller) {

		ResponsePayload response = null;

		try {
			response = ResponsePayload.create(bytes,"UTF-8");
			int resultCode = response.getResultCode();
			
			handleSession(response.getSessionId(),resultCode);
			
			handleDevice(response.getDeviceId());
						
			byte[] resultBytes = response.getResultData();
			
			if(resultBytes == null || resultBytes.length == 0)
			 return null;				
			
			return marshaller.unmarshal(resultBytes, clz);

		} catch (Exception e) {			
			logger.error("decode response failed! response is " + response,e);			
            throw new RequestHandleExecption(e);
		}
	}

	private void handleDevice(String deviceId) throws IOException {
		deviceHolder.save(deviceId);
		
	}

	/**
	 * A session counts as invalid when sessionId is null or the code maps to loginError; the
	 * stored session is then cleared. onSessionEffective fires only when save returns true.
	 * Exceptions from either listener call are logged and swallowed.
	 */
	private void handleSession(String sessionId, int resultCode) throws IOException {
		
		logger.debug("handle session, sessionId is {} , code is {}.",sessionId,resultCode);
		
		if(sessionIsInvalid(resultCode,sessionId) )
		{
			sessionHolder.clear();
			try{
				logger.debug("befor invoke onSessionInvalid , sessionStateListener is {}.",sessionStateListener);
				sessionStateListener.onSessionInvalid();
				logger.debug("after invoke onSessionInvalid , sessionStateListener is {}.",sessionStateListener);
			} 
			catch (Exception e) 
			{
				logger.error("invoke onSessionInvalid , sessionStateListener is " + sessionStateListener,e);
			}		
		}
		else 
		{
			if(sessionHolder.save(sessionId)){
				try{
					
					logger.debug("befor invoke onSessionEffective , sessionStateListener is {}.",sessionStateListener);
					sessionStateListener.onSessionEffective();
					logger.debug("after invoke onSessionEffective , sessionStateListener is {}.",sessionStateListener);
				}
				catch (Exception e) {
					logger.error("invoke onSessionEffective , sessionStateListener is " + sessionStateListener,e);
				}					
			}
		}
		
	}

	@Override
	protected SimpleRequest encode(IRequest request,IMarshaller marshaller) {		
		return (SimpleRequest)request;
	}

	/**
	 * Ordinary requests wait up to 20 seconds for their response.
	 */
	@Override
	protected byte[] doRequest(SimpleRequest wrappedRequst) {		
		return doRequest(wrappedRequst,true,TimeUnit.SECONDS,20);
	}
	

	protected byte[] doRequest(SimpleRequest wrappedRequst,boolean waitResponse,TimeUnit timeUnit,int timeout) {		
		doConnect();		
		return doSimpleRequest(wrappedRequst, waitResponse,timeUnit,timeout);
	}
	
	
	
	protected byte[] doRequest(SimpleMessage message,boolean waitResponse,TimeUnit timeUnit ,int timeout) {		
		doConnect();		
		return doSimpleRequest(message, waitResponse,timeUnit,timeout);
	}
	
	/**
	 * Makes sure the client is active before sending. An IOException is wrapped in
	 * RequestHandleExecption, and a false result from initConnection becomes
	 * IllegalStateException.
	 */
	private void doConnect()  {
		
		try {
	        if (!initConnection())
	        {			            
	            logger.warn("handle request failed!,Connection is not available yet!");
	            throw  new IllegalStateException("handle request failed!,Connection is not available yet!");
	        }
        } catch (IOException e) {
        	throw new RequestHandleExecption(e);
        }
	}
	
	/**
	 * Wraps the request with the currently stored session and device ids before sending.
	 */
	byte[] doSimpleRequest(SimpleRequest wrappedRequest,boolean waitResponse,TimeUnit timeUnit,int timeout) {
		
		SimpleMessage   message = null ;

		try {
			 message = SimpleProtocolHelper.createRequestMessage(wrappedRequest,sessionHolder.get(),deviceHolder.get(),marshaller);
			
		} catch (Exception e) {
			logger.error("encode message failed!request is " + wrappedRequest,e);
			throw new RequestHandleExecption(e);
		} 		
		
        return doSimpleRequest(message, waitResponse,timeUnit,timeout);
		

	}
	
	/**
	 * Sends the message and, if waitResponse is set, waits for the response with the same message
	 * id. A null response is returned as is.
	 */
	byte[] doSimpleRequest(SimpleMessage message,boolean waitResponse,TimeUnit timeUnit,int timeout) {
        
		int messageId = message.getMessageId();
		
        logger.debug("send request. messageid is {} , messtype is {}.",messageId,message.getMessageType());

        
        byte[] bytes = message.getBytes("UTF-8");
        
		boolean send = false;
		try {
			send = send(bytes,message);
		} catch (IOException e) {
			// A write failure moves the state back to WatingInit, so the next request runs
			// initConnection again.
			inactive();
			throw new RequestHandleExecption(e);
		}
		
		if(! send)
		{		            
		    logger.warn("handle request failed!,Connection is not available yet!");
		    throw  new IllegalStateException("handle request failed!,Connection is not available yet!");
		}
		
		// Records bytes written; the heartbeat uses the last write time from statistician to
		// decide when it is due.
		handleWrite(bytes.length);		
		
		
		if(waitResponse) 
		{
		    byte[] response = tcpResponseParser.getResponse(messageId, timeUnit, timeout , state);
		                
		    logger.debug("get response. messageid = {}",messageId);
		    
		    if(response !=null )
		    {
		        handleRead(response.length + 13);
		    }
		                    
		    return response;
		}
        else
        {
            return null;
        }
    }

    private boolean send(byte[] bytes,SimpleMessage message) throws IOException	{
		if(needSend(message)){
			connection.send(bytes);
			return true;
		}
		return false;		
	}

	/**
	 * While Killed, only active-request messages may go out, which lets the registration step in
	 * initConnection run during a retry.
	 */
	private boolean needSend(SimpleMessage message) {
		if(isKilled()){
			//如果client不可用的话,
			// 仅仅active消息能发送
			if(message.getPayload() instanceof ActiveRequestPayload)
				return true;
			else return false;
		}
		else{
			return true;
		}
	}


	 /**
	  * Returns true immediately if the client is already active; otherwise it connects and
	  * registers under the lock. Each exit path unlocks by hand. A failure marks the client
	  * Killed, waits 2 seconds and calls itself again, until maxReconnectCount consecutive
	  * failures raise IllegalStateException. An interrupt while waiting for the lock returns
	  * false.
	  */
	 private boolean initConnection()  throws IOException {
		 
		 if(state.isActived())
		 {
		     return true;
		 }
			
	     try
        {
            //20秒超时
	         if (!lock.tryLock(20,TimeUnit.SECONDS))
	         {
                 logger.warn("Connection is not available yet!");
                 throw  new IllegalStateException("Connection is not available yet!");
	         }
	         
	         try 
	         {
    	         // Checked again under the lock because another thread may have finished
    	         // connecting while this one waited.
    	         if(state.isActived())
    	         {
    	             lock.unlock();
    	             return true;
    	         }
    	         
    	         logger.debug("invoke initConnection()");
    			
    	 		//建立连接
    			connection.reset();
    			connection.connect();
    			
                // The parser is restarted after each new connect.
                tcpResponseParser.stop();
    			tcpResponseParser.start();
    			
	    		// Inited is set before the handshake so that the handshake messages are not
	    		// blocked as they would be in the Killed state.
	    		state = ClientState.Inited;
	    		
	    		// A non-zero challenge result throws IllegalStateException, which leads to the
	    		// retry path below.
	    		if(config.enableChallengeCode()){
	    			handleChanllengeCodeResponse(sendChallengeCodeRequest());
	    		}
	    			    		
	    		// 发送找回sessionId的请求
    			if(!sendActiveRequest()){
    				lock.unlock();
                    return false;    				
    			}
    			    			
    			// A missing session or device id after registration asks the login listener to log
    			// in.
    			if(sessionHolder.get()==null || deviceHolder.get()==null){
    				// need do login	
    				loginListener.needDoLogin();				
    			}
    			
    			// These are heartbeat delays in seconds, used in order; the default grows 10, 20,
    			// 40, then stays at 60.
    			int[] heatbeatinterval = config.getHeatbeatInterval();
    			
    			if(heatbeatinterval == null) {
    				heatbeatinterval = new int[] {10,20,40,60};
    			}
    			
    			if(heatBeatCommand!=null){
    				heatBeatCommand.kill();
    			}
    			
    			heatBeatCommand = new HeatbeatCommand(heatbeatinterval);
    			
    			// The first run is immediate; after that the task schedules itself.
    			scheduledExecutorService.execute(heatBeatCommand);
    			
    			state = ClientState.Actived;
    			
    			currentConnectedCount.set(0);
    	        
    			lock.unlock();
    	        return true;
    	        
	         } 
	         catch(SessionInvalidException e)
	         {
	             lock.unlock();
	             throw e;
	         }
	         catch (Exception e) 
	         {                    
	             lock.unlock();
                 // Setting Killed here keeps the state from being read as active during the retry.
                 disconnect();	        
                
                 if(currentConnectedCount.incrementAndGet() >= maxReconnectCount)
                 {
                     disconnect();
                     currentConnectedCount.set(0);
                     
                     logger.warn("reconnect count is more than max reconnect count");               
                     throw  new IllegalStateException("reconnect count is more than max reconnect count");
                     
                 }
                 
                 try {
                     TimeUnit.SECONDS.sleep(2);
                } catch (InterruptedException e2) 	{				
                }
                logger.warn("connect to remote failed!begin to reconnect.Because of " + e.getMessage());
                return initConnection(); 
             } 
        }
        catch(InterruptedException e)
        {
            logger.warn("InterruptedException {} ",Thread.currentThread());  
        }
         		 
		return false;	
	}

	
	private void handleChanllengeCodeResponse(ChallengeCodeResponsePayload challengeCodeResponsePayload){
		
		int resultCode = challengeCodeResponsePayload.getResultCode();
		
		logger.info("handle ChanllengeCode reqsponse. result code = {} , ChanllengeCode is  = {}",resultCode,
				challengeCodeResponsePayload.getChallengeCode()
				);

		
		if(resultCode!=0){
			
			logger.error("could not get chanllengeCodeResponse .Please check! ");
			
			throw new IllegalStateException("could not get chanllengeCodeResponse .Please check! ");
		}
		
		
		// The code is stored as text, and getEncryptKey returns it from then on.
		challengeCode = String.valueOf( challengeCodeResponsePayload.getChallengeCode());
		
	}
	
	@SuppressWarnings("unchecked")
	private ChallengeCodeResponsePayload sendChallengeCodeRequest(){


		
		ChallengeCodeRequestPayload payload = new ChallengeCodeRequestPayload(getSecretKey());
		
		SimpleMessage simpleMessage = new SimpleMessage(MessageType.ChallengeCodeRequest.getNum(), payload);
		
		logger.info("send challenge Code request. messageid = {}",simpleMessage.getMessageId());

		
		ChallengeCodeResponsePayload responsePayload= ChallengeCodeResponsePayload
		.create(doSimpleRequest(simpleMessage,true,TimeUnit.SECONDS,5),"UTF-8");
		
		logger.info("send challenge Code request successed. messageid = {},result is {}",simpleMessage.getMessageId(),responsePayload.getResultCode());

		return responsePayload;

	}
	
	
	
	/**
	 * Maps the registration result. An invalid stored session is cleared, reported and thrown as
	 * SessionInvalidException. sessionInvalid with no stored session is accepted without saving a
	 * device id. Any other non-success code throws IllegalStateException. On success the device id
	 * is saved, and a save failure is only logged.
	 */
	private boolean handleActiveResponse( ActiveResponsePayload activeResponsePayload , String sesstionId)
	 
	{				
		
		int resultCode = activeResponsePayload.getResultCode();

		logger.info("handle active reqsponse. result code = {} , deviceId = {} , sessionId = {}",resultCode,activeResponsePayload.getDeviceId(),sesstionId);

		if (resultCode == ResultCode.sessionInvalid.getCode() && sesstionId != null)
		{
			
			clearSession();
			
			sessionStateListener.onSessionInvalid();
			
			throw new SessionInvalidException("session is invalid,invalid session is " + sesstionId);	
		}
		else if ( resultCode == ResultCode.sessionInvalid.getCode() && sesstionId == null )
		{
			return true;
		}
		else if(resultCode != ResultCode.right.getCode()){
			
			String errorMessage = "could not register device .Please check!" 
	        				+ "deviceId is " + activeResponsePayload.getDeviceId() 
	        				+ " , session id is " + sesstionId;
			
			logger.error(errorMessage);
			
			throw new IllegalStateException(errorMessage);
		}
		
		
		try {
			deviceHolder.save(activeResponsePayload.getDeviceId());
		} catch (IOException e) {
			logger.error("save deviceId failed.",e);
		}
		
		return true;	
			
	}
	
	/**
	 * Sends the stored session id, device id and generated secret key, and waits up to 5 seconds
	 * for the reply.
	 */
	private boolean sendActiveRequest() {
		
		String sessionId = sessionHolder.get();
				
		String deviceIdkey = deviceHolder.get() ;		
		
		String secretKey = getSecretKey();
		
		ActiveRequestPayload payload = null;
		
		payload = new ActiveRequestPayload(sessionId, deviceIdkey, secretKey,0 );
				
		
		
		SimpleMessage simpleMessage = new SimpleMessage(MessageType.ActiveRequest.getNum(), payload);
		
		logger.info("send active request. messageid = {} ,sessionid = {} , deviceId = {}",
				simpleMessage.getMessageId(),sessionId,deviceIdkey);
		
		ActiveResponsePayload responsePayload = ActiveResponsePayload.create(doSimpleRequest(simpleMessage,true,TimeUnit.SECONDS,5),"UTF-8" );		
				
		logger.info("send active request successed. messageid = {} ,sessionid = {} , deviceId = {} , result is {}",
				simpleMessage.getMessageId(),sessionId,deviceIdkey,responsePayload.getResultCode());
		
		return handleActiveResponse(responsePayload,sessionId);
	

		
	}

	

	String getEncryptKey() {
		String _challengeCode = challengeCode ;
		return  _challengeCode==null?getSecretKey():_challengeCode;
	}

	private String getSecretKey() {		
		ISecretKeyGennerator secretKeyGennerator = config.getSecretKeyGennerator();		
		return  (secretKeyGennerator==null?null:secretKeyGennerator.gennerate());
	}

	private void handleRead(int readTotal){
		statistician.doRead(readTotal);
	}

	private void handleWrite(int writeTotal){
		statistician.doWrite(writeTotal);
	}

	/**
	 * True when there is no session id or the result code maps to loginError.
	 */
	private boolean sessionIsInvalid(int resultCode,String sessionId){		
		return sessionId==null || ResultCode.loginError.equals(ResultCode.getResultCode(resultCode));
	}



    boolean isInited() {
		return state.isInited();
	}



	boolean isActived() {
		return state.isActived();
	}
	
	boolean isKilled() {		
		return state.isKilled();
	}


	
	/**
	 * Changes the state only; the socket stays open until the next reset in initConnection.
	 */
	public void disconnect() {

		logger.warn("Connection will be disconnect.");

		state = ClientState.Killed;

	}

	public void clearSession() {
		try {			
			sessionHolder.clear();
		} catch (IOException e) {		
			logger.error("clear session failed!",e);
		}
	}

	/**
	 * Self-rescheduling heartbeat. It is due once the current interval has passed since the last
	 * write, so regular request traffic keeps pushing heartbeats back.
	 */
	private class HeatbeatCommand implements Runnable {

		private int nowIndex = 0;	
		
		private boolean killed = false ;
		
		private final int[] timeInterval ;
		
		HeatbeatCommand(int[] timeInterval) {
			this.timeInterval = timeInterval;
		}
		
		
		public void kill() {
			killed = true;
		}
			
		@Override
		public void run() {			

			if(killed){
				return ;
			}
			
			long nowTime = System.currentTimeMillis();
						
			// For example, with intervals {10,20,40,60}, index 0 and a last write at 100000 ms,
			// the heartbeat is due at 110000 ms.
			long shouldInvokeTime = statistician.getLastWriteTime() + timeInterval[this.nowIndex] * 1000L ;			
								
			logger.debug("heatbeat nowIndex is {} , nowTime is {} , shouldInvokeTime is {}. ",nowIndex,nowTime,shouldInvokeTime);
													
			// The times are compared in whole seconds, so a heartbeat due within the current
			// second is sent now.
			if(shouldInvokeTime/1000 <= nowTime/1000){
				
				ReentrantLock _lock = lock;
				
				_lock.lock();
				
				try 
				{
				    // While Killed, no heartbeat is sent; the task polls every 5 seconds with the
				    // index reset to the first interval.
				    if (isKilled()){
				        nowIndex = 0;
				        scheduledExecutorService.schedule(this, 5, TimeUnit.SECONDS);
				        return ;
				    }
				    
				    HeartbeatPayload heartbeatPayload = new HeartbeatPayload();
				    
				    SimpleMessage simpleMessage = new SimpleMessage(MessageType.HeartbeatRequest.getNum(), heartbeatPayload);
				    // doRequest may run initConnection here, which is why the lock taken above has
				    // to be reentrant.
				    byte[] result = doRequest(simpleMessage, true,TimeUnit.SECONDS,5);
				    
				    if (result != null)
				    {
				        logger.debug("send heatbeat successed.");
				        // The index advances to the next interval and stays on the last one; for
				        // the default set the delays go 10, 20, 40, 60, 60 and so on.
				        nowIndex = (((nowIndex < (timeInterval.length - 1)) ? (nowIndex + 1):nowIndex));
				        
				        //重新调度一次心跳
				        scheduledExecutorService.schedule(this, timeInterval[this.nowIndex], TimeUnit.SECONDS);
				    }
				    else
				    {
				        logger.debug("send heatbeat failed.Connection is invalid.");
				        // No response within 5 seconds: the task retries in 5 seconds, marks the
				        // client for reconnection, and goes back to the first interval.
				        scheduledExecutorService.schedule(this, 5000, TimeUnit.MILLISECONDS);
				        inactive();
				        nowIndex = 0;
				    }
				}
				catch (Exception e) 
				{
					logger.warn("send heatbeat failed.",e);
					
					inactive();
					
					nowIndex = 0;
					
					// After an exception the next delay is the second interval, or the only one if
					// the array has a single entry.
					nowIndex = (((nowIndex < (timeInterval.length - 1)) ? (nowIndex + 1):nowIndex));
					
					scheduledExecutorService.schedule(this, timeInterval[this.nowIndex], TimeUnit.SECONDS);
				}
				finally
				{
				    _lock.unlock();
				}				
			}
			else{
				scheduledExecutorService.schedule(this, 3, TimeUnit.SECONDS);		
			
			}
		}
		
	}




	/**
	 * Makes the next request run initConnection again, which reconnects the socket.
	 */
	public void inactive() {
		state = ClientState.WatingInit;
	}

	/**
	 * Passes straight through to Connection.reviceData on the current connection.
	 */
	public byte[] reviceData(int headLength, int lengthFieldLength,boolean lengthIncludesHeader,boolean returnBodyOnly, byte[] headBytes) throws IOException
	{
		
		return connection.reviceData(headLength,lengthFieldLength,lengthIncludesHeader,returnBodyOnly,headBytes);

	}

}
