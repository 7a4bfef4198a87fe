/* Stand-in for the update SDK's check listener (not served): status 0 = update, 1 = none, 3 = no answer. */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
