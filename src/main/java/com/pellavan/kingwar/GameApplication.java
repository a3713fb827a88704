/*
 * Runs the HgodApplication setup first, then initialises the Yunva IM login SDK with this
 * application.
 */
package com.pellavan.kingwar;

import com.hgod.sdk.HgodApplication;
import com.yunva.im.sdk.lib.YvLoginInit;

public class GameApplication extends HgodApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		YvLoginInit.initApplicationOnCreate(this, "YOUR_YUNVA_APP_ID");
	}
}
