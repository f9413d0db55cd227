/*
 * Posts a JSON string to a URL on a background AsyncTask and hands the response body back on the
 * UI thread. doCall starts the task, and onPreExecute shows a spinner whose message depends on
 * method. doInBackground then fills the shared response field, and onPostExecute dismisses the
 * dialog and passes response and method to the callback. A non-200 status or a caught I/O failure
 * yields an empty string rather than an error.
 */
package com.gardelia.oye.pashto.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.gardelia.oye.pashto.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkManager {
	ProgressDialog pd;
	Activity context;
	String jsonstring;
	public String url;
	String method;
	public String response;
	NetworkCallBackInterface callBackInterface;

	public NetworkManager(String url, String method, String jsonstring,
			Activity context, NetworkCallBackInterface interfaceObject) {
		this.context = context;
		this.url = url;
		this.method = method;
		this.jsonstring = jsonstring;
		callBackInterface = interfaceObject;
	}

	public void doCall() {
		new CoreNetworkManager().execute();
	}

	class CoreNetworkManager extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Only "sendSms" and "sync" get their own messages; any other method string falls back
			// to the generic fetching text.
			if (method.equals("sendSms")) {
				pd.setMessage(context.getString(R.string.sending_oye));
			} else if (method.equals("sync")) {
				pd.setMessage(context.getString(R.string.updating_friendlist));
			} else {
				pd.setMessage(context.getString(R.string.fetching));
			}
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			try {
				StringEntity entity = new StringEntity(jsonstring, "UTF-8");
				httpPost.setEntity(entity);
				HttpResponse res = client.execute(httpPost);
				System.out.println("NetworkManager.CoreNetworkManager.doInBackground()"
						+ response);
				StatusLine statusLine = res.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity responseEntity = res.getEntity();
					InputStream content = responseEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					// readLine drops line terminators, so a multi-line body arrives joined with no
					// newlines.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Placed after the catch blocks, so the connection manager is shut down after a caught
			// failure as well.
			client.getConnectionManager().shutdown();
			// Set on the worker thread; onPostExecute reads it only after doInBackground returns.
			response = builder.toString();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			callBackInterface.callFinshed(response, method);
		}
	}
}
