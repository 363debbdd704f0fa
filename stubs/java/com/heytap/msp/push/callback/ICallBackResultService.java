/*
 * Stand-in for OPPO/HeyTap Push's result callback (com.heytap.msp.push.callback).
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int notificationStatus);
}
