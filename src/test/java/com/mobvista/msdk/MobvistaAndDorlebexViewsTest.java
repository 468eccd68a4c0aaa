/*
 * Checks four views and a fragment base class in their normal state, then again after a system
 * property names their package as disabled. Each test uses the same resumed activity, and the
 * property is cleared afterwards. In the disabled state, adding an action does nothing, the sound
 * toggle reads false, a fragment key dispatch returns false and a new gif web view loads no URL.
 */
package com.mobvista.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlebex.sdk.api.gif.views.GifWebView;
import com.mobvista.msdk.base.fragment.BaseFragment;
import com.mobvista.msdk.mvjscommon.base.ActionBar;
import com.mobvista.msdk.reward.view.SoundImageView;
import com.safedk.android.internal.SafeDKSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobvistaAndDorlebexViewsTest {
	/**
	 * A plain activity set up through resume, used as the context for every view.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@After
	public void enableAll() {
		System.clearProperty(SafeDKSettings.DISABLED_PROPERTY);
	}

	@Test
	public void theActionBarPerformsItsActionsOnItsWebView() {
		ActionBar bar = new ActionBar(activity);
		WebView webView = new WebView(activity);
		bar.setWebView(webView);
		final TextView reload = new TextView(activity);
		// A one-slot array lets the anonymous action record the web view it was handed.
		final WebView[] performedOn = new WebView[1];
		ActionBar.ActionItem action = new ActionBar.ActionItem() {
			public void performAction(View view, WebView target) {
				performedOn[0] = target;
			}

			public View getView() {
				return reload;
			}
		};
		bar.addAction(action);
		assertEquals(1, bar.getActionCount());
		// Clicking the action's own view must call performAction with the web view that was set on
		// the bar.
		reload.performClick();
		assertSame(webView, performedOn[0]);
		assertTrue(bar.removeAction(action));
		assertEquals(0, bar.getActionCount());
		// With the package disabled, the same action is no longer added, so the count stays 0.
		System.setProperty(SafeDKSettings.DISABLED_PROPERTY, "com.mobvista");
		bar.addAction(action);
		assertEquals(0, bar.getActionCount());
	}

	@Test
	public void theSoundToggleShowsItsTwoStates() {
		SoundImageView sound = new SoundImageView(activity);
		sound.setSoundStatus(false);
		assertFalse(sound.getStatus());
		// The drawable's resource id is read through the shadow for each state and then compared
		// with the sound open and close drawables, looked up by name.
		int off = shadowOf(sound.getDrawable()).getCreatedFromResId();
		sound.setSoundStatus(true);
		assertTrue(sound.getStatus());
		int on = shadowOf(sound.getDrawable()).getCreatedFromResId();
		assertEquals(activity.getResources().getIdentifier("mobvista_reward_sound_open", "drawable", activity.getPackageName()), on);
		assertEquals(activity.getResources().getIdentifier("mobvista_reward_sound_close", "drawable", activity.getPackageName()), off);
		System.setProperty(SafeDKSettings.DISABLED_PROPERTY, "com.mobvista");
		// Although it was last set to true, the status reads false once the package is disabled.
		assertFalse(sound.getStatus());
	}

	@Test
	public void theFragmentDispatchesNoKeysOfItsOwn() {
		// The subclass consumes only back; the plain base class returns false for back, and with
		// the package disabled the subclass does too.
		BaseFragment fragment = new BaseFragment() {
			@Override
			public boolean doDispatchKeyEvent(KeyEvent event) {
				return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
			}
		};
		assertTrue(fragment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(new BaseFragment().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		System.setProperty(SafeDKSettings.DISABLED_PROPERTY, "com.mobvista");
		assertFalse(fragment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void theGifWebViewLoadsItsFile() {
		GifWebView gif = new GifWebView(activity, "file:///android_asset/panel.gif");
		assertEquals("file:///android_asset/panel.gif", shadowOf(gif).getLastLoadedUrl());
		System.setProperty(SafeDKSettings.DISABLED_PROPERTY, "com.dorlebex");
		// With its own package disabled, a newly built gif view loads nothing, so its last loaded
		// URL is null.
		assertNull(shadowOf(new GifWebView(activity, "file:///android_asset/other.gif")).getLastLoadedUrl());
	}
}
