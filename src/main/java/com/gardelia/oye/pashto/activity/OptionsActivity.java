/*
 * Options screen. On creation it reads the stored gender, base URL, user id and Oye count from
 * separate preference files, then builds three endpoint URLs from the base. Sync, unregister and
 * change-gender each write a JSON body into the shared jsonstring field and pass it to a
 * NetworkManager with a method tag and this activity as callback. callFinshed then branches on
 * that tag: it clears stored state and returns to registration, forwards the friend list to
 * ContactsActivty, or saves the new gender. Invite opens the contact picker and then an SMS
 * composer. The sync, unregister, invite and count handlers are only attached when a network is
 * available at creation; otherwise an alert lets the user close the screen.
 */
package com.gardelia.oye.pashto.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardelia.oye.pashto.R;
import com.gardelia.oye.pashto.model.Constants;
import com.gardelia.oye.pashto.network.NetworkCallBackInterface;
import com.gardelia.oye.pashto.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionsActivity extends Activity implements NetworkCallBackInterface {
    String url_gender;
    /**
     * Base URL read from preferences and prefixed to all three endpoint paths.
     */
    String AppUrl;
    /**
     * Alias of this activity handed to every NetworkManager, so each response comes back to
     * callFinshed.
     */
    NetworkCallBackInterface callBackInterface = this;
    private RadioButton radioGenderButton;
    private RadioGroup radioGroup;
    private RadioButton male;
    private RadioButton female;
    private LinearLayout OkButton;
    Context context;
    /**
     * Friend numbers taken from a sync response. Entries are appended and never cleared, so a
     * second sync response adds to the first.
     */
    ArrayList<String> contacts;
    TextView textViewInvite, textViewOyes, textViewSync, textViewChangeGender, textViewUnregister, textViewBack;
    Dialog dialog;
    /**
     * Read from preferences with the field's own default of 0, and sent as UserID in every
     * request.
     */
    int userId;
    /**
     * Reassigned to each preference file in turn, so it only refers to the last file opened.
     */
    SharedPreferences sharedprefrences;
    /**
     * Stored gender. It is replaced by the tapped radio label when OK is pressed and written back
     * to preferences on the "gender" response.
     */
    String gender;
    int OyeCount;
    /**
     * Request code that onActivityResult matches to recognise a result from the contact picker.
     */
    public static final int PICK_CONTACT = 1;
    String newgender = "";
    /**
     * Request body shared by all three actions. Each action overwrites it just before it creates
     * its NetworkManager.
     */
    String jsonstring;

    String url_unregister, url_sync;
    Typeface typeface;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        // Initialize Preferences
        sharedprefrences = getSharedPreferences("gender", Context.MODE_PRIVATE);
        // Each read passes the field's current value as the default, so a missing key gives null
        // for the strings and 0 for the ints.
        gender = sharedprefrences.getString("gender", gender);

        sharedprefrences = getSharedPreferences("App_Url", Context.MODE_PRIVATE);
        AppUrl = sharedprefrences.getString("App_Url", AppUrl);

        // The font is loaded into a local and applied to the six text views below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        // Translucent dialog without a title bar that holds the gender radio group. It is built
        // once and shown again on each change-gender tap.
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog);

        // get User Id from shared pref
        sharedprefrences = getSharedPreferences("userId", Context.MODE_PRIVATE);
        userId = sharedprefrences.getInt("userId", userId);

        // Get Oye Count from shared pref
        sharedprefrences = getSharedPreferences("OyeCount", Context.MODE_PRIVATE);
        OyeCount = sharedprefrences.getInt("OyeCount", OyeCount);

        // Context
        context = OptionsActivity.this;
        // Array List
        contacts = new ArrayList<>();

        // Find View By Id
        textViewInvite = (TextView) findViewById(R.id.textViewInvite);
        textViewInvite.setTypeface(typeface);
        textViewOyes = (TextView) findViewById(R.id.textViewOyes);
        textViewOyes.setTypeface(typeface);
        textViewSync = (TextView) findViewById(R.id.textViewSync);
        textViewSync.setTypeface(typeface);
        textViewChangeGender = (TextView) findViewById(R.id.textViewChangeGender);
        textViewChangeGender.setTypeface(typeface);
        textViewUnregister = (TextView) findViewById(R.id.textViewUnregister);
        textViewUnregister.setTypeface(typeface);
        textViewBack = (TextView) findViewById(R.id.textViewBack);
        textViewBack.setTypeface(typeface);

        // The base is joined directly to paths that have no leading slash, so the stored base
        // needs its own trailing separator.
        url_unregister = AppUrl + "OyeAPICall_v2/unregister/doUnregister";
        url_sync = AppUrl + "OyeAPICall_v2/syncContactBook/doSyncContactBook";
        url_gender = AppUrl + "OyeAPICall_v2/updateGender/doUpdateGender";

        textViewChangeGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
                // Runs after show() on every tap, so the radio state is reset from the current
                // gender each time the dialog opens.
                addListenerOnButton();

            }
        });

        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Connectivity is checked only once, here. If the device is offline, the handlers below
        // are never attached and only the alert appears.
        if (isNetworkAvailable()) {

            textViewSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Collects one normalized number for each phone row in the device contact
                        // book.
                        List<String> ListOfContacts = new ArrayList<>();
                        // Query all numbers from contacts book
                        Cursor phones = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                        while (phones.moveToNext()) {
                            // Spaces are removed before the prefix checks, so "+92 300 1234567"
                            // becomes "+923001234567".
                            String deviceContactNumber = phones
                                    .getString(phones
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    .replace(" ", "").trim();
                            // Numbers are normalized to digits without an international prefix:
                            // "0044…" becomes "44…", "0300…" gets its leading 0 replaced by
                            // ContactsActivty.ful_cc, and "+44…" becomes "44…". The "00" test must
                            // come first, or a double-zero prefix would be taken as a single local
                            // zero.
                            if (deviceContactNumber.startsWith("00")) {
                                deviceContactNumber = deviceContactNumber.replaceFirst("00", "");
                            } else if (deviceContactNumber.startsWith("0")) {
                                deviceContactNumber = deviceContactNumber.replaceFirst("0", ContactsActivty.ful_cc);
                            } else if (deviceContactNumber.startsWith("+")) {
                                // The plus sign is escaped because replaceFirst takes a regular
                                // expression.
                                deviceContactNumber = deviceContactNumber.replaceFirst("\\+", "");
                            }

                            ListOfContacts.add(deviceContactNumber);

                        }
                        // The cursor is closed once all rows are read, before the JSON is built.
                        phones.close();
                        // Each number is wrapped as {"PhoneNumber": n} in list order, so
                        // duplicates from separate contact rows are sent twice.
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < ListOfContacts.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("PhoneNumber", ListOfContacts.get(i));
                            jsonArray.put(jsonObject);
                        }
                        // Body sent is {"ListOfContacts": [...], "UserID": id, "CountryCode":
                        // ful_cc, "appid": Constants.appId}.
                        JSONObject request = new JSONObject();

                        request.put("ListOfContacts", jsonArray);
                        request.put("UserID", userId);
                        request.put("CountryCode", ContactsActivty.ful_cc);
                        request.put("appid", Constants.appId);
                        jsonstring = request.toString();
                        // The "sync" tag sends the reply to the friend-list branch of callFinshed.
                        NetworkManager networkManager = new NetworkManager(url_sync, "sync", jsonstring, OptionsActivity.this, callBackInterface);
                        networkManager.doCall();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            textViewUnregister.setOnClickListener(new View.OnClickListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onClick(View v) {
                    // Confirmation dialog that cannot be cancelled, so only Yes or No closes it.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OptionsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.setTitle(R.string.unregister_title);
                    alertDialogBuilder.setMessage(R.string.unregister_msg);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // Yes sends {"UserID", "appid"} under the "unregister" tag. Local data is
                        // cleared only when callFinshed receives the reply.
                        public void onClick(DialogInterface dialog, int id) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("UserID", userId);
                                jsonObject.put("appid", Constants.appId);
                                jsonstring = jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            NetworkManager networkManager = new NetworkManager(url_unregister, "unregister", jsonstring, OptionsActivity.this, callBackInterface);
                            networkManager.doCall();
                        }
                    });

                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

            textViewInvite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the system contact picker. The chosen contact comes back to
                    // onActivityResult under PICK_CONTACT.
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(i, PICK_CONTACT);

                }
            });

            // Show Total OyeCount
            textViewOyes.setText(getString(R.string.oye) + ":" + OyeCount);
            textViewOyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // Offline path: the alert cannot be cancelled, and its only button closes this
            // activity.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OptionsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setTitle(R.string.network_error);
            alertDialogBuilder.setMessage(R.string.network_msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    OptionsActivity.this.finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. No active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Looks up the dialog's views and selects male only when gender equals "male" ignoring case.
     * Any other stored value selects female. A new OK listener replaces the previous one on each
     * call.
     */
    public void addListenerOnButton() {
        radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);

        male = (RadioButton) dialog.findViewById(R.id.radioButtonMale);
        female = (RadioButton) dialog.findViewById(R.id.radioButtonFemale);

        if (gender.equalsIgnoreCase("male")) {
            male.setChecked(true);
            female.setChecked(false);
        } else {
            female.setChecked(true);
            male.setChecked(false);
        }
        OkButton = (LinearLayout) dialog.findViewById(R.id.okButton);

        OkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // find the radio button by returned id
                radioGenderButton = (RadioButton) dialog.findViewById(selectedId);

                // The visible label text of the checked button becomes the gender that is sent and
                // later stored.
                gender = radioGenderButton.getText().toString();
                newgender = gender;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("UserID", userId);
                    jsonObject.put("Gender", gender);
                    jsonObject.put("appid", Constants.appId);
                    jsonstring = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The "gender" tag makes callFinshed save the value and close the dialog. Until
                // the reply arrives, the dialog stays open.
                NetworkManager networkManager = new NetworkManager(url_gender, "gender", jsonstring, OptionsActivity.this, callBackInterface);
                networkManager.doCall();
            }
        });

    }

    /**
     * Branches on the tag given to NetworkManager. The response body is read only for "sync". For
     * "unregister" and "gender" only the arrival of the callback matters.
     */
    @Override
    public void callFinshed(String response, String method) {
        if (method == "unregister") {
            // Unregistering resets selectedOye to 1, the same value RankingActivity stores for its
            // first row. It then empties the userId and OyeCount files, so later reads fall back
            // to defaults.
            SharedPreferences selectedOye = getSharedPreferences("selectedOye", Context.MODE_PRIVATE);
            selectedOye.edit().putInt("selectedOye", 1).commit();

            SharedPreferences uId = getSharedPreferences("userId", Context.MODE_PRIVATE);
            uId.edit().clear().commit();
            SharedPreferences oyeCount = getSharedPreferences("OyeCount", Context.MODE_PRIVATE);
            oyeCount.edit().clear().commit();

            // CLEAR_TOP together with finish() leaves the registration screen in place of this
            // one.
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (method == "sync") {
            try {
                // Expects {"ListOfFriends": ["…", …]}. Each string is appended to contacts and
                // passed on as the "syncdResponse" extra.
                JSONObject jObject = new JSONObject(response);
                JSONArray contactsArray = jObject.getJSONArray("ListOfFriends");

                for (int i = 0; i < contactsArray.length(); i++) {
                    contacts.add(contactsArray.getString(i));
                }
                Intent contactIntent = new Intent(OptionsActivity.this, ContactsActivty.class);
                contactIntent.putStringArrayListExtra("syncdResponse", contacts);
                contactIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(contactIntent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (method == "gender") {
            // Saves the gender chosen in the dialog only after the server replies, then closes the
            // dialog.
            sharedprefrences = getSharedPreferences("gender", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedprefrences.edit();
            editor.putString("gender", gender);
            editor.commit();
            dialog.dismiss();

        }

    }

    /**
     * Returns the list it is given, unchanged.
     */
    public static List<String> getContacts(List<String> contacts) {

        return contacts;
    }

    /**
     * For a picked contact that has a phone number, reads that contact's first number and opens an
     * SMS composer prefilled with the invite text and Constants.invit_url.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case PICK_CONTACT:
                // A cancelled picker returns a result other than RESULT_OK and does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // The contacts provider reports "1" here when the contact has at least one
                        // number. Contacts without a number open no composer.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Phone rows are filtered by this contact's id, and only the first row
                            // is used.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phones.moveToFirst();
                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();
                            // The smsto: URI addresses the composer to the number, and the
                            // "sms_body" extra supplies the message text.
                            String uri = "smsto:" + cNumber;
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                            smsIntent.putExtra("sms_body", context.getString(R.string.invite_msg) + Constants.invit_url);
                            smsIntent.putExtra("compose_mode", true);
                            startActivity(smsIntent);
                        }
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    }
                }
                break;
        }
    }
}
