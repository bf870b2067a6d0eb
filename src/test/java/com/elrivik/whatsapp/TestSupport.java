package com.elrivik.whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrivik.whatsapp.update.Image;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stickers.whatsapp.emoji.images.R;

/** Helpers that the tests share. */
final class TestSupport {

	/** What the local server answers, by path, and the paths with query that it was asked for. */
	static final Map<String, String> served = new ConcurrentHashMap<String, String>();
	static final List<String> requested = new CopyOnWriteArrayList<String>();
	private static HttpServer server;

	private TestSupport() {
	}

	/**
	 * Starts the local server once, with every https address of the app sent to it (path and query
	 * kept), and clears what it served before. Returns its port.
	 */
	static int serve() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				requested.add(exchange.getRequestURI().toString());
				String body = served.get(exchange.getRequestURI().getPath());
				byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			server.start();
			final int port = server.getAddress().getPort();
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL("http://127.0.0.1:" + port + u.getFile()).openConnection();
				}
			});
		}
		served.clear();
		requested.clear();
		return server.getAddress().getPort();
	}

	/** Makes an app with that package take image shares. */
	static void installShareTarget(String pkg) throws Exception {
		ComponentName share = new ComponentName(pkg, pkg + ".Share");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		pm.addIntentFilterForActivity(share, filter);
	}

	/** The share that the activity started last, out of the chooser when it went through one. */
	static Intent lastShare(Activity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		return Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	/** The grid of the main screen's page. */
	static GridView pageGrid(MainActivity main, int page) {
		return (GridView) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
				.getView().findViewById(R.id.gridView1);
	}

	/** The images that the main screen's page shows. */
	static List<Image> pageImages(MainActivity main, int page) {
		GridView grid = pageGrid(main, page);
		List<Image> images = new ArrayList<Image>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			images.add((Image) grid.getAdapter().getItem(i));
		return images;
	}

	static void longPress(AdapterView<?> view, int position) {
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
		ShadowLooper.idleMainLooper();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits for background work that ends on the main looper. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
