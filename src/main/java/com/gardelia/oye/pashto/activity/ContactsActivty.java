/*
 * Shows the user's friends, meaning the phone contacts whose numbers the server reports as
 * friends, and keeps the server's copy of the contact book in step with the device. On the first
 * launch every number in the local contact table goes to the sync endpoint. On later launches the
 * device's numbers are normalized and compared with that table: new ones are stored and sent to
 * the add endpoint, and vanished ones are removed and sent to the delete endpoint. Replies reach
 * callFinshed tagged with the method string given to NetworkManager; an Add reply starts a full
 * sync tagged sync1, and sync or sync1 replies replace the stored friends and rebuild the list.
 * When no add is sent, onCreate builds the list itself, and picking a contact opens an SMS invite.
 */
package com.gardelia.oye.pashto.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelia.oye.pashto.R;
import com.gardelia.oye.pashto.db.DatabaseHandler;
import com.gardelia.oye.pashto.model.Constants;
import com.gardelia.oye.pashto.model.CustomAdapter;
import com.gardelia.oye.pashto.model.User;
import com.gardelia.oye.pashto.network.NetworkCallBackInterface;
import com.gardelia.oye.pashto.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback, so each NetworkManager reply arrives in callFinshed with the
 * tag of the request that caused it.
 */
public class ContactsActivty extends Activity implements NetworkCallBackInterface {

	/**
	 * Loaded in onCreate from preference files of the same names. ful_cc replaces a leading 0 in
	 * local numbers and is sent as CountryCode. Being static, both keep their last value, which is
	 * also the fallback when a preference is missing.
	 */
	public static String cc, ful_cc;
	/**
	 * Handed to every NetworkManager so that replies come back to callFinshed.
	 */
	NetworkCallBackInterface callBackInterface = this;
	DatabaseHandler db;
	SharedPreferences sharedprefrences;
	List<String> contacts;
	List<String> responseFromOptionActivity;
	Context context;
	/**
	 * Every phone row on the device as a User with a normalized number, filled by the contact
	 * scans and matched against friend numbers.
	 */
	List<User> list;
	/**
	 * The friends actually shown. A fresh CustomAdapter is set over it each time it is rebuilt.
	 */
	List<User> userlist;
	/**
	 * Reused: it first holds contact numbers for a request, then the friend numbers read back from
	 * the database.
	 */
	List<String> valueList;
	List<String> updateList;
	List<String> nameOfContacts;
	List<String> numberOfContacts;
	List<String> keyList;
	List<String> delContactList;
	HashMap<String, String> hmFriends;
	/**
	 * Numbers in the local contact table mapped to names, as returned by getAllContacts; this is
	 * the baseline for spotting added and removed device numbers.
	 */
	HashMap<String, String> hmContacts;
	int userId;
	EditText search;
	ImageView options;
	ImageView ranking;
	ListView listTemp;
	ArrayAdapter<User> listAdapter;
	ImageView add;
	TextView contactNumber;

	String url_sync;
	String url_Add;
	String url_delete;
	String AppUrl;
	String jsonstring;
	String res_con;

	public static final int PICK_CONTACT = 1;
	boolean firstTime = true;

	static final int RQS_PICK_CONTACT = 1;
	ListView listView;

	AutoCompleteTextView querystring = null;
	public ArrayList<String> categoryvideos = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	boolean flag = false;
	/**
	 * Set when onCreate sends an Add request. It stops onCreate from building the list, because
	 * that reply leads to a sync1 reply that builds it.
	 */
	boolean added = false;
	boolean deleted = false;
	Typeface typeface;
	TextView noFriend;

