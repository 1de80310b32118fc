package com.android.SOM_PDA.Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.SOM_PDA.SingletonWsRespostes;

/**
 * Receives the local broadcast "getMessages" (ChatConstants.Broadcast.GET_MESSAGES) that
 * SingletonWsRespostes sends once a wsGetMessage answer is stored. It merges the answer into
 * SingletonChat and tells an open chat screen, with the local broadcast UPLOAD_MESSAGE_LIST, to
 * redraw its list. It must be registered with LocalBroadcastManager, as the broadcast is sent.
 */
public class NewMessagesReceiver extends BroadcastReceiver {

    public NewMessagesReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ChatConstants.Broadcast.GET_MESSAGES.equals(intent.getAction())) {
            return;
        }
        Messages.Message[] missatges = new JsonMessageParser(SingletonWsRespostes.getInstance().getWsGetMessage()).getMessages();
        if (missatges == null || missatges.length == 0) {
            return;
        }
        SingletonChat.getInstance().setMessages(missatges);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ChatConstants.Broadcast.UPLOAD_MESSAGE_LIST));
    }
}
