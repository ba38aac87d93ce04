// Seed content of the vendor server stand-in (VendorServer): announcements, news, FAQ and gift packs
// as the vendor's back office would have entered them. Lists are long enough for two pages of 10.
package com.gamevendor.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SeedData {

	static class Card {
		String id, title, howuse, text, endtime;
		int total;
		List<String> codes = new ArrayList<>();
	}

	private static final String[] NOTICES = {"Server maintenance", "Siege of the North event", "Version update notes",
			"Weekend double rewards", "Guild war season"};
	private static final String[] STORIES = {"Developer diary", "New hero revealed", "Top guilds of the month",
			"Beginner's guide", "Community art contest"};
	private static final String[] PACKS = {"Newcomer pack", "Daily login pack", "VIP pack", "Guild pack",
			"Holiday pack", "Community pack"};

	static final List<Map<String, Object>> ANNOUNCEMENTS = items(NOTICES, "announcements", "url");
	static final List<Map<String, Object>> NEWS = items(STORIES, "news", "contenturl");
	static final List<Map<String, Object>> FAQ = List.of(
			VendorServer.m("question", "How do I bind my phone number?",
					"answer", "Open the user centre, tap the phone item and enter the code we send you by SMS."),
			VendorServer.m("question", "I forgot my password.",
					"answer", "On the login screen tap Find password and reset it with your bound phone number."),
			VendorServer.m("question", "My purchase did not arrive.",
					"answer", "Check the account bill in the user centre and send us the order number."),
			VendorServer.m("question", "How do I keep my guest progress?",
					"answer", "Upgrade the guest account to a formal account with a user name and password."),
			VendorServer.m("question", "Where do I enter a gift code?",
					"answer", "In the game: Settings > Gift code."),
			VendorServer.m("question", "How do I contact player services?",
					"answer", "Write to " + VendorServer.CONTACT_EMAIL + "."));

	/** 15 items, newest first, each with its page on the server */
	private static List<Map<String, Object>> items(String[] titles, String kind, String urlKey) {
		List<Map<String, Object>> l = new ArrayList<>();
		LocalDate day = LocalDate.of(2024, 6, 30);
		for (int i = 15; i >= 1; i--) {
			String title = titles[i % titles.length] + " #" + ((i - 1) / titles.length + 1);
			l.add(VendorServer.m("id", String.valueOf(i), "title", title,
					urlKey, VendorServer.API + "/v2/pages/" + kind + "/" + i,
					"created_at", day.minusDays(3L * (15 - i)) + " 10:00:00",
					"content", title + ": details for all players of Empire."));
		}
		return l;
	}

	/** 12 gift packs of 20 codes each, fresh codes on every reset */
	static List<Card> cards() {
		List<Card> l = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			Card c = new Card();
			c.id = String.valueOf(i);
			c.title = PACKS[i % PACKS.length] + " " + ((i - 1) / PACKS.length + 1);
			c.howuse = "Enter the code in the game: Settings > Gift code.";
			c.text = "Gold x" + (1000 * i) + ", Speed-up x" + i;
			c.endtime = LocalDate.of(2030, 12, 31).toString();
			c.total = 20;
			for (int k = 0; k < c.total; k++) {
				c.codes.add("GV" + VendorServer.randomText(10).toUpperCase());
			}
			l.add(c);
		}
		return l;
	}
}
