/*
 * Callbacks for reward events: start, package install, and ad join.
 */
package com.jalbevel.atom;

interface IRewardHandler {
	void onStart();
	void onPackageInstalled(String pkgName);
	void onAdJoin(RewardAppInfo rai);
}
