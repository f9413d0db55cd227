/*
 * Launch screen: onCreate requests the config from Constants.baseUrll through NetworkManager, and
 * callFinshed stores the reply's AppUrl under the "App_Url" key that RegisterActivity reads to
 * build its endpoint. It then routes by whether a userId is stored, opening ContactsActivty for a
 * registered user and RegisterActivity otherwise, and finishes itself.
 */
package com.gardelia.oye.pashto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.gardelia.oye.pashto.R;
import com.gardelia.oye.pashto.model.Constants;
import com.gardelia.oye.pashto.network.NetworkCallBackInterface;
import com.gardelia.oye.pashto.network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: fetches the config at Constants.baseUrll, stores its AppUrl under "App_Url", then
 * opens RegisterActivity when no user id is stored, else ContactsActivty.
 */
public class SplashActivity extends Activity implements NetworkCallBackInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reply comes back through callFinshed on this activity.
        NetworkManager networkManager = new NetworkManager(Constants.baseUrll, "config", "", this, this);
        networkManager.doCall();
    }

    @Override
    public void callFinshed(String result, String method) {
        try {
            String appUrl = new JSONObject(result).getString("AppUrl");
            getSharedPreferences("App_Url", Context.MODE_PRIVATE).edit().putString("App_Url", appUrl).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply lacking a string AppUrl ends in a non-cancelable dialog whose OK finishes
            // this screen, so no later screen opens without a stored base URL.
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
            alertDialogBuilder.create().show();
            return;
        }
        // Only the key's presence matters; in the code shown, userId is written only after a
        // registration reply parses.
        boolean registered = getSharedPreferences("userId", Context.MODE_PRIVATE).contains("userId");
        startActivity(new Intent(this, registered ? ContactsActivty.class : RegisterActivity.class));
        finish();
    }
}
