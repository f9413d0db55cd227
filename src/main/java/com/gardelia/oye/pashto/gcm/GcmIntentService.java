/*
 * Runs each push-messaging intent on the IntentService worker thread and turns it into a
 * notification. It first loads the stored country code, then sorts the intent by message type:
 * send errors and server deletions are posted as plain text, and data messages pass their
 * "message" extra to sendNotification. That method splits a payload such as "3/male/12345", finds
 * the sender's name by comparing the number with each normalized phone number in the device
 * contacts, and picks a sound by gender and a text by oye number, both for 1 to 7. Each
 * notification gets the next id from a static counter, and the wake lock is released after
 * handling.
 */
package com.gardelia.oye.pashto.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.gardelia.oye.pashto.R;
import com.gardelia.oye.pashto.activity.SplashActivity;
import com.gardelia.oye.pashto.db.DatabaseHandler;
import com.gardelia.oye.pashto.db.Keys;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;

public class GcmIntentService extends IntentService {
    /**
     * Post-incremented on each notification, so ids run 1, 2, 3 and a new one never replaces an
     * earlier one while the process lives.
     */
    public static int NOTIFICATION_ID = 1;

    public static int number = 1;

    public static NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
    static final String GROUP_KEY_OYES = "group_key_oyes";

    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    public static final String TAG = "GCM Demo";
    private String message = "";
    private String contactName = "";
    private String gender="";
    String senderName;
    public static String ful_cc;
    SharedPreferences sharedprefrences;

    Context context;


    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        sharedprefrences = getSharedPreferences("ful_cc", 0);
        // The current static value is the default, so a code already loaded stays when the
        // preference is missing.
        ful_cc = sharedprefrences.getString("ful_cc", ful_cc);


        Bundle extras = intent.getExtras();
        String msg = intent.getStringExtra(Keys.EXTRA_MESSAGE);
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // With empty extras nothing is posted, but the wake lock is still released below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type and ignore any message
             * types that are not handled here.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // The text has no oye number in front, so sendNotification shows it unchanged and
                // with no sound.
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: "
                        + extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Post notification of received message.
                for (int ii = 0; ii < 1; ii++) {
                    Log.i(TAG,
                            "Working... " + (ii + 1) + "/" + 5 + " @ "
                                    + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                    }
                }

                sendNotification(msg);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        String part1_oye="";

        // A payload is "oye/gender/number", e.g. "3/male/12345". Other text, such as a send-error
        // report, lacks those parts: it is shown as it is, with no sound.
        String[] parts = msg.split("/");
        part1_oye = parts[0];

        String part2_gender = parts.length > 1 ? parts[1] : "";
        String part3_contact = parts.length > 2 ? parts[2] : "";


        // Only an all-digit first part is parsed: "3/male/12345" gives 3, while "Send error: ..."
        // gives 0, which matches no case below.
        int oye = part1_oye.matches("\\d+") ? Integer.parseInt(part1_oye) : 0;

        HashMap<String, String> myContacts = new HashMap<String, String>();

        DatabaseHandler db = DatabaseHandler.getInstance(context);
        senderName = null;
        // Scans every phone row in the device contacts, with spaces removed from each number
        // before it is compared.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (phones.moveToNext()) {
            String no = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ","").trim();

            // Brings each number into the payload's form of country code plus number: "00447123"
            // becomes "447123", "07123" with country code "44" becomes "447123", and "+447123"
            // becomes "447123".
            if (no.startsWith("00")) {
                no = no.replaceFirst("00", "");
            } else if (no.startsWith("0")) {
                no = no.replaceFirst("0", ful_cc);
            } else if (no.startsWith("+")) {
                no = no.replaceFirst("\\+", "");
            }

            if(no!=null) {
                // The loop does not stop at a match, so the last matching contact's name is used.
                if (part3_contact.equalsIgnoreCase(no)) {
                    senderName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                }
            }
        }
        phones.close();
        // With no matching contact, the title shows the number from the payload.
        if(senderName==null || senderName.trim().length()==0) {
            senderName=part3_contact;
        }

        Uri intentsound = null;

        // Gender is matched ignoring case; any other gender, or an oye outside 1 to 7, leaves
        // intentsound null, so the notification gets no sound of its own.
        if(part2_gender.equalsIgnoreCase("male")) {
            switch (oye) {
                case 1:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.male_oye1);
                    break;
                case 2:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.male_oye2);
                    break;
                case 3:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.male_oye3);
                    break;
                case 4:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.male_oye4);
                    break;
                case 5:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.male_oye5);
                    break;
                case 6:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.male_oye6);
                    break;
                case 7:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.male_oye7);
                    break;
            }
        }
        else if(part2_gender.equalsIgnoreCase("Female")) {

            switch (oye) {
                case 1:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.female_oye1);
                    break;
                case 2:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.female_oye2);
                    break;
                case 3:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.female_oye3);
                    break;
                case 4:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.female_oye4);
                    break;
                case 5:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.female_oye5);
                    break;
                case 6:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.female_oye6);
                    break;
                case 7:
                    intentsound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.female_oye7);
                    break;
            }
        }
        // Oye 1 to 7 replaces the payload with its string resource; any other value shows msg as
        // it came.
        switch (oye)

        {
            case 1:
                msg = getString(R.string.oye1);

                break;
            case 2:
                msg = getString(R.string.oye2);
                break;
            case 3:
                msg = getString(R.string.oye3);
                break;
            case 4:
                msg = getString(R.string.oye4);
                break;
            case 5:
                msg = getString(R.string.oye5);
                break;
            case 6:
                msg = getString(R.string.oye6);
                break;
            case 7:
                msg = this.getString(R.string.oye7);
                break;
        }


        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated each time, which opens SplashActivity.
        Notification n = new NotificationCompat.Builder(this)
                .setContentTitle(senderName).setContentText(msg).setTicker("آوئے!")
                .setSmallIcon(R.drawable.ic_launcher_oye).setAutoCancel(true)
                .setContentIntent(
                        PendingIntent.getActivity(this, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT)).setSound(intentsound).getNotification();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID++, n);
    }
}
