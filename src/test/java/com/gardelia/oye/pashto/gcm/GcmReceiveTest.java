package com.gardelia.oye.pashto.gcm;

import static com.gardelia.oye.pashto.Fixtures.app;
import static org.junit.Assert.assertEquals;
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

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmReceiveTest {

    /** Sends the push as the system does and runs the service that the receiver starts. */
    private Notification receive(String message) {
        app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app().getPackageName()).putExtra("message", message), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        List<Notification> posted = shadowOf((NotificationManager) app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void aPushBecomesANotificationFromTheContact() throws Exception {
        Fixtures.phone(new String[]{"1", "Bob", "07700 900123"});
        Notification n = receive("3/Male/447700900123");
        assertEquals("Bob", shadowOf(n).getContentTitle().toString());
        assertEquals(app().getString(R.string.oye3), shadowOf(n).getContentText().toString());
        assertEquals(Uri.parse("android.resource://com.gardelia.oye.pashto/2131099662"), n.sound);
        assertEquals(2131099662, R.raw.male_oye3);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPushFromAnUnknownNumberIsTitledWithTheNumber() throws Exception {
        Fixtures.phone(new String[]{"1", "Bob", "07700 900123"});
        Notification n = receive("2/Female/447700900999");
        assertEquals("447700900999", shadowOf(n).getContentTitle().toString());
        assertEquals(Uri.parse("android.resource://com.gardelia.oye.pashto/2131099653"), n.sound);
    }
}
