/*
 * Robolectric tests of the options screen against OyeServer: setUp registers this app's user and
 * Bob, stores the user id, an oye count of 5 and gender Male, and serves two device contacts. Each
 * test drives one option, namely sync, change gender, unregister, invite or back, and checks the
 * screen, the stored preferences and the server's record of the user.
 */
package com.gardelia.oye.pashto;

import static com.gardelia.oye.pashto.Fixtures.alert;
import static com.gardelia.oye.pashto.Fixtures.app;
import static com.gardelia.oye.pashto.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardelia.oye.pashto.activity.ContactsActivty;
import com.gardelia.oye.pashto.activity.OptionsActivity;
import com.gardelia.oye.pashto.activity.RegisterActivity;
import com.gardelia.oye.pashto.db.DatabaseHandler;
import com.gardelia.oye.pashto.model.Constants;

import backend.OyeServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {
    OyeServer server;
    int me;

    @Before
    public void setUp() throws Exception {
        // Bob's number normalises to a registered user, Carl's to an unregistered one.
        server = Fixtures.start(new String[]{"1", "Bob", "07700 900222"}, new String[]{"2", "Carl", "+44 7700 900333"});
        me = server.register("447911123456", "Male", "push-me");
        server.register("447700900222", "Female", "push-bob");
        Fixtures.putInt("userId", me);
        Fixtures.putInt("OyeCount", 5);
        Fixtures.putString("gender", "Male");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheOyeCountAndBackFinishes() {
        OptionsActivity options = Robolectric.setupActivity(OptionsActivity.class);
        // The text is the stored OyeCount, 5, after the oye label and a colon.
        assertEquals(app().getString(R.string.oye) + ":5",
                ((TextView) options.findViewById(R.id.textViewOyes)).getText().toString());
        options.findViewById(R.id.textViewBack).performClick();
        assertTrue(options.isFinishing());
    }

    @Test
    public void syncSendsTheDeviceBookAndTheFriendsShowInTheList() throws Exception {
        // A third contact written with non-ASCII digits checks that sync drops the plus and spaces
        // but keeps those digits as they are.
        Fixtures.phone(new String[]{"1", "Bob", "07700 900222"}, new String[]{"2", "Carl", "+44 7700 900333"},
                new String[]{"3", "Dawood", "+۹۳ ۷۰۰ ۱۲۳ ۴۵۶"});
        OptionsActivity options = Robolectric.setupActivity(OptionsActivity.class);
        options.findViewById(R.id.textViewSync).performClick();
        waitFor(options::isFinishing);
        // All three device numbers reach the server's book.
        assertEquals(3, server.user(me).book.size());
        assertTrue(server.user(me).book.contains("۹۳۷۰۰۱۲۳۴۵۶"));
        Intent back = shadowOf(options).getNextStartedActivity();
        // The screen finishes after starting an intent whose syncdResponse holds only Bob, the one
        // registered contact.
        assertEquals(Arrays.asList("447700900222"), back.getStringArrayListExtra("syncdResponse"));

        // On a non-first launch with Bob and Carl stored, ContactsActivty built from that intent
        // is expected to show one row and store Bob as the friend.
        app().getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("my_first_time", false).commit();
        DatabaseHandler db = new DatabaseHandler(app());
        db.Insert_phone_contact(new HashMap<>(Map.of("447700900222", "Bob", "447700900333", "Carl")));
        ContactsActivty contacts = Robolectric.buildActivity(ContactsActivty.class, back).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList("447700900222"), db.getFriends());
    }

    @Test
    public void changeGenderPreselectsTheStoredOneAndSendsTheNewOne() throws Exception {
        OptionsActivity options = Robolectric.setupActivity(OptionsActivity.class);
        options.findViewById(R.id.textViewChangeGender).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog preselects the gender stored in setUp.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButtonMale)).isChecked());
        dialog.findViewById(R.id.radioButtonFemale).performClick();
        dialog.findViewById(R.id.okButton).performClick();
        // Waits for the new gender to reach preferences, then checks that the server has it too.
        waitFor(() -> "Female".equals(app().getSharedPreferences("gender", 0).getString("gender", null)));
        assertEquals("Female", server.user(me).gender);
    }

    @Test
    public void unregisterConfirmedResetsTheUserAndOpensRegistration() throws Exception {
        // A non-default selection, to check that unregistering resets it to 1.
        Fixtures.putInt("selectedOye", 4);
        OptionsActivity options = Robolectric.setupActivity(OptionsActivity.class);
        options.findViewById(R.id.textViewUnregister).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(options::isFinishing);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        // After confirming, the server no longer knows the user, and userId and OyeCount read back
        // as -1, the helper's missing-key value.
        assertNull(server.user(me));
        assertEquals(-1, Fixtures.getInt("userId"));
        assertEquals(-1, Fixtures.getInt("OyeCount"));
        assertEquals(1, Fixtures.getInt("selectedOye"));
    }

    @Test
    public void invitePicksAContactAndComposesAnInvite() {
        OptionsActivity options = Robolectric.setupActivity(OptionsActivity.class);
        options.findViewById(R.id.textViewInvite).performClick();
        Intent pick = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(options).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")));
        Intent sms = shadowOf(options).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:+44 7700 900333"), sms.getData());
        assertEquals(app().getString(R.string.invite_msg) + Constants.invit_url, sms.getStringExtra("sms_body"));
    }

    @Test
    public void offlineShowsTheNetworkErrorWhoseOkFinishes() {
        // With no active network the screen opens the network error alert during setup, and its OK
        // finishes it.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OptionsActivity options = Robolectric.setupActivity(OptionsActivity.class);
        assertEquals(app().getString(R.string.network_error), shadowOf(alert()).getTitle().toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(options.isFinishing());
    }
}
