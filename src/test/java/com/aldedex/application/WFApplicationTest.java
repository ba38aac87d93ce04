package com.aldedex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aldedex.appsflyer.AppsFlyerSDK;
import com.aldedex.data.WFData;
import com.pellerix.empire.goo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app, created from the manifest, starts AppsFlyer with the manifest's key. */
@RunWith(RobolectricTestRunner.class)
public class WFApplicationTest {

	@Test
	public void startsAppsFlyerWithTheManifestKey() {
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.apps_flyer_key), WFData.getInstance().APPFlyKey);
		assertFalse(AppsFlyerSDK.getInstance().getAppsFlyerUID().isEmpty()); // needs the context initSDK gave it
	}
}