	/**
	 * Builds the screen and loads saved settings and endpoints. Only when a network is up does it
	 * wire the buttons and run either the first-launch sync or the add/delete diff and list build.
	 * With no network it shows a dialog whose OK closes the activity. The target API covers the
	 * themed AlertDialog.Builder constructor used throughout.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		noFriend = (TextView) findViewById(R.id.noFriend);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		noFriend.setTypeface(typeface);
		noFriend.setText(R.string.oye_welcom);
		// Stays hidden until a list build finds no friends; it is then shown behind the welcome
		// dialog.
		noFriend.setVisibility(View.INVISIBLE);
		
		db = new DatabaseHandler(getApplicationContext());
		context = ContactsActivty.this;

		listView = (ListView) findViewById(R.id.list);
		updateList = new ArrayList<String>();
		valueList = new ArrayList<String>();

		userlist = new ArrayList<User>();
		list = new ArrayList<User>();
		// Starts over an empty list; later builds fill userlist and attach a new adapter.
		listAdapter = new CustomAdapter(ContactsActivty.this, R.layout.list_item, 0, userlist);
		listView.setAdapter(listAdapter);

		// Each setting lives in its own preferences file named after its key. The fallback is the
		// field's current value: null for AppUrl, 0 for userId, and, for the static codes,
		// whatever an earlier instance left.
		sharedprefrences = getSharedPreferences("App_Url", Context.MODE_PRIVATE);
		AppUrl = sharedprefrences.getString("App_Url", AppUrl);

		sharedprefrences = getSharedPreferences("userId", Context.MODE_PRIVATE);
		userId = sharedprefrences.getInt("userId", userId);

		sharedprefrences = getSharedPreferences("ful_cc", Context.MODE_PRIVATE);
		ful_cc = sharedprefrences.getString("ful_cc", ful_cc);

		sharedprefrences = getSharedPreferences("cc", Context.MODE_PRIVATE);
		cc = sharedprefrences.getString("cc", cc);

		// All three endpoints share the stored base URL. Replies are told apart by the method tag,
		// not by the URL.
		url_sync = AppUrl + "OyeAPICall_v2/syncContactBook/doSyncContactBook";
		url_Add = AppUrl + "OyeAPICall_v2/createContactBook/doCreateContactBook";
		url_delete = AppUrl + "OyeAPICall_v2/deleteFromContactBook/doDeleteFromContactBook";
		contacts = new ArrayList<String>();
		responseFromOptionActivity = new ArrayList<String>();
		options = (ImageView) findViewById(R.id.options);
		ranking = (ImageView) findViewById(R.id.ranking);
		add = (ImageView) findViewById(R.id.add);
		contactNumber = (TextView) findViewById(R.id.contactnumber);

		nameOfContacts = new ArrayList<String>();
		numberOfContacts = new ArrayList<String>();

		// Buttons get listeners only inside this branch, so offline they do nothing while the
		// network dialog is up.
		if (isNetworkAvailable()) {

			options.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactsActivty.this, OptionsActivity.class);
					startActivity(intent);
				}
			});

			ranking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactsActivty.this, RankingActivity.class);
					startActivity(intent);
				}
			});

			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picked contact comes back in onActivityResult under PICK_CONTACT.
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, ContactsActivty.PICK_CONTACT);
				}
			});

			// A separate preferences file holds the first-launch flag, which counts as true when
			// absent.
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);

			if (settings.getBoolean("my_first_time", true)) {
				// the app is being launched for first time
				Log.d("Comments", "First time");

				try {
					// The map goes from phone number to contact name. Only the numbers, taken from
					// the keys, are sent to the server.
					hmContacts = db.getAllContacts();
					valueList = new ArrayList<String>(hmContacts.keySet());

					// The body is ListOfContacts, an array of objects each holding one
					// PhoneNumber, plus UserID, CountryCode and appid. The reply comes to
					// callFinshed tagged sync.
					JSONArray jsonArray = new JSONArray();

					for (int i = 0; i < valueList.size(); i++) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("PhoneNumber", valueList.get(i));
						jsonArray.put(jsonObject);
					}

					JSONObject request = new JSONObject();
					request.put("ListOfContacts", jsonArray);
					request.put("UserID", userId);
					request.put("CountryCode", ful_cc);
					request.put("appid", Constants.appId);
					jsonstring = request.toString();

					NetworkManager networkManager = new NetworkManager(url_sync, "sync", jsonstring, this,
							callBackInterface);
					networkManager.doCall();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This is written as soon as doCall returns, and also after a JSONException, so
				// the next launch takes the diff path whatever became of this sync.
				settings.edit().putBoolean("my_first_time", false).commit();

			} else {

				// Later launches compare the numbers in the local table with those now on the
				// device, in both directions.
				hmContacts = db.getAllContacts();// get contacts from db
				HashMap<String, String> hmFinal = new HashMap<String, String>();
				HashMap<String, String> deviceContacts = new HashMap<String, String>();

				String deviceContactName;
				String deviceContactNumber;

				// Check for the entire devices contacts
				Cursor devicePhones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						null, null, null);

				while (devicePhones.moveToNext()) {

					deviceContactName = devicePhones
							.getString(devicePhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

					deviceContactNumber = devicePhones
							.getString(devicePhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
							.replace(" ", "").trim();

					// Normalizes numbers to digits with no international prefix. 00 must be tested
					// before 0, since 0044 also starts with 0. With ful_cc 92: 0044207 gives
					// 44207, 0301234 gives 92301234 and +92301 gives 92301; any other number is
					// kept as it is.
					if (deviceContactNumber.startsWith("00")) {
						deviceContactNumber = deviceContactNumber.replaceFirst("00", "");
					} else if (deviceContactNumber.startsWith("0")) {
						deviceContactNumber = deviceContactNumber.replaceFirst("0", ful_cc);
					} else if (deviceContactNumber.startsWith("+")) {
						deviceContactNumber = deviceContactNumber.replaceFirst("\\+", "");
					}

					// This map is keyed by number, so every number of a contact with several is
					// kept.
					deviceContacts.put(deviceContactNumber, deviceContactName);// contacts from phone

					// A number counts as new when its normalized form is not a key in the local
					// table.
					if (!hmContacts.containsKey(deviceContactNumber)) {

						hmFinal.put(deviceContactNumber, deviceContactName);
					}
				}

				devicePhones.close();
				// Logic for new contact

				if (hmFinal.size() > 0) {

					flag = true;
					added = true;
					// Stored before the request is sent, so these numbers are not new on the next
					// launch, whatever the server replies.
					db.Insert_phone_contact(hmFinal);

					// Only the new numbers go to the add endpoint. The reply, tagged Add, starts a
					// full sync in callFinshed.
					updateList = new ArrayList<String>(hmFinal.keySet());
					try {
						JSONArray jsonArray = new JSONArray();

						for (int i = 0; i < updateList.size(); i++) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("PhoneNumber", updateList.get(i));
							jsonArray.put(jsonObject);
						}

						JSONObject request = new JSONObject();
						request.put("ListOfContacts", jsonArray);
						request.put("UserID", userId);
						request.put("CountryCode", ful_cc);
						request.put("appid", Constants.appId);
						jsonstring = request.toString();

						NetworkManager networkManager = new NetworkManager(url_Add, "Add", jsonstring, this,
								callBackInterface);
						networkManager.doCall();

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// hmFinal is reused, now for numbers in the local table that no device row
				// produced.
				hmFinal.clear();
				// Logic for the deleted contact
				Iterator it = hmContacts.entrySet().iterator();
				while (it.hasNext()) {

					Map.Entry pairs = (Map.Entry) it.next();

					if (!deviceContacts.containsKey(pairs.getKey())) {
						hmFinal.put(pairs.getKey().toString(), pairs.getValue().toString());

					}

				}
				if (hmFinal.size() > 0) {

					flag = true;
					deleted = true;

					delContactList = new ArrayList<String>(hmFinal.keySet());
					// Removed locally before the request, as with adds.
					db.delContactList(delContactList);
					// The delete body sends one comma-joined string, not an array: 111 and 222
					// become "111,222". callFinshed ignores the reply.
					String listofphone = "";
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < delContactList.size(); i++) {
						if (listofphone.length() > 0) {
							listofphone += ",";
						}
						listofphone += delContactList.get(i);
					}
					JSONObject jsonObject = new JSONObject();
					try {

						jsonObject.put("PhoneNumber", listofphone);
						jsonObject.put("UserID", userId);
						jsonObject.put("CountryCode", ful_cc);
						jsonObject.put("appid", Constants.appId);
						jsonstring = jsonObject.toString();

						NetworkManager networkManager = new NetworkManager(url_delete, "Delete", jsonstring, this,
								callBackInterface);
						networkManager.doCall();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					jsonArray.put(jsonObject);

				}

				// This branch runs only when no add request was sent in this launch: the add's reply
				// rebuilds the list, a delete's does not. The list is then built from friend numbers
				// already stored, without waiting for the server.
				if (!added) {

					// A list passed in the launching intent replaces the stored friends before the
					// build. Without it, the stored friends are used unchanged.
					if (getIntent().hasExtra("syncdResponse")) {
						responseFromOptionActivity = getIntent().getStringArrayListExtra("syncdResponse");
					}
					if (responseFromOptionActivity.size() > 0) {
						db.delFriends();
						db.Insert_friends(responseFromOptionActivity);
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, null, null, null);

						while (phones.moveToNext()) {
							User user = new User();

							user.number = phones
									.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
									.replace(" ", "").trim();

							user.name = phones
									.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

							if (user.number.startsWith("00")) {
								user.number = user.number.replaceFirst("00", "");
							} else if (user.number.startsWith("0")) {
								user.number = user.number.replaceFirst("0", ful_cc);
							} else if (user.number.startsWith("+")) {
								user.number = user.number.replaceFirst("\\+", "");
							}

							list.add(user);

						}
						phones.close();

						valueList.clear();
						valueList = db.getFriends();

						// Each friend number is checked against every device row. A friend saved
						// under two contacts appears twice, and a friend with no device row does
						// not appear. The work grows with friends times rows.
						for (int i = 0; i < valueList.size(); i++) {
							for (int j = 0; j < list.size(); j++) {

								if (list.get(j).number.equalsIgnoreCase(valueList.get(i))) {

									userlist.add(list.get(j));
								}
							}

						}

						// With no match, a dialog offers the contact picker for an invite and
						// noFriend is revealed.
						if (userlist.size() == 0) {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
									AlertDialog.THEME_DEVICE_DEFAULT_DARK);
							alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
							alertDialogBuilder.setTitle(R.string.alert_welcome);
							alertDialogBuilder.setMessage(R.string.oye_welcom);
							alertDialogBuilder.setCancelable(false);
							alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									Intent intent = new Intent(Intent.ACTION_PICK,
											ContactsContract.Contacts.CONTENT_URI);
									startActivityForResult(intent, ContactsActivty.PICK_CONTACT);

								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
							noFriend.setVisibility(View.VISIBLE);
						} else {
							listAdapter = new CustomAdapter(ContactsActivty.this, R.layout.list_item, 0, userlist);
							listView.setAdapter(listAdapter);
						}

					}

					else {
						// The same build from the stored friend list, with list and userlist
						// cleared first and a different message when nothing matches.
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, null, null, null);
						list.clear();

						while (phones.moveToNext()) {

							User user = new User();

							user.number = phones
									.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
									.replace(" ", "").trim();

							user.name = phones
									.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

							if (user.number.startsWith("00")) {
								user.number = user.number.replaceFirst("00", "");
							} else if (user.number.startsWith("0")) {
								user.number = user.number.replaceFirst("0", ful_cc);
							} else if (user.number.startsWith("+")) {
								user.number = user.number.replaceFirst("\\+", "");
							}

							list.add(user);
						}
						phones.close();

						valueList = db.getFriends();
						userlist.clear();
						for (int i = 0; i < valueList.size(); i++) {
							for (int j = 0; j < list.size(); j++) {

								if (list.get(j).number.equalsIgnoreCase(valueList.get(i))) {

									userlist.add(list.get(j));
								}
							}

						}

						if (userlist.size() == 0) {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
									AlertDialog.THEME_DEVICE_DEFAULT_DARK);
							alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
							alertDialogBuilder.setTitle(R.string.alert_welcome);
							alertDialogBuilder.setMessage(R.string.oye_msg_alert);
							alertDialogBuilder.setCancelable(false);
							alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									Intent intent = new Intent(Intent.ACTION_PICK,
											ContactsContract.Contacts.CONTENT_URI);
									startActivityForResult(intent, ContactsActivty.PICK_CONTACT);

								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
							noFriend.setVisibility(View.VISIBLE);
						} else {
							listAdapter = new CustomAdapter(ContactsActivty.this, R.layout.list_item, 0, userlist);
							listView.setAdapter(listAdapter);
						}

					}

				}

			}
		}

		else {

			// The dialog cannot be cancelled, so OK, which finishes the activity, is the only way
			// out.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setTitle(R.string.network_error);
			alertDialogBuilder.setMessage(R.string.network_msg);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * True only when there is an active network and it reports connected. Whether the server
	 * answers is not checked.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Dispatches a reply by its tag. Delete is ignored, Add triggers a full sync tagged sync1, and
	 * sync and sync1 replace the stored friends with the reply's list and rebuild the shown list.
	 * Any other tag does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void callFinshed(String response, String method) {

		if (method != "Delete") {

			if (method == "sync1") {

				try {
					// The reply must be a JSON object holding a "ListOfFriends" array of number
					// strings. If it does not parse, the JSONException is printed, the user is told
					// and the list is left as it was.
					JSONArray contactsArray = new JSONObject(response).getJSONArray("ListOfFriends");
					for (int i = 0; i < contactsArray.length(); i++) {
						// Reply numbers are appended to the contacts field, and that whole field
						// becomes the stored friend list.
						contacts.add(contactsArray.getString(i));
					}

					db.delFriends();
					db.Insert_friends(contacts);
					List<String> temp = new ArrayList<String>();
					Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							null, null, null);
					// Clearing list and userlist makes this a full rebuild rather than an append.
					list.clear();
					while (phones.moveToNext()) {

						User user = new User();

						user.number = phones
								.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
								.replace(" ", "").trim();

						user.name = phones
								.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

						if (user.number.startsWith("00")) {
							user.number = user.number.replaceFirst("00", "");
						} else if (user.number.startsWith("0")) {
							user.number = user.number.replaceFirst("0", ful_cc);
						} else if (user.number.startsWith("+")) {
							user.number = user.number.replaceFirst("\\+", "");
						}

						list.add(user);

					}
					phones.close();

					valueList.clear();
					valueList = db.getFriends();
					userlist.clear();
					for (int i = 0; i < valueList.size(); i++) {
						for (int j = 0; j < list.size(); j++) {

							if (list.get(j).number.equalsIgnoreCase(valueList.get(i))) {
								userlist.add(list.get(j));
							}
						}

					}

					// When nothing matches, a dialog offers the contact picker and noFriend is
					// shown; otherwise a new adapter is set over userlist.
					if (userlist.size() == 0) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
								AlertDialog.THEME_DEVICE_DEFAULT_DARK);
						alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
						alertDialogBuilder.setTitle(R.string.alert_welcome);
						alertDialogBuilder.setMessage(R.string.oye_msg_alert);
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
								startActivityForResult(intent, ContactsActivty.PICK_CONTACT);

							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						noFriend.setVisibility(View.VISIBLE);
					} else {
						listAdapter = new CustomAdapter(ContactsActivty.this, R.layout.list_item, 0, userlist);
						listView.setAdapter(listAdapter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.network_msg, Toast.LENGTH_LONG).show();
				}

			}

			else if (method == "sync") {

				try {
					JSONArray contactsArray = new JSONObject(response).getJSONArray("ListOfFriends");
					for (int i = 0; i < contactsArray.length(); i++) {
						contacts.add(contactsArray.getString(i));
					}

					db.delFriends();
					db.Insert_friends(contacts);

					Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							null, null, null);

					while (phones.moveToNext()) {

						User user = new User();

						user.number = phones
								.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
								.replace(" ", "").trim();

						user.name = phones
								.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

						if (user.number.startsWith("00")) {
							user.number = user.number.replaceFirst("00", "");
						} else if (user.number.startsWith("0")) {
							user.number = user.number.replaceFirst("0", ful_cc);
						} else if (user.number.startsWith("+")) {
							user.number = user.number.replaceFirst("\\+", "");
						}

						list.add(user);

					}
					phones.close();
					valueList.clear();
					valueList = db.getFriends();
					for (int i = 0; i < valueList.size(); i++) {
						for (int j = 0; j < list.size(); j++) {

							if (list.get(j).number.equalsIgnoreCase(valueList.get(i))) {

								userlist.add(list.get(j));
							}
						}

					}

					if (userlist.size() == 0) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
								AlertDialog.THEME_DEVICE_DEFAULT_DARK);
						alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
						alertDialogBuilder.setTitle(R.string.alert_welcome);
						alertDialogBuilder.setMessage(R.string.oye_welcom);
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
								startActivityForResult(intent, ContactsActivty.PICK_CONTACT);

							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						noFriend.setVisibility(View.VISIBLE);
					} else {
						listAdapter = new CustomAdapter(ContactsActivty.this, R.layout.list_item, 0, userlist);
						listView.setAdapter(listAdapter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.network_msg, Toast.LENGTH_LONG).show();
				}

			}

			else if (method == "Add") {

				// The add reply's body is not read. Every number now in the local table, including
				// the ones just added, is sent to the sync endpoint, and that reply, tagged sync1,
				// rebuilds the list.
				try {
					hmContacts = db.getAllContacts();
					valueList = new ArrayList<String>(hmContacts.keySet());

					JSONArray jsonArray = new JSONArray();

					for (int i = 0; i < valueList.size(); i++) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("PhoneNumber", valueList.get(i));
						jsonArray.put(jsonObject);
					}

					JSONObject request = new JSONObject();
					request.put("ListOfContacts", jsonArray);
					request.put("UserID", userId);
					request.put("CountryCode", ful_cc);
					request.put("appid", Constants.appId);
					jsonstring = request.toString();

					NetworkManager networkManager = new NetworkManager(url_sync, "sync1", jsonstring, this,callBackInterface);
					networkManager.doCall();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * If the picked contact has a phone number, the first number row for that contact id is put
	 * into an SMS compose screen with the invite text and link. Cancelled picks and other request
	 * codes do nothing.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Both the add button and the empty-list dialog ask with PICK_CONTACT.
		switch (reqCode) {
		case PICK_CONTACT:

			if (resultCode == Activity.RESULT_OK) {

				Uri contactData = data.getData();
				Cursor c = managedQuery(contactData, null, null, null, null);
				// With an empty cursor there is nothing to do.
				if (c.moveToFirst()) {
					String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

					String hasPhone = c
							.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

					// HAS_PHONE_NUMBER is read as a string, and only "1" leads to an invite.
					if (hasPhone.equalsIgnoreCase("1")) {
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
						phones.moveToFirst();
						String contactNumber = phones.getString(
								phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phones.close();

						// The smsto URI carries the number as stored on the device, not the
						// normalized form used elsewhere.
						String uri = "smsto:" + contactNumber;

						Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(uri));

						Intent.createChooser(intent, "Complete action using");

						// sms_body fills in the message: the localized invite text followed by the
						// invite link.
						intent.putExtra("sms_body", context.getString(R.string.invite_msg) + Constants.invit_url);
						intent.putExtra("compose_mode", true);
						startActivity(intent);

					}

					String name = c
							.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				}
			}
			break;

		}

	}

}
