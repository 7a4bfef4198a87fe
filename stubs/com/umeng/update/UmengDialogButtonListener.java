/* Stand-in for the update SDK's dialog listener (not served): status 5 = ignore this version, 6 = update, 7 = not now. */
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
