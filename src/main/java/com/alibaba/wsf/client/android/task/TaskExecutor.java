/*
 * Submits Tasks to a cached thread pool after registering each in a shared TaskHolder, and returns
 * a controller for tasks marked controleable.
 */
package com.alibaba.wsf.client.android.task;

import com.alibaba.wsf.client.android.util.NamingThreadFactory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {

    private ExecutorService executor = null;
    
    private TaskHolder taskHolder;

    /**
     * 构造函数 .
     */
    public TaskExecutor(IRelationshipJudge relationshipJudge) {
        super();

        this.executor =
                Executors.newCachedThreadPool(new NamingThreadFactory("TaskExecutor"));
        
        taskHolder=new TaskHolder(relationshipJudge);
    }

    /**
     * Description : Method is used to submit the task for execution.
     * 
     * @param task
     *            the task to run
     * @return a controler for the task if it is controleable, otherwise null
     */
    public IControler execute(final Task task) {
        
        // Registration and holder assignment must precede submit, since done() may run as soon as
        // the task is submitted and needs the holder.
        taskHolder.add(task);
        task.setTaskHolder(taskHolder);
        // Task is a Runnable, and it records its own result and failure, so this future completes
        // normally even when the invoker throws.
        final Future future= this.executor.submit(task);
        
        if(task.isControleable()){
        return new IControler() {
            
            @Override
            public void sync() throws InterruptedException, ExecutionException {
                // Only waits for the run to end; the task's own outcome goes to its callback.
                future.get();
            }
            
            @Override
            public void cancelRelative() {
                task.cancelRelative(true);
            }
            
            @Override
            public void cancel() {
                task.cancel(true);
            }
        };
        }
        
        // Tasks that are not controleable get no handle and can only be reached through
        // cancelRelative on a related task.
        return null;
    }
    
    

}
