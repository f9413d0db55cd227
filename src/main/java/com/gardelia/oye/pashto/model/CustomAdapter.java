/*
 * Shows each User's name as a list row and, on a tap, posts a JSON send request for that row's
 * phone number through NetworkManager, with this adapter as the callback that gets the reply. The
 * constructor reads the user id and the service base URL from SharedPreferences once. The selected
 * Oye is read again on every tap, so the request carries the choice stored at that moment. The
 * reply's OyeCount is saved to the "OyeCount" preferences file, which ListViewUnlockAdapter reads
 * to decide which items are unlocked, and some exact counts show an extra congratulation toast.
 */
package com.gardelia.oye.pashto.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelia.oye.pashto.R;
import com.gardelia.oye.pashto.network.NetworkCallBackInterface;
import com.gardelia.oye.pashto.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapter extends ArrayAdapter<User> implements
        NetworkCallBackInterface {

    /**
     * Replaced by the constructor's list, so rows and click lookups index the same list the
     * ArrayAdapter was given.
     */
    List<User> listUsers = new ArrayList<User>();
    Activity context;
    int OyeCount;
    Typeface typeface;
    String jsonstring;
    String url_sendSms;
    int selectedOye = 1;
	int userId;
    SharedPreferences sharedprefrences;

    /**
     * Handed to each NetworkManager so that callFinshed on this adapter receives the reply.
     */
    NetworkCallBackInterface callBackInterface = this;

    String AppUrl;
	
    public CustomAdapter(Context context, int resource, int textViewResourceId,
                         List<User> objects) {

        super(context, resource, textViewResourceId, objects);
        listUsers = objects;

        // The cast requires an Activity; passing any other Context throws ClassCastException here.
        this.context = (Activity) context;

        // Loaded once and shared by every row, instead of being read from assets on each bind.
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/RobotoCondensed-Bold.ttf");
			
			
			 sharedprefrences = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
        // The fallback is the field's current value, 0, when no user id has been stored.
        userId = sharedprefrences.getInt("userId", userId);
			
			 sharedprefrences = context.getSharedPreferences("App_Url",
                Context.MODE_PRIVATE);
        // Falls back to null when no base URL has been stored.
        AppUrl = sharedprefrences.getString("App_Url", AppUrl);
						
		
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated only when there is no recycled view to reuse.
            view = inflater.inflate(R.layout.list_item, null);
        }

        TextView tv = (TextView) view.findViewById(R.id.rowTextView);
        tv.setTypeface(typeface);
        tv.setText(listUsers.get(position).name);

        // The row index is stored on the view because the listener reads it at click time; a
        // recycled view gets the new position here on every bind.
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int pos = Integer.parseInt(v.getTag().toString());

                JSONObject jsonObject = new JSONObject();
						
						// Built on each tap from the base URL read in the constructor.
						url_sendSms = AppUrl
                    + "OyeAPICall_v2/sendMessage/doSendMessage";
					
					 sharedprefrences = context.getSharedPreferences("selectedOye", Context.MODE_PRIVATE);
                // Defaults to the last value read, which starts at 1, when nothing is stored.
                selectedOye = sharedprefrences.getInt("selectedOye", selectedOye);

                try {

                    jsonObject.put("appid", Constants.appId);
                    jsonObject.put("UserID", userId);
                    jsonObject.put("ToPhoneNumber", listUsers
                            .get(pos).number);
                    jsonObject.put("SelectedOye",selectedOye);
                    // If a put throws, jsonstring keeps its value from the previous tap, which is
                    // null on the first tap.
                    jsonstring = jsonObject.toString();

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // The "sendSms" label is the method name that callFinshed checks for.
                NetworkManager networkManager = new NetworkManager(url_sendSms,
                        "sendSms", jsonstring, context, callBackInterface);
                networkManager.doCall();
            }
        });

        return view;

    }

    @Override
    public void callFinshed(String response, String methodName) {


        if (methodName == "sendSms") {

            try {
                JSONObject jObject = new JSONObject(response);

                // getInt throws JSONException when the key is missing or is not a number, so the
                // toast and the save below are skipped.
                OyeCount = jObject.getInt("OyeCount");
                Toast.makeText(context, context.getString(R.string.oye_sent), Toast.LENGTH_SHORT).show();

                sharedprefrences = context.getSharedPreferences("OyeCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sharedprefrences.edit();
                ed.putInt("OyeCount", OyeCount);
                // commit writes synchronously, so the new count is stored before the toasts below.
                ed.commit();

                // Only exact counts match; for example, 20 shows the congratulation toast and 21
                // does not. The values 20 through 250 are the same thresholds at which
                // ListViewUnlockAdapter unlocks rows.
                if(OyeCount == 20 ){
                    Toast.makeText(context, R.string.congrats, Toast.LENGTH_LONG).show();
                }
                else if(OyeCount == 50){
                    Toast.makeText(context, R.string.congrats, Toast.LENGTH_LONG).show();
                }
                else if(OyeCount == 100){
                    Toast.makeText(context, R.string.congrats, Toast.LENGTH_LONG).show();
                }
                else if(OyeCount == 150){
                    Toast.makeText(context, R.string.congrats, Toast.LENGTH_LONG).show();
                }
                else if(OyeCount == 200){
                    Toast.makeText(context, R.string.congrats, Toast.LENGTH_LONG).show();
                }
                else if(OyeCount == 250) {
                    Toast.makeText(context, R.string.congrats, Toast.LENGTH_LONG).show();
                }
                else if(OyeCount == 300){
                    Toast.makeText(context, R.string.congrats, Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
    }

}
