/*
 * Shows how a caller uses AppRestClient: mineSummary requests the income summary, then prints the
 * parsed response on success or the status code on failure.
 */
package com.cyvolio.crystalandroid.api;

import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.bean.CrystalIncomeSummaryResp;

import org.json.JSONObject;

public class AppRestClientUsage {

	
	public static void mineSummary(){
		AppRestClient.crystalIncomeSummary(new ResponseCallback<CrystalIncomeSummaryResp>(CrystalApplication.getInstance()) {

			@Override
			public void onSuccess(JSONObject json ,  final CrystalIncomeSummaryResp resp) {
				System.out.println(resp);
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				System.out.println(statusCode);
			}

		});
	}
}
