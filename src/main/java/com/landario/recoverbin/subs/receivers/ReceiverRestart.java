/*
 * For every broadcast it receives, asks AppUtils to update the recovery service, ignoring the
 * intent's action and extras.
 */
package com.landario.recoverbin.subs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.billing.AppUtils;

public class ReceiverRestart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.updateRecoverService(context);
    }
}
