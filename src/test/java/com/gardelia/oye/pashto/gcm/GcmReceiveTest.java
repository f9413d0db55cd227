/*
 * Delivers pushes to the app as the receive broadcast, lets the receiver start GcmIntentService,
 * runs that service's onHandleIntent directly and reads the notification posted under
 * NOTIFICATION_ID. Messages have the form "oye/gender/number". The title is the contact's name
 * when the number is in the phone book and the bare number otherwise, while the oye and gender
 * choose the text and the sound.
 */
package com.gardelia.oye.pashto.gcm;

import static com.gardelia.oye.pashto.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.gardelia.oye.pashto.Fixtures;
import com.gardelia.oye.pashto.R;
import com.gardelia.oye.pashto.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmReceiveTest {

    /** Sends the push as the system does; the service that the receiver starts handles it. */
    private Notification receive(GcmIntentService service, Intent push) {
        // The ordered broadcast carries the receive action and the app's own package, so it
        // reaches the app's receiver as a system delivery would.
        app().sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app().getPackageName()), null);
        // Idling lets the receiver run and record the service it asks to start.
        shadowOf(Looper.getMainLooper()).idle();
        int id = GcmIntentService.NOTIFICATION_ID;
        // Robolectric records a started service without running it, so the recorded intent is
        // handed by hand to the service built by service().
        service.onHandleIntent(shadowOf(app()).getNextStartedService());
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Notification receive(GcmIntentService service, String message) {
        return receive(service, new Intent().putExtra("message", message));
    }

    private static GcmIntentService service() {
        return Robolectric.buildService(GcmIntentService.class).create().get();
    }

    @Test
    public void aPushBecomesANotificationFromTheContact() throws Exception {
        Fixtures.phone(new String[]{"1", "Bob", "07700 900123"});
        Notification n = receive(service(), "3/Male/447700900123");
        assertEquals("Bob", shadowOf(n).getContentTitle().toString());
        assertEquals(app().getString(R.string.oye3), shadowOf(n).getContentText().toString());
        assertEquals(Uri.parse("android.resource://com.gardelia.oye.pashto/2131099662"), n.sound);
        // Pins the generated id so that the number in the sound URI above stays tied to male_oye3.
        assertEquals(2131099662, R.raw.male_oye3);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPushFromAnUnknownNumberIsTitledWithTheNumberAfterOneFromAContact() throws Exception {
        Fixtures.phone(new String[]{"1", "Bob", "07700 900123"});
        GcmIntentService service = service();
        // A push from a contact comes first, which shows that the unknown number's title is not
        // carried over from the earlier notification.
        receive(service, "1/Male/447700900123");
        Notification n = receive(service, "2/Female/447700900999");
        assertEquals("447700900999", shadowOf(n).getContentTitle().toString());
        assertEquals(Uri.parse("android.resource://com.gardelia.oye.pashto/2131099653"), n.sound);
    }

    @Test
    public void aDeletedMessagesEventIsShownAsItsText() throws Exception {
        Fixtures.phone();
        // With message_type set to deleted_messages, the service shows a fixed prefix plus text
        // instead of an oye, and sets no sound.
        Notification n = receive(service(), new Intent().putExtra("message_type", "deleted_messages")
                .putExtra("total_deleted", "3"));
        assertTrue(shadowOf(n).getContentText().toString().startsWith("Deleted messages on server: "));
        assertNull(n.sound);
    }
}
