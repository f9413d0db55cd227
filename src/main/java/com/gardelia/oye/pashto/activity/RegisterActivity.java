/*
 * Registers this device's user: the SIM region gives cc and its dialing code ful_cc, the register
 * button validates the typed number and reads the checked gender, and RegisterTask fetches a GCM
 * registration id off the UI thread before posting all of them as JSON to the register endpoint
 * under the stored App_Url. NetworkManager hands the reply to callFinshed, which stores the
 * returned UserID with the codes and gender, copies the device's phone contacts into the local
 * database under normalised numbers, and replaces this screen with ContactsActivty.
 */
package com.gardelia.oye.pashto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gardelia.oye.pashto.R;
import com.gardelia.oye.pashto.db.DatabaseHandler;
import com.gardelia.oye.pashto.model.Constants;
import com.gardelia.oye.pashto.model.CountryCode;
import com.gardelia.oye.pashto.model.NumberValidation;
import com.gardelia.oye.pashto.network.NetworkCallBackInterface;
import com.gardelia.oye.pashto.network.NetworkManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the phone number and gender with the server, with a push registration id, then stores
 * the user's settings and the device's contacts and opens ContactsActivty.
 */
public class RegisterActivity extends Activity implements NetworkCallBackInterface {

    /** The push project that the registration id is asked for. */
    static final String SENDER_ID = "oye";

    EditText phoneNumber;
    RadioGroup radioGroup;
    String AppUrl;
    String cc, ful_cc;
    /**
     * number and gender are set by the click handler before RegisterTask starts, then read by
     * onPostExecute for the request body and by callFinshed for storage.
     */
    String number;
    String gender;
    SharedPreferences sharedprefrences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        sharedprefrences = getSharedPreferences("App_Url", Context.MODE_PRIVATE);
        // The base URL that SplashActivity saved; onPostExecute appends the register path to it.
        // The default passed is the field's own current value.
        AppUrl = sharedprefrences.getString("App_Url", AppUrl);

        // The region comes from the SIM; NumberValidation reads both codes from ContactsActivty.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        cc = telephonyManager.getSimCountryIso().toUpperCase();
        ful_cc = CountryCode.getInstance().GetDialingCodeFromCountryCode(cc);
        ContactsActivty.cc = cc;
        ContactsActivty.ful_cc = ful_cc;

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkNumber returns null for a number it rejects; the error is shown on the
                // field and no request is made.
                number = NumberValidation.checkNumber(phoneNumber.getText().toString());
                if (number == null) {
                    phoneNumber.setError(getString(R.string.invalid_number));
                    return;
                }
                RadioButton checked = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                gender = checked.getText().toString();
                new RegisterTask().execute();
            }
        });
    }

    /** Asks the push service for a registration id off the UI thread, then posts the registration. */
    class RegisterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // register blocks on the network, which is why it runs in doInBackground; an
                // IOException becomes a null id that onPostExecute treats as a network failure.
                return GoogleCloudMessaging.getInstance(RegisterActivity.this).register(SENDER_ID);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String regId) {
            // Without an id registration stops here with a toast; nothing is disabled, so the user
            // can tap register again.
            if (regId == null) {
                Toast.makeText(RegisterActivity.this, R.string.network_msg, Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("PhoneNumber", number);
                jsonObject.put("Gender", gender);
                jsonObject.put("RegistrationID", regId);
                jsonObject.put("CountryCode", ful_cc);
                jsonObject.put("appid", Constants.appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply arrives in callFinshed on this activity, which never reads the "register"
            // method tag.
            NetworkManager networkManager = new NetworkManager(AppUrl + "OyeAPICall_v2/register/doRegister",
                    "register", jsonObject.toString(), RegisterActivity.this, RegisterActivity.this);
            networkManager.doCall();
        }
    }

    @Override
    public void callFinshed(String result, String method) {
        int userId;
        try {
            // A reply that is not JSON or lacks an integer UserID ends here with a toast and
            // nothing stored, so the user stays on this screen.
            userId = new JSONObject(result).getInt("UserID");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.network_msg, Toast.LENGTH_LONG).show();
            return;
        }
        // Each setting lives in its own preferences file named after its key, as the other
        // screens read them.
        getSharedPreferences("userId", Context.MODE_PRIVATE).edit().putInt("userId", userId).commit();
        getSharedPreferences("cc", Context.MODE_PRIVATE).edit().putString("cc", cc).commit();
        getSharedPreferences("ful_cc", Context.MODE_PRIVATE).edit().putString("ful_cc", ful_cc).commit();
        getSharedPreferences("gender", Context.MODE_PRIVATE).edit().putString("gender", gender).commit();

        // The contact book that ContactsActivty's first sync sends: number to name, normalised to
        // international digits as the other screens do.
        HashMap<String, String> phoneMap = new HashMap<String, String>();
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (phones.moveToNext()) {
            String no = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    .replace(" ", "").trim();
            // With ful_cc 44: "0044 7700 900333" loses its spaces and the 00 to give 447700900333;
            // "07700 900222" has its first 0 replaced by 44 to give 447700900222; "+44 7700
            // 900444" drops the plus. The 00 test must come before the single 0 test, or "0044…"
            // would become "44044…".
            if (no.startsWith("00")) {
                no = no.replaceFirst("00", "");
            } else if (no.startsWith("0")) {
                no = no.replaceFirst("0", ful_cc);
            } else if (no.startsWith("+")) {
                no = no.replaceFirst("\\+", "");
            }
            // Each phone row is one number, so a contact with several numbers gives several
            // entries; two rows normalising to the same number keep the later row's name.
            phoneMap.put(no, phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        }
        phones.close();
        new DatabaseHandler(getApplicationContext()).Insert_phone_contact(phoneMap);

        startActivity(new Intent(this, ContactsActivty.class));
        // finish takes this screen off the back stack, so Back from the contact list does not
        // return to registration.
        finish();
    }
}
