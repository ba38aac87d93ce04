package org.cocos2dx.lua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start command (README): Robolectric is the device. Starts the app, answers the permission request
 * ("Allow", or "Deny" when the script's first line is `deny`), then plays the script named by -Dplay:
 * a JSON line is a message from the game's Lua; `tap NAME`, `type NAME TEXT` and `back` act on the screen.
 * After each line it prints the screen; what goes back to Lua is printed by the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void play() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("play")), StandardCharsets.UTF_8);
		boolean allow = lines.isEmpty() || !lines.get(0).trim().equals("deny");
		Host host = Host.launch(allow);
		System.out.println("> start: " + host.screen());
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#") || line.equals("deny")) {
				continue;
			}
			System.out.println("> " + line);
			try {
			if (line.startsWith("{")) {
				host.lua(line);
			} else if (line.startsWith("tap ")) {
				host.tap(line.substring(4).trim());
			} else if (line.startsWith("type ")) {
				String[] w = line.split(" ", 3);
				host.type(w[1], w.length > 2 ? w[2] : "");
			} else if (line.equals("back")) {
				host.back();
			} else {
				System.out.println("  ? unknown line");
				continue;
			}
			} catch (IllegalArgumentException e) {
				System.out.println("  ! " + e.getMessage());
			}
			System.out.println("  " + host.screen());
		}
	}
}
