/*
 * Receives the outcome of a Task: getResultClass tells the invoker what type to produce, and when
 * a task finishes without being cancelled, exactly one of the two handlers is called.
 * LAZY_CALL_BACK asks for Object and ignores both outcomes.
 */
package com.alibaba.wsf.client.android.task;

public interface ICallBack<R> {

    public static final ICallBack<Object> LAZY_CALL_BACK = new ICallBack<Object>() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleSuccess(Object request, Object result) {
            // ignore
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleFailed(Object request, Throwable exception) {
            // ignore
            
        }

        @SuppressWarnings("unchecked")
        @Override
        public Class<Object> getResultClass() {
            
            return Object.class;
        }
    };

    /**
     * Description : Method is used to get the class the result is parsed to
     * 
     * @return resultClass
     */
    public Class<R> getResultClass();

    /**
     * Task passes the cause of an ExecutionException here, not the wrapper.
     */
    public void handleFailed(Object request, Throwable exception);

    public abstract void handleSuccess(Object request, R result);
}
