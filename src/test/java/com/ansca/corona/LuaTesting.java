package com.ansca.corona;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Test helpers: a script prelude that logs runtime events, and capture of what is printed. */
public final class LuaTesting {
	/** Lua: log(...) appends its arguments joined by ":"; logged() gives the log as one string. */
	public static final String PRELUDE = "log_lines = {}\n"
			+ "function log(...) local t = {} for i = 1, select('#', ...) do t[i] = tostring((select(i, ...))) end"
			+ " log_lines[#log_lines + 1] = table.concat(t, ':') end\n"
			+ "function logger(name) Runtime:addEventListener(name, function(e)"
			+ " log(e.type or e.name, e.status or e.action or '') end) end\n";

	private LuaTesting() {
	}

	/** Starts a script that requires plugin.bubadu.lib_ads.<plugin> as "ads", logs its events, runs code. */
	public static Host startAds(String plugin, String event, String code) {
		return Host.lua(PRELUDE + "ads = require 'plugin.bubadu.lib_ads." + plugin + "'\n"
				+ "logger('" + event + "')\n" + code).run(500);
	}

	/** Runs code in the running script, lets half a second run, and returns the log. */
	public static String then(Host host, String code) {
		host.exec(code);
		host.run(500);
		return logged(host);
	}

	/** hide_banner hides the banner view and show_banner shows it again. */
	public static void assertHidesAndShows(Host host, View banner) {
		host.exec("ads.hide_banner()");
		if (banner.getVisibility() != View.GONE) {
			throw new AssertionError("hide_banner left the banner visible");
		}
		host.exec("ads.show_banner()");
		if (banner.getVisibility() != View.VISIBLE) {
			throw new AssertionError("show_banner left the banner hidden");
		}
	}

	/** The gravity of a view in a FrameLayout. */
	public static int gravity(View view) {
		return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
	}

	/** The script's log lines, each ended by a newline. */
	public static String logged(Host host) {
		StringBuilder out = new StringBuilder();
		for (int i = 1; i <= host.global("log_lines").length(); i++) {
			out.append(host.global("log_lines").get(i).tojstring()).append('\n');
		}
		return out.toString();
	}

	/** The view under root that shows the word, or null. */
	public static View find(View root, String word) {
		if (root instanceof TextView && word.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the code and returns what it printed to System.out. */
	public static String printed(Runnable code) {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			code.run();
		} finally {
			System.setOut(saved);
		}
		return out.toString();
	}
}
