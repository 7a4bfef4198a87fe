/* Stand-in for the sign-in service's user record (not served): the values that sign-in fills. */
package com.cyvolio.common.member;

import java.util.EnumMap;

public class XLUserInfo {
	public enum USERINFOKEY {
		UserID, SessionID, NickName, UserName
	}

	private final EnumMap<USERINFOKEY, Object> mValues = new EnumMap<USERINFOKEY, Object>(USERINFOKEY.class);

	void put(USERINFOKEY key, Object value) {
		mValues.put(key, value);
	}

	public int getIntValue(USERINFOKEY key) {
		Object v = mValues.get(key);
		return v instanceof Integer ? (Integer) v : 0;
	}

	public String getStringValue(USERINFOKEY key) {
		Object v = mValues.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	public void clearUserData() {
		mValues.clear();
	}
}
