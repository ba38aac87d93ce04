package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldedex.control.WFMatrix;
import com.aldedex.data.WFConfigData;
import com.aldedex.data.WFData;
import com.aldedex.data.WFUserInfoData;
import com.aldedex.util.DeviceUtil;
import com.facebook.internal.FacebookInitProvider;
import com.gamevendor.stub.VendorServer;

import com.zenderia.google.obb.GoogleObbUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part, as Android does it, and no more: starts the app's activities from the intents it sends,
 * pauses and resumes them, hands results back, and acts on views as a finger would.
 * Used by the start command (Launcher) and by the tests.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Activity controllers from bottom to top; the last one is the visible activity.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Intent> outside = new ArrayList<>(); // intents for other apps (settings, market, installer)
	/**
	 * How many toasts screen() has already reported, so each toast is shown once.
	 */
	private int toasts = 0;

	/** Starts the server and the app as the device would, answers the permission request, waits the 2.5 s. */
	public static Host launch(boolean allow) {
		VendorServer.start();
		// The server may still be running from an earlier test; reset() makes this launch a first
		// install on the server side.
		VendorServer.reset();
		return open(allow);
	}

	/** The same, with the server as it is (its settings made before the app starts). */
	public static Host open(boolean allow) {
		// Must run before the app starts, or singletons from the earlier process would keep their
		// login.
		fresh();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("sdcard");
		// Run before any activity, as on a device, so the Facebook SDK is set up before the app
		// calls it.
		Robolectric.setupContentProvider(FacebookInitProvider.class);
		Host host = new Host();
		// Before the first activity, permissions the user has not allowed are hidden, so the app
		// asks for them.
		host.grants();
		host.start(new Intent(host.app, LanuchActivity.class));
		// null when the app asked for nothing.
		ShadowActivity.PermissionsRequest request = shadowOf(host.top()).getLastRequestedPermission();
		if (request != null) {
			int[] results = new int[request.requestedPermissions.length];
			for (int i = 0; i < results.length; i++) {
				results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			}
			if (allow) {
				// Granted before the callback, so that checkSelfPermission inside it sees the
				// grant. grants() then lists these permissions as requested again.
				shadowOf(host.app).grantPermissions(request.requestedPermissions);
				host.grants();
			}
			host.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		// The launch screen's 2.5 s wait, plus a 0.1 s margin.
		host.idle(Duration.ofMillis(2600));
		host.settle();
		return host;
	}

	/** The manifest's runtime permissions: a device grants them when the user allows them, not at install. */
	private static final List<String> RUNTIME = Arrays.asList(Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
	/**
	 * The manifest's full list, read before grants() first shortens it. Later calls filter this
	 * list, so a permission granted later comes back.
	 */
	private String[] requested;

	/** The package manager grants a runtime permission once the user has (Robolectric grants all that the app requests). */
	void grants() {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		if (requested == null) {
			requested = info.requestedPermissions;
		}
		List<String> granted = new ArrayList<>();
		for (String p : requested) {
			if (!RUNTIME.contains(p) || app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
				granted.add(p);
			}
		}
		info.requestedPermissions = granted.toArray(new String[0]);
		// Cleared because the flags array would no longer line up with the shortened list.
		info.requestedPermissionsFlags = null;
	}

	/** A new process: the SDK's singletons start over, as they do when Android starts the app. */
	private static void fresh() {
		Cocos2dxLuaJavaBridge.calls.clear();
		SDKManager.mInstance = null;
		// what WFApplication.onCreate set stays: Robolectric ran it for this test's app before the test
		String appFlyKey = WFData.getInstance().APPFlyKey;
		try {
			for (Class<?> c : new Class<?>[] { WFData.class, WFConfigData.class, WFUserInfoData.class, WFMatrix.class,
					DeviceUtil.class, GoogleObbUtil.class }) {
				for (Field f : c.getDeclaredFields()) {
					// Only static fields of the class's own type, that is its instance, are
					// cleared. Other statics keep their values.
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		WFData.getInstance().APPFlyKey = appFlyKey;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		try {
			// The intent must name its component; advance() passes only such intents that belong
			// to this package.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				// The old top is only paused. It is resumed when the activity above it finishes.
				stack.get(stack.size() - 1).pause();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			c.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Created and given one start command (flags 0, startId 1). It is never destroyed.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due on the main thread for the given fake time, starting and finishing activities. */
	public void idle(Duration d) {
		// idleFor moves the fake clock. advance() then runs the starts and finishes that this
		// produced.
		shadowOf(Looper.getMainLooper()).idleFor(d);
		advance();
	}

	/** Runs a step in which the app may end its process (System.exit): the exit status, or null. The JVM goes on. */
	public static Integer exits(Runnable step) {
		class Exit extends SecurityException {
			final int status;

			Exit(int status) {
				this.status = status;
			}
		}
		// Allows everything except exit, which becomes an Exit exception. Newer JVMs accept
		// setSecurityManager only when the runtime is started with the security manager allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			step.run();
			return null;
		} catch (RuntimeException e) {
			// The Exit may arrive wrapped, for example by a reflective call, so the whole cause
			// chain is searched. Anything else is thrown again.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof Exit) {
					return ((Exit) t).status;
				}
			}
			throw e;
		} finally {
			// Always removed, so code after the step can end the JVM normally.
			System.setSecurityManager(null);
		}
	}

	/** Lets answers from the server (real threads) come in: about 1.5 s real time. */
	public void settle() {
		settle(1500);
	}

	public void settle(long ms) {
		// At least ms of real time, then up to 30 s more while an SDK thread is still alive.
		long end = System.currentTimeMillis() + ms;
		long limit = end + 30000;
		while (System.currentTimeMillis() < end || (busy() && System.currentTimeMillis() < limit)) {
			// 50 ms of fake time per roughly 20 ms of real time, so settle() moves the main clock
			// by up to about 75 × 50 = 3750 ms.
			idle(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		idle(Duration.ofMillis(50));
	}

	/** A request of the SDK's (its own worker threads) still under way: a busy machine may take longer. */
	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose own class lies in com.aldedex. count; a plain Thread running an
			// SDK Runnable does not.
			if (t.isAlive() && t.getClass().getName().startsWith("com.aldedex.")) {
				return true;
			}
		}
		return false;
	}

	private void advance() {
		// Repeats until a pass changes nothing, since a started activity may start or finish
		// another.
		for (boolean again = true; again;) {
			again = false;
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				again = true;
				// Implicit intents and intents for other packages are recorded but not run.
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					start(next);
				} else {
					outside.add(next);
					System.out.println("[host] intent for another app: " + next);
				}
			}
			Intent service = shadowOf(app).getNextStartedService();
			// A started service with no component is taken off the queue and ignored.
			if (service != null && service.getComponent() != null) {
				again = true;
				startService(service);
			}
			// Walked from the top down, so remove(i) does not shift the entries still to visit.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing()) {
					again = true;
					boolean wasTop = i == stack.size() - 1;
					ActivityController<? extends Activity> c = stack.remove(i);
					c.pause().stop().destroy();
					// Only a finished top hands its result to the new top and resumes it; a
					// finished lower activity is simply dropped.
					if (wasTop && !stack.isEmpty()) {
						Activity parent = top();
						ShadowActivity child = shadowOf(a);
						// The result is matched to the parent's startActivityForResult by the
						// child's own intent.
						shadowOf(parent).receiveResult(a.getIntent(), child.getResultCode(), child.getResultIntent());
						stack.get(stack.size() - 1).resume();
					}
				}
			}
		}
	}

	/** Showing dialogs that take input, newest first (the float ball takes none; an activity hides those of the ones below it). */
	public List<Dialog> dialogs() {
		List<Dialog> list = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context owner = d.getContext();
			// Unwrapped down to the activity the dialog belongs to. A dialog on a non-activity
			// context has no owner and always counts.
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// Windows flagged FLAG_NOT_FOCUSABLE take no keys, and dialogs of activities below the
			// top are left out.
			if (d.isShowing() && (d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0
					&& (!(owner instanceof Activity) || owner == top())) {
				// Inserted at the front, so the newest dialog comes first.
				list.add(0, d);
			}
		}
		return list;
	}

	/** The view with this resource id name, or showing this text, in the newest dialog that has one, else the top activity. */
	public View find(String name) {
		List<View> roots = new ArrayList<>();
		// A showing popup is searched before the dialogs and the activity.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView());
		}
		for (Dialog d : dialogs()) {
			roots.add(d.getWindow().getDecorView());
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) { // a window that takes no keys (the float ball) still takes taps
			// These roots come after the activity, so a view there is found only if no other root
			// has it.
			if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == top()) {
				roots.add(d.getWindow().getDecorView());
			}
		}
		for (View root : roots) {
			// The resource id is tried first, then the visible text. An id of 0 means no resource
			// has that name.
			int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
			View v = id == 0 ? null : root.findViewById(id);
			if (v == null) {
				v = byText(root, name);
			}
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + name + " on screen");
	}

	private static View byText(View v, String text) {
		// Only a shown TextView whose whole text is equal matches.
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = byText(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public void tap(String name) {
		View v = find(name);
		// Climbs to the nearest clickable ancestor, but never past a list row.
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent(); // the finger lands on the clickable view under the text
		}
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int pos = list.getPositionForView(row);
			// A row with no listener of its own goes through performItemClick, which reaches the
			// list's OnItemClickListener.
			if (!v.hasOnClickListeners() && !row.hasOnClickListeners()) {
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				settle();
				return;
			}
			v = v.hasOnClickListeners() ? v : row; // a row with its own listener takes the tap
		}
		v.performClick();
		settle();
	}

	/** A finger drags over this view from its bottom to its top (a list scrolls on), or down when `down`. */
	public void swipe(String name, boolean down) {
		View v = find(name);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// One pixel inside the top and bottom edges, so every point falls on the view.
		float x = at[0] + v.getWidth() / 2f, bottom = at[1] + v.getHeight() - 1, top = at[1] + 1;
		long start = SystemClock.uptimeMillis();
		// Eleven events: DOWN, nine MOVEs, then UP, each 10 ms of fake time apart. With a height
		// of 101 px at y 0, y runs from 100 to 1 in steps of 9.9.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float y = down ? top + (bottom - top) * i / 10 : bottom + (top - bottom) * i / 10;
			MotionEvent e = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
			idle(Duration.ofMillis(10));
		}
		settle();
	}

	public void type(String name, String text) {
		((EditText) find(name)).setText(text);
		// Runs what is already due on the main looper, without moving the clock.
		idle(Duration.ZERO);
	}

	/** The back key, to the newest dialog that takes keys, else the top activity. */
	public void back() {
		// The target is chosen again for each action, so a dialog that closes on DOWN sends UP to
		// what is now below it.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			List<Dialog> ds = dialogs();
			if (!ds.isEmpty()) {
				ds.get(0).dispatchKeyEvent(key);
			} else {
				top().dispatchKeyEvent(key);
			}
		}
		settle();
	}

	/**
	 * The page in the top activity's WebView, as a browser would run it (Robolectric's WebView runs none):
	 * sends its form with these fields (a=1&b=2) to the page's address and makes the calls that the answer's
	 * script makes on the app's JavaScript objects (addJavascriptInterface).
	 */
	public void page(String form) throws IOException, ReflectiveOperationException {
		List<View> views = new ArrayList<>();
		views.add(top().getWindow().getDecorView());
		int i = 0;
		// A breadth-first search. With no WebView on screen it runs off the end of the list and
		// throws.
		for (; !(views.get(i) instanceof WebView); i++) {
			if (views.get(i) instanceof ViewGroup) {
				for (int k = 0; k < ((ViewGroup) views.get(i)).getChildCount(); k++) {
					views.add(((ViewGroup) views.get(i)).getChildAt(k));
				}
			}
		}
		WebView web = (WebView) views.get(i);
		// setDoOutput makes this a POST to the last loaded address.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Matches calls such as obj.method(a,'b'). Arguments may contain neither ')' nor ',';
		// single quotes are stripped, int parameters are parsed and the rest are passed as String.
		Matcher m = Pattern.compile("(\\w+)\\.(\\w+)\\(([^)]*)\\)").matcher(html);
		while (m.find()) {
			Object js = shadowOf(web).getJavascriptInterface(m.group(1));
			String[] args = m.group(3).split(",");
			// Names not registered with addJavascriptInterface are skipped. Every overload with
			// the same argument count is called.
			for (Method method : js == null ? new Method[0] : js.getClass().getMethods()) {
				if (method.getName().equals(m.group(2)) && method.getParameterCount() == args.length) {
					Object[] values = new Object[args.length];
					for (int k = 0; k < args.length; k++) {
						String a = args[k].trim().replaceAll("^'|'$", "");
						values[k] = method.getParameterTypes()[k] == int.class ? (Object) Integer.parseInt(a) : a;
					}
					method.invoke(js, values);
				}
			}
		}
		m = Pattern.compile("alert\\('([^']*)'\\)").matcher(html); // the page's alerts go to the app's WebChromeClient
		// Each alert goes to onJsAlert with a JsResult whose answer does nothing.
		while (m.find() && shadowOf(web).getWebChromeClient() != null) {
			shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), m.group(1), new JsResult(r -> { }));
		}
		settle();
	}

	/** The text of the view with this id name (or text) on screen. */
	public String text(String name) {
		return ((TextView) find(name)).getText().toString();
	}

	/** The parameters of the last request that the server stand-in got on this path, or null. */
	public static Map<String, String> asked(String path) {
		// The last matching request wins.
		Map<String, String> last = null;
		for (VendorServer.Request r : VendorServer.requests()) {
			if (r.path.equals(path)) {
				last = r.params;
			}
		}
		return last;
	}

	/** A message from the game's Lua, as the Lua side sends it. */
	public void lua(String json) {
		// Then settles, so the answers come back to Lua.
		SDKManager.messageByLua(1, json);
		settle();
	}

	/** What a person sees: the top activity's and the dialogs' visible texts, and new toasts. */
	public String screen() {
		StringBuilder b = new StringBuilder();
		if (top() != null) {
			b.append("[").append(top().getClass().getSimpleName()).append("]");
			texts(top().getWindow().getDecorView(), b);
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			b.append(" [popup]");
			texts(popup.getContentView(), b);
		}
		for (Dialog d : dialogs()) {
			b.append(" [dialog]");
			texts(d.getWindow().getDecorView(), b);
		}
		// Toasts are counted, so each one is reported only once.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			b.append(" [toast] ").append(ShadowToast.getTextOfLatestToast());
		}
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// An EditText's text carries its id name, as in " | dl_dl_edit1=hero01".
			String name = v.getId() > 0 && v instanceof EditText ? v.getResources().getResourceEntryName(v.getId()) + "=" : "";
			b.append(" | ").append(name).append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), b);
			}
		}
	}
}
