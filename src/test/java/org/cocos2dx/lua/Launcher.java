package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.aldedex.data.WFConfigData;
import com.gamevendor.stub.VendorServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;

/**
 * The start command (README): Robolectric is the device. Starts the app, answers the permission request
 * ("Allow", or "Deny" when the script's first line is `deny`), then plays the script named by -Dplay:
 * a JSON line is a message from the game's Lua; `tap NAME`, `type NAME TEXT` and `back` act on the screen.
 * `server NAME VALUE` lines set the server stand-in before the app starts; a System.exit from the app ends the run.
 * After each line it prints the screen; what goes back to Lua is printed by the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void play() throws Exception {
		// Without -Dplay the path is null and the run fails here, before the app starts.
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("play")), StandardCharsets.UTF_8);
		// An empty script allows. Only a first line that is exactly `deny` after trimming denies;
		// `deny` on a later line does nothing.
		boolean allow = lines.isEmpty() || !lines.get(0).trim().equals("deny");
		VendorServer.start();
		VendorServer.reset();
		for (String line : lines) { // `server NAME VALUE`: the vendor's setting before the app starts (server gameVersion 2)
			String[] w = line.trim().split(" ");
			// Server lines are read in this first pass, so they take effect before Host.open
			// wherever they stand in the script. NAME must be a public static int field of
			// VendorServer. A VALUE that is not a number throws outside the try below and ends the
			// run.
			if (w[0].equals("server") && w.length == 3) {
				VendorServer.class.getField(w[1]).setInt(null, Integer.parseInt(w[2]));
			}
		}
		Host host = Host.open(allow);
		System.out.println("> start: " + host.screen());
		for (String line : lines) {
			line = line.trim();
			// Lines that were used before the start are skipped here so they are not replayed as
			// actions.
			if (line.isEmpty() || line.startsWith("#") || line.equals("deny") || line.startsWith("server ")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				if (line.startsWith("{")) {
					host.lua(line);
				} else if (line.startsWith("tap ")) {
					String name = line.substring(4).trim();
					// A non-null status means the app called System.exit. Nothing is left to
					// drive, so the run stops without printing the screen.
					Integer status = Host.exits(() -> host.tap(name));
					if (status != null) {
						System.out.println("  [host] the app ended its process: System.exit(" + status + ")");
						return;
					}
				} else if (line.startsWith("type ")) {
					// The limit of 3 keeps spaces inside TEXT. `type NAME` alone types an empty
					// string.
					String[] w = line.split(" ", 3);
					String text = w.length > 2 ? w[2] : "";
					if (text.startsWith("code:")) { // the code the stand-in sent to that phone or e-mail, as the user reads it
						text = VendorServer.lastCode(text.substring(5));
					}
					host.type(w[1], text);
				} else if (line.startsWith("page ")) {
					String form = line.substring(5).trim();
					Integer status = Host.exits(() -> { // the page may close an activity that ends the process
						try {
							host.page(form);
						} catch (IOException | ReflectiveOperationException e) {
							// The lambda cannot throw checked exceptions. IllegalStateException is
							// not caught below, so such a failure ends the run.
							throw new IllegalStateException(e);
						}
					});
					if (status != null) {
						System.out.println("  " + host.screen());
						System.out.println("  [host] the app ended its process: System.exit(" + status + ")");
						return;
					}
				} else if (line.startsWith("sdk ")) { // `sdk isXmwPay true`: the game's switch in WFConfigData (nothing in the SDK sets it)
					String[] w = line.split(" ");
					WFConfigData.class.getField(w[1]).setBoolean(WFConfigData.getInstance(), Boolean.parseBoolean(w[2]));
				} else if (line.startsWith("broadcast ")) { // `broadcast ACTION {extras}`: as the device delivers it (push, alarm)
					String[] w = line.split(" ", 3);
					Intent intent = new Intent(w[1]).setPackage(host.app.getPackageName());
					JSONObject extras = new JSONObject(w.length > 2 ? w[2] : "{}");
					for (Iterator<String> k = extras.keys(); k.hasNext();) {
						String key = k.next();
						Object v = extras.get(key);
						// JSON booleans and ints keep their type as extras, and every other value
						// goes in as its string: {"id":3} gives the int 3, but {"n":3000000000}
						// parses as a Long and gives "3000000000".
						if (v instanceof Boolean) {
							intent.putExtra(key, (boolean) (Boolean) v);
						} else if (v instanceof Integer) {
							intent.putExtra(key, (int) (Integer) v);
						} else {
							intent.putExtra(key, String.valueOf(v));
						}
					}
					host.app.sendBroadcast(intent);
					// Receivers run and post their notifications before the shade is read.
					host.settle();
					NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
					for (StatusBarNotification n : nm.getActiveNotifications()) { // the notification shade
						System.out.println("  [notification " + n.getId() + "] " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
								+ " | " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
					}
				} else if (line.startsWith("swipe ")) { // `swipe NAME` drags up over the view, `swipe NAME down` drags down
					String[] w = line.split(" ");
					host.swipe(w[1], w.length > 2 && w[2].equals("down"));
				} else if (line.equals("back")) {
					host.back();
				} else {
					System.out.println("  ? unknown line");
					// An unknown line prints no screen.
					continue;
				}
			} catch (IllegalArgumentException e) {
				System.out.println("  ! " + e.getMessage());
			}
			System.out.println("  " + host.screen());
		}
	}
}
