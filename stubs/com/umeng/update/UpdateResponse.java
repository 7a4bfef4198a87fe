/* Stand-in for the update SDK's answer (not served): the newest release as stubs/update.json publishes it. */
package com.umeng.update;

public class UpdateResponse {
	public int versionCode;
	public String version;
	public String updateLog;
}
