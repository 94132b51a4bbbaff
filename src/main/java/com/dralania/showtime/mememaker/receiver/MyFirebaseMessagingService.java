/*
 * Handles Firebase Cloud Messaging callbacks. For a data message carrying an "id" key, it stores
 * the parsed id in the static AppConfig.pendingTemplateId, raises AppConfig.isFromDynamicLink and
 * logs a "Template_Refer_show" analytics event. Notification fields are only written to the debug
 * log. A new registration token also only reaches the debug log.
 */
package com.dralania.showtime.mememaker.receiver;

import app.config.AppConfig;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.logDebug("MyFirebaseMsgService", "FCM From: " + remoteMessage.getFrom());
        // The data payload and the notification payload are checked separately, so a message that
        // carries both runs both blocks.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.logDebug("MyFirebaseMsgService", "FCM Message data payload: " + remoteMessage.getData());
            Map<String,String> dataMap=remoteMessage.getData();
            // A message without "id" leaves pendingTemplateId untouched, and the log line after
            // this block then prints its current value.
            if(dataMap.size()>0 && dataMap.containsKey("id")) {
                try {
                    // The ad flag is set before parsing. A non-numeric "id" therefore still leaves
                    // it true while pendingTemplateId keeps its earlier value.
                    AppConfig.isFromDynamicLink = true;
                    AppConfig.pendingTemplateId = Integer.parseInt(dataMap.get("id"));
                    HashMap<String, String> eventParams = new HashMap<>();
                    // The id goes back into the event as a string, so "42" parses to 42 and is
                    // sent as "42", while "007" is sent as "7".
                    eventParams.put("id", AppConfig.pendingTemplateId + "");
                    eventParams.put("source", "DynamicLink");
                    MediaUtils.logEvent(eventParams, true, AppConfig.pendingTemplateId+"", "Template_Refer_show");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtils.logDebug("MyFirebaseMsgService", "FCM onMessageReceived: "+AppConfig.pendingTemplateId);
        }

        if (remoteMessage.getNotification() != null) {
            LogUtils.logDebug("MyFirebaseMsgService", "FCM Message Notification getTitle: " + remoteMessage.getNotification().getTitle());
            LogUtils.logDebug("MyFirebaseMsgService", "FCM Message Notification getBody: " + remoteMessage.getNotification().getBody());
            LogUtils.logDebug("MyFirebaseMsgService", "FCM Message Notification getClickAction: " + remoteMessage.getNotification().getClickAction());
        }
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }


    /**
     * Makes no network call: the token is only written to the debug log.
     */
    private void sendRegistrationToServer(String token) {
        LogUtils.logDebug("MyFirebaseMsgService", "FCM sendRegistrationToServer: " + token);
    }
}
