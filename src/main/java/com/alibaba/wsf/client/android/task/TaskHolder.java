/*
 * Tracks live tasks for relative cancellation, but only when a judge is given; with a null judge,
 * every method does nothing.
 */
package com.alibaba.wsf.client.android.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TaskHolder {
    
    private IRelationshipJudge relationshipJudge;

    private ConcurrentHashMap<Task,Boolean> tasks;
    /**
     * 构造函数 .
     */
    public TaskHolder(IRelationshipJudge relationshipJudge) {
        super();
        tasks=new ConcurrentHashMap<Task,Boolean>();
        this.relationshipJudge=relationshipJudge;
    }
    
    public void add(Task task){
        if(relationshipJudge!=null){
        tasks.putIfAbsent(task, false);
        }
    }
    
    public void remove(Task task){
        if(relationshipJudge!=null){
        tasks.remove(task);
        }
    }
    
    /**
     * Cancels each tracked task whose tag the judge scores above zero against the target's tag,
     * for example 1 cancels and 0 or -1 keeps.
     */
    public void cancelRelative(Task targetTask){
        if(relationshipJudge==null){
            return ;
        }
        String targetTag=targetTask.getTag();
        for(Map.Entry<Task, Boolean> entry : tasks.entrySet()){
            Task task=entry.getKey();
            // Entries already marked by an earlier pass are dropped here rather than cancelled
            // again.
            if(entry.getValue()){
                tasks.remove(task);
            }else {
                String tag=task.getTag();
                int r=relationshipJudge.judge(targetTag, tag);
                if(r>0){
                    // Marked before cancel, because cancel runs done(), which removes the task
                    // from this map.
                    entry.setValue(true);
                    task.cancel(true);
                    
                }
            }
        }
        
    }



}
