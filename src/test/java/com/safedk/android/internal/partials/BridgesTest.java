/*
 * Checks, under Robolectric, that each kind of bridge around a platform call lets the call through
 * while the SDK package com.ansca.corona is enabled. It also checks that the bridge blocks or
 * neutralises the call once that package is named in the disabled-SDK system property. Each test
 * drives one bridge class before and after calling disable. The @After method clears the property,
 * so no test inherits another's disabled state. The network and thread tests also read the
 * counters kept by NetworkBridge and ThreadBridge to check what was reported.
 */
package com.safedk.android.internal.partials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.MediaStore;

import com.safedk.android.internal.SafeDKSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** One bridge a category, with its SDK on and then named by the setting. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
	/**
	 * Robolectric's application, used as the Context for files, activity starts and system
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * System.setProperty replaces any earlier value, so at most one SDK is named as off at a time
	 * in these tests.
	 */
	private static void disable(String sdk) {
		System.setProperty(SafeDKSettings.DISABLED_PROPERTY, sdk);
	}

	/**
	 * System properties outlive a single test in the same JVM, so clearing after each test keeps a
	 * disable call from leaking into the next one.
	 */
	@After
	public void enableAll() {
		System.clearProperty(SafeDKSettings.DISABLED_PROPERTY);
	}

	@Test
	public void networkPassesAndReportsTheConnectionOrRefuses() throws IOException {
		// Port 0 lets the OS pick a free port, which is read back through getAddress for the URL.
		// A backlog of 0 asks for the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request to /ad gets a 200 with the two-byte body "ok", with its length sent up
		// front so the client reads exactly that.
		server.createContext("/ad", exchange -> {
			byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/ad");
			URLConnection connection = CoronaNetworkBridge.urlOpenConnection(url);
			try (InputStream in = CoronaNetworkBridge.urlConnectionGetInputStream(connection)) {
				assertEquals("ok", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			assertTrue(NetworkBridge.getMonitoredRequests().contains("com.ansca.corona " + url));
			// Asking the same connection for its stream again must not add a second entry, so this
			// count has to be unchanged after the next call.
			int reported = NetworkBridge.getMonitoredRequests().size();
			CoronaNetworkBridge.urlConnectionGetInputStream(connection).close();
			assertEquals("an open connection is reported once", reported, NetworkBridge.getMonitoredRequests().size());

			// The server is still running here, so the refusal with this exact message comes from
			// the bridge and not from the network.
			disable("com.ansca.corona");
			try {
				CoronaNetworkBridge.urlOpenConnection(url);
				fail();
			} catch (IOException expected) {
				assertEquals("Network access denied.", expected.getMessage());
			}
		} finally {
			// Stopped in finally with no delay, so a failed assertion still frees the port.
			server.stop(0);
		}
	}

	/**
	 * While on, the file is created and reported as existing. Once off, the same file reads as
	 * absent, and opening it for writing throws FileNotFoundException, the type FileOutputStream
	 * itself declares.
	 */
	@Test
	public void filesPassOrThrowAndAnswerFalse() throws IOException {
		File file = new File(app.getFilesDir(), "f");
		CoronaFilesBridge.fileOutputStreamCtor(file).close();
		assertTrue(CoronaFilesBridge.fileExists(file));
		disable("com.ansca.corona");
		assertFalse(CoronaFilesBridge.fileExists(file));
		try {
			CoronaFilesBridge.fileOutputStreamCtor(file);
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	/**
	 * Disabling first shows that threads are not blocked: the bridge still starts the thread, and
	 * the per-SDK report count rises by exactly one. The count is read beforehand, so the check
	 * holds whatever it starts from.
	 */
	@Test
	public void threadsAlwaysStartAndAreReported() throws InterruptedException {
		disable("com.ansca.corona");
		int before = ThreadBridge.getThreadReports("com.ansca.corona");
		// A one-element array lets the lambda record that it ran, and join makes that write
		// visible before the assert.
		boolean[] ran = new boolean[1];
		Thread thread = new Thread(() -> ran[0] = true);
		CoronaThreadBridge.threadStart(thread);
		thread.join();
		assertTrue(ran[0]);
		assertEquals(before + 1, ThreadBridge.getThreadReports("com.ansca.corona"));
	}

	@Test
	public void cameraIntentsAreDroppedWhileOffOtherIntentsPass() {
		// NEW_TASK is set because the intents are started from the application rather than from an
		// activity.
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CoronaCameraBridge.activityStartActivity(app, capture);
		// getNextStartedActivity takes the intent off the shadow's queue, so each later check sees
		// only the start made after it.
		assertEquals(capture, shadowOf(app).getNextStartedActivity());
		disable("com.ansca.corona");
		CoronaCameraBridge.activityStartActivity(app, capture);
		// With the SDK off, a capture intent leaves nothing queued, while the view intent below
		// still starts.
		assertNull(shadowOf(app).getNextStartedActivity());
		Intent view = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CoronaCameraBridge.activityStartActivity(app, view);
		assertEquals(view, shadowOf(app).getNextStartedActivity());
		// Checked only while the SDK is off, where opening the camera gives null.
		assertNull(CoronaCameraBridge.cameraOpen());
	}

	@Test
	public void accelerometerIsRefusedWhileOffOtherSensorsPass() {
		SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		SensorEventListener listener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		assertTrue(CoronaAccelerometerBridge.sensorManagerRegisterListener(manager, listener, accelerometer, 0));
		// Unregistered so that the later hasListener check reflects only the call made while off.
		manager.unregisterListener(listener);
		disable("com.ansca.corona");
		// While off, only the accelerometer is refused: false comes back and no listener is kept,
		// yet the light sensor below still registers.
		assertFalse(CoronaAccelerometerBridge.sensorManagerRegisterListener(manager, listener, accelerometer, 0));
		assertFalse(shadowOf(manager).hasListener(listener));
		assertTrue(CoronaAccelerometerBridge.sensorManagerRegisterListener(manager, listener, light, 0));
	}

	@Test
	public void notificationsShowOrAreDropped() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(app, "c").setContentText("x").build();
		// Id 1 is posted while on. With the SDK off, notify for id 2 is dropped and cancel for id
		// 1 is ignored too, so the first notification stays.
		CoronaNotificationsBridge.notificationManagerNotify(manager, null, 1, notification);
		assertNotNull(shadowOf(manager).getNotification(1));
		disable("com.ansca.corona");
		CoronaNotificationsBridge.notificationManagerNotify(manager, null, 2, notification);
		assertNull(shadowOf(manager).getNotification(2));
		CoronaNotificationsBridge.notificationManagerCancel(manager, null, 1);
		assertNotNull(shadowOf(manager).getNotification(1));
	}
}
