package com.alibaba.wsf.client.android;

import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.task.ICallBack;
import com.alibaba.wsf.client.android.task.IControler;
import com.alibaba.wsf.client.android.task.IRelationshipJudge;
import com.alibaba.wsf.client.android.task.ITaskInvoker;
import com.alibaba.wsf.client.android.task.Task;
import com.alibaba.wsf.client.android.task.TaskExecutor;

/**
 * A request goes encode -> doRequest -> decode. Asynchronous requests run the same steps as a Task
 * on the client's TaskExecutor; requests with the same controle tag count as related.
 *
 * @param <Req>  what encode produces and doRequest sends
 * @param <Resp> what doRequest receives and decode reads
 */
public abstract class AbstractAliServiceClient<Req, Resp> implements IAliServiceClient {

    protected final IAliServiceClientConfig config;

    protected final IMarshaller marshaller;

    /**
     * Tags relate only when both are non-null and equal, so a request with a null controle tag is
     * never related to another.
     */
    private final TaskExecutor taskExecutor = new TaskExecutor(new IRelationshipJudge() {
        @Override
        public int judge(String targetTag, String tag) {
            return targetTag != null && targetTag.equals(tag) ? 1 : 0;
        }
    });

    /**
     * Async tasks reuse syncRequest, so encode, send and decode all run on the executor's thread
     * and fail in the same ways.
     */
    private final ITaskInvoker invoker = new ITaskInvoker() {
        @Override
        public Object invoke(Object request, Class resultClass) {
            return syncRequest((IRequest) request, resultClass);
        }
    };

    public AbstractAliServiceClient(IAliServiceClientConfig config) {
        this.config = config;
        // The marshaller is read once here; setting a different one on the config afterwards does
        // not reach this client.
        this.marshaller = config.getMarshaller();
    }

    @Override
    public <R> R syncRequest(IRequest request, Class<R> resultClass) {
        // Nothing here catches, so an exception from any step reaches the caller or the task
        // unchanged.
        Req wrappedRequest = encode(request, marshaller);
        Resp response = doRequest(wrappedRequest);
        return decode(response, resultClass, marshaller);
    }

    @Override
    public <R> IControler asyncRequest(IRequest request, ICallBack<R> callBack) {
        Task task = new Task(request, invoker, callBack, request.getControleTag(), request.isControleable());
        return taskExecutor.execute(task);
    }

    protected abstract <R> R decode(Resp response, Class<R> resultClass, IMarshaller marshaller);

    protected abstract Req encode(IRequest request, IMarshaller marshaller);

    protected abstract Resp doRequest(Req request);
}
