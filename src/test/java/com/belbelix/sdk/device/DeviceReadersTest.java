/*
 * Checks each device reader against Robolectric's simulated system: a test writes a setting or
 * shadow state, then expects the reader to follow it. Nothing is written before a test's first
 * assertions, so those show what a reader answers on a device left at its defaults.
 */
package com.belbelix.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;


/** Each device reader answers from the device's settings and services. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReadersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void airplaneModeAndDeveloperOptionsFollowTheGlobalSettings() {
		// Both read false before anything is written, so an absent setting counts as off.
		assertFalse(AirplaneStateCompat.isEnabled(app));
		assertFalse(DeveloperOptionsCompat.isDeveloperOptionsEnabled(app));
		// Writing 1 to each global setting turns both readers to true.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
		assertTrue(AirplaneStateCompat.isEnabled(app));
		assertTrue(DeveloperOptionsCompat.isDeveloperOptionsEnabled(app));
	}

	@Test
	public void freeSpaceComesFromTheFileSystem() {
		// Registers a file system with 100 blocks in all, 20 free and 10 available; the reader
		// must report the available count times the shadow block size, which is 10 × BLOCK_SIZE,
		// not the 20 free blocks.
		ShadowStatFs.registerStats("/data/test", 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, AvailableSpaceCompat.getBytes(app, "/data/test"));
	}

	@Test
	public void locationAccuracyFollowsTheLocationMode() {
		// Each location mode maps to one answer: high accuracy to HIGH, battery saving to
		// BATTERY_SAVING, and off to null.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		assertEquals(LocationAccuracyCompat.HIGH, LocationAccuracyCompat.getAccuracy(app));
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
		assertEquals(LocationAccuracyCompat.BATTERY_SAVING, LocationAccuracyCompat.getAccuracy(app));
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
		assertNull(LocationAccuracyCompat.getAccuracy(app));
	}

	@Test
	public void theLockScreenIsTheKeyguardsSecurity() {
		assertFalse(LockScreenStateCompat.isEnabled(app));
		// Only the keyguard's secure flag changes here, and the reader turns true, so it answers
		// from isDeviceSecure.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
		assertTrue(LockScreenStateCompat.isEnabled(app));
	}

	@Test
	public void inputMethodsListTheSubtypesTheServiceReports() {
		// A ResolveInfo that names a service package and class is all this InputMethodInfo is
		// given; its other constructor arguments are null, 0 or false.
		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = new ServiceInfo();
		resolve.serviceInfo.packageName = "com.keyboard";
		resolve.serviceInfo.name = "com.keyboard.Ime";
		InputMethodInfo info = new InputMethodInfo(resolve, false, null, null, 0, false);
		InputMethodManager manager = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Robolectric's input method service knows no subtypes for the method.
		assertTrue(InputMethodCompat.getInputMethods(info, manager).isEmpty());
	}
}
