/*
 * Checks that the exception normally keeps its message and cause. While a system property names
 * this SDK's package as disabled, the constructor drops the cause and takes a fixed disabled-SDK
 * message instead.
 */
package com.belbelix.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.safedk.android.internal.SafeDKSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvalidConfigurationExceptionTest {
	/**
	 * Clearing the property after each test stops the disabled state from leaking into later
	 * tests.
	 */
	@After
	public void enableAll() {
		System.clearProperty(SafeDKSettings.DISABLED_PROPERTY);
	}

	@Test
	public void whileTheSdkIsOffOnlySafeDksMessageIsKept() {
		IllegalStateException cause = new IllegalStateException("bad key");
		InvalidConfigurationException on = new InvalidConfigurationException("no key", cause);
		assertEquals("no key", on.getMessage());
		assertSame(cause, on.getCause());
		System.setProperty(SafeDKSettings.DISABLED_PROPERTY, "com.belbelix");
		InvalidConfigurationException off = new InvalidConfigurationException(cause);
		assertEquals("SafeDK: SDK com.belbelix has been disabled", off.getMessage());
		assertNull(off.getCause());
	}
}
