// Stand-in for the Umeng update SDK's listener (com.umeng.update.UmengUpdateListener), see UmengUpdateAgent.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 newer version (updateInfo set), 1 none, 2 only-Wi-Fi and not on Wi-Fi, 3 server not reached. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
