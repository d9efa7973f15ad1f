/*
 * On each start command, reads the first line of a response from a URL passed through
 * Variables.url, doing the read on an AsyncTask, and broadcasts RENEWAL_FAILED if that line equals
 * a fixed string. START_STICKY asks the system to restart the service if it is killed.
 */
package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class RenewCheckService extends Service {
	/**
	 * The value starts as "blank", so a failed read leaves a value that never matches and no
	 * broadcast is sent.
	 */
	String renewalString = "blank";

	public int onStartCommand(Intent intent, int flags, int startId) {  
		Log.v("Starting Renew Check", "Checking for renewal status");
		String urlSnapScriptRenew = Variables.url("http://renewals.example/info/renew_check.php?renewal_key=com.brilerex.ReviveChurch");
		new DoBackgroundTask().execute(urlSnapScriptRenew);
        return START_STICKY;
    }
	
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    public class DoBackgroundTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			
            try {
                URL url = new URL(urls[0]);
                BufferedReader in = new BufferedReader(
                new InputStreamReader(url.openStream()));
                    // readLine returns null on an empty response. The resulting exception is
                    // caught below and leaves renewalString unchanged.
                    renewalString = in.readLine().toString();
                    Log.v("Renew Check Result", "1: " + renewalString);
                Log.v("Renew Check Result", "2");
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
			return "Filler"; // the filler is arbitrary because it's ignored
        
			
		}
		
		/**
		 * This runs on the main thread after doInBackground finishes. It ignores result and
		 * compares the shared field instead.
		 */
		protected void onPostExecute(String result) {
			   if (renewalString.equals("SampleOwner000000")) {
				   Intent intent = new Intent();
				   intent.setAction("RENEWAL_FAILED");
				   getBaseContext().sendBroadcast(intent);
			   }
			  
			}
	}

}
