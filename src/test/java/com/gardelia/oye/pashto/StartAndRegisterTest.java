/*
 * Drives the app's start and registration screens under Robolectric against the OyeServer that
 * Fixtures.start() returns, with a fresh server for each test and the "App_Url" preferences
 * cleared first. startSplash launches SplashActivity, waits for it to finish and returns the
 * intent it started. registerScreen fills in and submits the registration form. The tests then
 * check which screen opens, the values saved in shared preferences, the server's user record and
 * the local contact database.
 */
package com.gardelia.oye.pashto;

import static com.gardelia.oye.pashto.Fixtures.alert;
import static com.gardelia.oye.pashto.Fixtures.app;
import static com.gardelia.oye.pashto.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.gardelia.oye.pashto.activity.ContactsActivty;
import com.gardelia.oye.pashto.activity.RegisterActivity;
import com.gardelia.oye.pashto.activity.SplashActivity;
import com.gardelia.oye.pashto.db.DatabaseHandler;
import com.gardelia.oye.pashto.model.NumberValidation;

import backend.OyeServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndRegisterTest {
    OyeServer server;

    @Before
    public void setUp() throws Exception {
        server = Fixtures.start();
        // Clearing this store means the URL checked in the first test must have been written
        // during that test, not left over from an earlier one.
        app().getSharedPreferences("App_Url", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent startSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The next started activity is read only once the splash is finishing, which is when the
        // test expects it to have chosen its next screen.
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startStoresTheAppUrlAndOpensRegistrationOrFriends() throws Exception {
        assertEquals(RegisterActivity.class.getName(), startSplash().getComponent().getClassName());
        assertEquals(server.baseUrl(), app().getSharedPreferences("App_Url", 0).getString("App_Url", null));

        // With a stored userId the same start opens ContactsActivty instead of RegisterActivity,
        // so the splash picks its next screen by whether that id is present.
        Fixtures.putInt("userId", 4);
        assertEquals(ContactsActivty.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void startWithoutConfigShowsTheNetworkErrorWhoseOkFinishes() throws Exception {
        // With the server stopped before launch, the splash cannot reach its config. The test
        // expects a dialog titled network_error and no next screen.
        server.stop();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> alert() != null);
        AlertDialog dialog = alert();
        assertEquals(app().getString(R.string.network_error), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the click posted, so isFinishing shows the
        // button's effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private RegisterActivity registerScreen(String number) {
        // The SIM country "gb" is the source of the "GB" and "44" preferences that the
        // registration test checks.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        // The URL is stored directly because this path skips the splash, which would otherwise
        // store it.
        Fixtures.putString("App_Url", server.baseUrl());
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.phoneNumber)).setText(number);
        register.findViewById(R.id.radioButtonFemale).performClick();
        register.findViewById(R.id.register).performClick();
        return register;
    }

    @Test
    public void registrationStoresTheUserAndTheContactBook() throws Exception {
        // Bob has two numbers and Carl one in international form. The expected book holds three
        // numbers, which shows that every number of every contact is kept, with the leading 0 or
        // "+44" turned into "44" and the spaces dropped.
        Fixtures.phone(new String[]{"1", "Bob", "07700 900222"}, new String[]{"1", "Bob", "07700 900555"},
                new String[]{"2", "Carl", "+44 7700 900333"});
        RegisterActivity register = registerScreen("07911 123456");
        waitFor(register::isFinishing);

        assertEquals(ContactsActivty.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        int userId = Fixtures.getInt("userId");
        // The local "07911 123456" reaches the server as "447911123456": the leading 0 is replaced
        // by the country code taken from the SIM.
        assertEquals("447911123456", server.user(userId).number);
        assertEquals("Female", server.user(userId).gender);
        assertEquals("Female", app().getSharedPreferences("gender", 0).getString("gender", null));
        assertEquals("GB", app().getSharedPreferences("cc", 0).getString("cc", null));
        assertEquals("44", app().getSharedPreferences("ful_cc", 0).getString("ful_cc", null));
        List<String> book = new DatabaseHandler(app()).getAllNumbers();
        // sort(null) uses natural order, since the test does not rely on the order getAllNumbers
        // returns.
        book.sort(null);
        assertEquals(Arrays.asList("447700900222", "447700900333", "447700900555"), book);
    }

    @Test
    public void aRefusedNumberShowsAnErrorAndSendsNothing() throws Exception {
        // Both an empty number and the too-short "0123" must be refused before any request is
        // sent.
        for (String number : new String[]{"", "0123"}) {
            RegisterActivity register = registerScreen(number);
            // A refused number gives no finishing activity to wait on, so the test sleeps briefly
            // and idles the looper to let any posted UI update run before it checks the field's
            // error.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app().getString(R.string.invalid_number),
                    ((EditText) register.findViewById(R.id.phoneNumber)).getError().toString());
            // The test expects -1 as the stored userId when no one is registered. server.user(1)
            // staying null shows the server registered nobody, since its ids start at 1.
            assertEquals(-1, Fixtures.getInt("userId"));
            assertNull(server.user(1));
        }
    }

    @Test
    public void internationalNumbersKeepTheirDigitsWithoutThePrefix() {
        // Spaces, hyphens and a leading "+" or "00" are removed, so both forms give the same
        // digits.
        assertEquals("447911123456", NumberValidation.checkNumber(" +44 7911 123456"));
        assertEquals("447911123456", NumberValidation.checkNumber("0044 7911-123456"));
    }
}
