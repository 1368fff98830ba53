// Stand-in for the Umeng update SDK's answer (com.umeng.update.UpdateResponse): the newer version offered by
// the update file that UmengUpdateAgent fetches.
package com.umeng.update;

public class UpdateResponse {
	public final String version;   // versionName of the newer version
	public final String updateLog; // what changed
	public final String path;      // where its APK is

	public UpdateResponse(String version, String updateLog, String path) {
		this.version = version;
		this.updateLog = updateLog;
		this.path = path;
	}
}
