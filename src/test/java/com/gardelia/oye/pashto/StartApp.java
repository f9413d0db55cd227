/*
 * Waits until the splash either finishes or shows a dialog, then builds the activity it started,
 * or keeps the splash if it started none. It prints every visible TextView on that screen's window
 * and on any open dialog.
 */
package com.gardelia.oye.pashto;

import static com.gardelia.oye.pashto.Fixtures.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelia.oye.pashto.activity.SplashActivity;

import backend.OyeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the server replacement, launches SplashActivity on the
 * phone's stand-in and prints the screen that it reaches. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        OyeServer server = Fixtures.start(new String[]{"1", "Bob", "07700 900222"});
        shadowOf((TelephonyManager) Fixtures.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        System.out.println("Server replacement at " + server.baseUrl());
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Either outcome ends the wait, because a start can lead to a next screen or to an error
        // dialog.
        waitFor(() -> splash.isFinishing() || Fixtures.alert() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next activity is created from the class name in the started intent and receives that
        // intent, so it sees the same extras. setup() carries it through creation to a visible
        // state.
        Activity screen = next == null ? splash
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        if (Fixtures.alert() != null) {
            print(Fixtures.alert().getWindow().getDecorView(), "  dialog: ");
        }
        server.stop();
    }

    private static void print(View view, String indent) {
        // Buttons and EditTexts are TextView subclasses, so they are printed too, with their
        // hints. Other leaf views are skipped.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        } else if (view instanceof ViewGroup) {
            // Children are visited in order with the same indent at every depth, so the printout
            // is a flat list rather than a tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
