/*
 * Turns an incoming SMS broadcast into a MySMS and passes it to an optional SmsListener. A long
 * message arrives as several PDUs in the "pdus" extra: their bodies are joined in order, while the
 * sender and timestamp come from the last PDU. Without a listener the message is only logged, and
 * a broadcast without extras is ignored.
 */
package com.PelbeVan.print.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.PelbeVan.print.bean.MySMS;
import com.mivonia.base.core.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmsReceiver extends BroadcastReceiver
{
    /**
     * Set through setListener; when non-null it receives each parsed message.
     */
    private SmsListener listener;

    @Override public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            Object[] smsObjs = (Object[]) extras.get("pdus");// pdus是短信数组
            String addressee = "";
            String content = "";
            String date = "";

            // With an empty PDU array, sender, content and date all stay empty strings.
            for (Object pdu : smsObjs)
            {
                byte[] smsByte = (byte[]) pdu;
                SmsMessage smsMessage = SmsMessage.createFromPdu(smsByte);
                addressee = smsMessage.getOriginatingAddress();
                content += smsMessage.getMessageBody();

                Date d = new Date(smsMessage.getTimestampMillis());
                // The timestamp is formatted as yyyy-MM-dd HH:mm:ss using the device's default
                // locale; each PDU overwrites the previous value.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(d);
            }
            Logger.info("sms", "收到短信: " + addressee + " | " + content + " | " + date);

            if (listener != null)
            {
                MySMS smsObj = new MySMS();
                smsObj.setAddressee(addressee);
                smsObj.setContent(content);
                smsObj.setDate(date);
                listener.onSmsReceived(smsObj);
            }
        }
    }

    public void setListener(SmsListener listener)
    {
        this.listener = listener;
    }

    public interface SmsListener
    {
        void onSmsReceived(MySMS sms);
    }
}
