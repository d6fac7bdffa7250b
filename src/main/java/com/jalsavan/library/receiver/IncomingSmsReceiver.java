/*
 * Receives broadcasts and, for anything but boot completion, reads the "pdus" extra, turns each
 * entry into an SmsMessage and checks its sender against regular expressions from a string-array
 * resource. A matching sender causes a RECEIVE_SMS event to be sent through LocalBroadcastHelper,
 * which a LocalBroadcastReceiver subclass can pick up. A new helper is built on every onReceive
 * call, and boot completion is only logged.
 */
package com.jalsavan.library.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.LocalBroadcastCommand;
import com.jalsavan.library.util.Constant;
import com.jalsavan.library.util.LocalBroadcastHelper;

/**
 * handle the incoming sms
 */
public class IncomingSmsReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = IncomingSmsReceiver.class.getSimpleName();

    final SmsManager smsManager = SmsManager.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastHelper localBroadcastHelper = new LocalBroadcastHelper(context);
        // Boot completion is only logged; every other action is treated as an SMS delivery.
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i(TAG,"IncomingSms BOOT_COMPLETED");
        }
        else {
            final Bundle bundle = intent.getExtras();

            /**
             * get the message pdus
             */
            try {

                if (bundle != null) {

                    // Each entry of the "pdus" extra is one message part as a byte array; if the
                    // extra is absent, the null array fails on length and the catch below absorbs
                    // it.
                    final Object[] pdusObj = (Object[]) bundle.get("pdus");

                    for (int i = 0; i < pdusObj.length; i++) {

                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        // Each part is handled on its own, so a message split into two PDUs from a
                        // matching sender broadcasts RECEIVE_SMS twice.
                        if(currentMessage != null)handleIncomingMessage(context,localBroadcastHelper,currentMessage);
                    }

                }
            } catch (Exception e) {
                // Any failure in casting, parsing or matching is printed and swallowed, so
                // onReceive does not throw.
                e.printStackTrace();
            }
        }
    }

    /**
     * judge to see if the phone number is match the phone number of the activate service
     */
    private boolean isMatchSmsActivateServiceNumber(Context context,String phoneNumber) {
        boolean match = false;
        // Each entry is a Java regular expression, and String.matches needs the whole number to
        // match, so pattern "123" does not match "+123".
        String[] incomingSmsMatchMsisdns = context.getResources().getStringArray(R.array.incoming_sms_match_msisdn);
        if(incomingSmsMatchMsisdns != null) {
            for(String regularMsisdn : incomingSmsMatchMsisdns) {
                // The first matching pattern returns true at once; an empty array or no match
                // falls through to the false default.
                if(phoneNumber.matches(regularMsisdn)) {
                    return true;
                }
            }
        }
        return match;
    }

    /**
     * handle the message we received
     */
    private void handleIncomingMessage(Context context, LocalBroadcastHelper localBroadcastHelper, SmsMessage currentMessage) {
        String phoneNumber = currentMessage.getDisplayOriginatingAddress();
        // The sender is trimmed before matching, and a null sender skips the broadcast.
        if((null != phoneNumber) && isMatchSmsActivateServiceNumber(context,phoneNumber.trim())) {
            Log.w(TAG,String.format("receive sms from: %s",phoneNumber));
            // Only the event name goes out, with an empty command (LocalBroadcastReceiver drops a
            // null one); the message body is not passed on.
            localBroadcastHelper.broadcast(Constant.LocalBroadcastEvent.RECEIVE_SMS,new LocalBroadcastCommand());
        }
    }
}
