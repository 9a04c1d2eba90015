/*
 * A FutureTask that runs an ITaskInvoker on a request and reports the outcome to an ICallBack from
 * done(). TaskExecutor hands each task its TaskHolder before submitting it; done() and
 * cancelRelative both use that holder, so a task run any other way fails there.
 */
package com.alibaba.wsf.client.android.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class Task extends FutureTask<Object> {

    private final ICallBack callBack;

    private final Object request;

    private final String tag;
    
    private TaskHolder taskHolder;
    
    private final boolean controleable;
    
    private boolean canceled = false;

    /**
     * 构造函数 .
     * 
     * @param request
     * @param invoker
     * @param callBack
     * @param tag
     * @param controleable
     */
    public Task(Object request, ITaskInvoker invoker, ICallBack callBack, String tag, boolean controleable) {
        // The result class is read from the callback here, so callBack must not be null.
        super(new TaskRuner(invoker, request, callBack.getResultClass()));
        this.callBack = callBack;
        this.request = request;
        this.tag = tag;
        this.controleable=controleable;
    }

    void setTaskHolder(TaskHolder taskHolder) {
        this.taskHolder = taskHolder;
    }
    
    /**
     * Description : Method is used to get the field controleable
     *   
     * @return controleable
     */
    public boolean isControleable() {
        return controleable;
    }

    /**
     * Description : Method is used to get the field tag
     * 
     * @return tag
     */
    public String getTag() {
        return tag;
    }
    
    
    
    
    /**
     * @see java.util.concurrent.FutureTask#cancel(boolean)
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        this.canceled=true;
        // Always interrupts a running task, whatever the argument; canceled is set first because
        // super.cancel triggers done(), which must already see it.
        return super.cancel(true);
    }
    
    
    
    public void cancelRelative(boolean mayInterruptIfRunning){
        cancel(mayInterruptIfRunning);
        // Cancels this task, then asks the holder to cancel every tracked task that the judge
        // relates to this one's tag.
        taskHolder.cancelRelative(this);
    }

    private static class TaskRuner implements Callable {

        private final ITaskInvoker invoker;

        private final Object requst;

        private final Class resultClass;

        /**
         * 构造函数 .
         */
        public TaskRuner(ITaskInvoker invoker, Object requst, Class resultClass) {

            this.invoker = invoker;
            this.requst = requst;
            this.resultClass = resultClass;

        }

        /**
         * @see java.util.concurrent.Callable#call()
         */
        @Override
        public Object call() throws Exception {

            return this.invoker.invoke(this.requst, this.resultClass);
        }

    }

    /**
     * @see java.util.concurrent.FutureTask#done()
     */
    @Override
    protected void done() {
        // Removal comes before the canceled check, so cancelled tasks also leave the holder.
        taskHolder.remove(this);
        if(canceled){
            return;
        }
        Object result;
        try {
            // done() runs only after completion, so get() returns at once here.
            result = get();
            callBack.handleSuccess(this.request, result);
        }
        catch (InterruptedException e) {
            callBack.handleFailed(this.request, e);
        }
        catch (ExecutionException e) {
            callBack.handleFailed(this.request, e.getCause());
        }

    }

    /**
     * @see java.util.concurrent.FutureTask#run()
     */
    @Override
    public void run() {
        super.run();
    }

}
