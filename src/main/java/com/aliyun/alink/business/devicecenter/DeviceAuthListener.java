/*
 * Handles the reply to the auth token request for a DeviceAuthBusiness. A success reply gives the
 * authToken and moves the business to SendToken. It then starts a task that repeats every second
 * and carries the token, and arms a one-shot check that sets Timeout after 3100 ms if the status
 * is still SendToken. A failure reply with code 3086 becomes a success for the business's uuid,
 * and any other failure fails the auth.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.TimeUnit;

public class DeviceAuthListener implements MTopBusiness.IListener {

    final DeviceAuthBusiness business;

    public DeviceAuthListener(DeviceAuthBusiness business) {
        this.business = business;

    }


    @Override
    public boolean needUISafety() {
        return false;
    }

    @Override
    public void onSuccess(IMTopRequest iMTopRequest, MTopResponse mTopResponse) {
        try {
            ALog.d("DeviceAuthBusiness",
                    "requestAuthToken(),onSuccess,rsp=" + (mTopResponse.data != null ? mTopResponse.data.toString() :
                            " empty data"));
            // A null data or a payload that is not a JSONObject throws here, and the catch below
            // turns that into an AUTH_ERROR through failAuth.
            JSONObject object = (JSONObject) mTopResponse.data.data;
            String token = object.getString("authToken");
            business.setAuthToken(business, token);
            business.updateStatus(business, DeviceAuthBusiness.STATUS.SendToken);
            // With initial delay 0 and a period of 1 s, ReportUuidTask runs at once and then every
            // second with the token just stored. The future is kept on the business.
            business.setWaitResultFuture(business, business.getExecutor(business).scheduleAtFixedRate(business.new ReportUuidTask(business.getAuthToken(business)), 0, 1, TimeUnit.SECONDS));

            // This one-shot runs on the same executor as the repeating task. Because it checks the
            // status first, a business that has left SendToken within 3100 ms is not touched.
            business.setWaitResultTimeoutFuture(business, business.getExecutor(business).schedule(new Runnable() {
                @Override
                public void run() {
                    ALog.d("DeviceAuthBusiness", "waitResultTimeoutFuture,scheduled,call after timeout,status=" + business.getStatus(business));
                    if (DeviceAuthBusiness.STATUS.SendToken == business.getStatus(business)) { //发送token阶段，表示Timeout
                        business.updateStatus(business, DeviceAuthBusiness.STATUS.Timeout);
                    }
                }
            }, 3100, TimeUnit.MILLISECONDS));

        } catch (Exception e) {
            ALog.d("DeviceAuthBusiness", "requestAuthToken,onSucc, error," + e);
            business.failAuth(business, DCErrorCode.AUTH_ERROR().setMsg("requestAuthToken succ,but parse error"));
        }
    }

    @Override
    public void onFailed(IMTopRequest iMTopRequest, MTopResponse mTopResponse) {
        ALog.d("DeviceAuthBusiness",
                "requestAuthToken(),onFailed,rsp=" + (mTopResponse.data != null ? mTopResponse.data.toString() :
                        " empty data"));

        //如果code 错误码是3086，表示已经绑定
        if (mTopResponse.data != null && "3086".equals(mTopResponse.data.code)) {
            ALog.d("DeviceAuthBusiness", "requestAuthToken(),onFailed, 已有绑定关系");
            business.notifySuccess(business, business.getUuid(business));
        } else {
            // Passes on the server's own error when data is present, and otherwise a generic
            // AUTH_ERROR.
            business.failAuth(business, mTopResponse.data != null ? DCErrorCode.parseMtopRsp(mTopResponse)
                    : DCErrorCode.AUTH_ERROR().setMsg("requestAuthToken failed, empty data"));
        }
    }
}
