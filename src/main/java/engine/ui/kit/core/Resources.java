/*
 * Keeps the game's shared state in static fields: string variables, the menu's entries and items,
 * three view slots, soft key labels and commands, cached images and a random source. Variables and
 * game data persist as single records in the record store. The menu comes from a text resource
 * whose lines either set variables or create items by class name. showView switches views by
 * closing the current one, setting the soft keys from variables keyed by the view id, then sizing
 * and opening the new one.
 */
package engine.ui.kit.core;

import engine.data.menu.MenuEntry;
import framework.app.core.base.View;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Shared state of the game: screen size, variables, menu, views, soft keys, images and sounds.
 */
public final class Resources {

	/**
	 * Marks no view and no soft key command; current holds this value until the first showView.
	 */
	public static final int NO_COMMAND = -1;

	/** Set by the MIDlet from its full-screen canvas before any view exists. */
	public static int screenWidth, screenHeight;
	/** Set by the MIDlet, for vibration. */
	public static Display display;
	/** The blink phase, flipped by the MIDlet's loop. */
	public static boolean blinkOn;

	/** Soft keys of the current view: labels and the ids of the views they show. */
	public static String leftLabel = "", rightLabel = "";
	public static int leftCommand = NO_COMMAND, rightCommand = NO_COMMAND;

	/** The menu's entries and their items, in order. */
	public static final Vector menuEntries = new Vector();
	public static final Vector menuItems = new Vector();

	private static final Hashtable vars = new Hashtable();
	private static final Hashtable images = new Hashtable();
	private static final Random random = new Random();
	/**
	 * Indexed directly by view id, so only ids 0 to 2 exist.
	 */
	private static final View[] views = new View[3];
	private static int current = NO_COMMAND;

	private Resources() {
	}

	public static void setVar(final String key, final String value) {
		vars.put(key, value);
	}

	public static String getVar(final String key, final String def) {
		final String value = (String) vars.get(key);
		return value == null ? def : value;
	}

	public static int getConfigInt(final String key, final int def) {
		final String value = (String) vars.get(key);
		// Surrounding spaces are trimmed; any other non-number makes parseInt throw.
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public static int getVarInt(final String key) {
		return getConfigInt(key, 0);
	}

	/** Writes all variables to the record store "vars". */
	public static void saveVars() {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		try {
			// Format: the pair count, then each key and value as UTF strings, in the hashtable's
			// order.
			out.writeInt(vars.size());
			for (Enumeration keys = vars.keys(); keys.hasMoreElements();) {
				final String key = (String) keys.nextElement();
				out.writeUTF(key);
				out.writeUTF((String) vars.get(key));
			}
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		writeRecord("vars", bytes.toByteArray());
	}

	/** Reads back the variables that saveVars wrote, if any. */
	public static void loadVars() {
		final byte[] data = readRecord("vars");
		if (data == null) {
			return;
		}
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			// Adds to the variables already set and replaces equal keys; nothing is cleared first.
			for (int count = in.readInt(); count > 0; count--) {
				vars.put(in.readUTF(), in.readUTF());
			}
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Keeps data as the one record of the named store. */
	public static void writeRecord(final String name, final byte[] data) {
		try {
			final RecordStore store = RecordStore.openRecordStore(name, true);
			// The first record added to a store gets id 1, so every later write replaces that
			// record.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** The one record of the named store, or null when there is none. */
	public static byte[] readRecord(final String name) {
		try {
			// Without create, a missing store throws; that failure, like any other, gives null.
			final RecordStore store = RecordStore.openRecordStore(name, false);
			final byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public static void deleteStore(final String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			// none to delete
		}
	}

	/**
	 * Reads the menu resource: "key=value" lines set variables, and each "entry=" line, its item
	 * class and ";key=value" attributes, makes one menu item.
	 */
	public static void loadMenu(final String name) {
		menuEntries.removeAllElements();
		menuItems.removeAllElements();
		// The name's first character is dropped, so a name xmenu reads /menu.txt.
		String text = readText("/" + name.substring(1) + ".txt");
		while (text.length() > 0) {
			int end = text.indexOf('\n');
			if (end < 0) {
				end = text.length();
			}
			// Trimming also removes a carriage return before the line feed.
			final String line = text.substring(0, end).trim();
			text = text.substring(Math.min(end + 1, text.length()));
			final int eq = line.indexOf('=');
			// Comment lines and lines without = are skipped.
			if (line.startsWith("#") || eq < 0) {
				continue;
			}
			if (line.startsWith("entry=")) {
				addEntry(line.substring(eq + 1));
			} else {
				// Lines take effect in file order, so a variable such as sys.menu.hover or
				// view.main only affects the entries that follow it.
				setVar(line.substring(0, eq), line.substring(eq + 1));
			}
		}
	}

	private static void addEntry(String line) {
		// The extra ; ends the last attribute. Example: a.B;text=Play;command=1 gives the class
		// a.B and the attributes text and command.
		line += ";";
		int end = line.indexOf(';');
		final MenuEntry entry = new MenuEntry(line.substring(0, end));
		for (int start = end + 1; (end = line.indexOf(';', start)) > 0; start = end + 1) {
			final String pair = line.substring(start, end);
			final int eq = pair.indexOf('=');
			// Pieces without =, or starting with it, are skipped.
			if (eq > 0) {
				entry.attributes.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		final int index = menuEntries.size();
		// Set before the item is made, holding the index the item will get.
		setVar("sys.list.init", "" + index);
		final MenuItem item;
		try {
			// The class needs a public constructor without arguments; any failure stops loading
			// with the class name in the message.
			item = (MenuItem) Class.forName(entry.className).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("menu item " + entry.className + ": " + e);
		}
		item.init(index, getVarInt("view.main"), entry, index == getVarInt("sys.menu.hover"));
		menuEntries.addElement(entry);
		menuItems.addElement(item);
	}

	private static String readText(final String path) {
		final InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null) {
			throw new RuntimeException("missing " + path);
		}
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			// The bytes are read one at a time, then decoded as UTF-8 in one go, so multi-byte
			// characters stay whole.
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static String getAttribute(final MenuEntry entry, final String name) {
		return (String) entry.attributes.get(name);
	}

	public static void addView(final int id, final View view) {
		views[id] = view;
	}

	public static View currentView() {
		return current == NO_COMMAND ? null : views[current];
	}

	/** Closes the current view, sets the soft keys that the variables give for id and opens it. */
	public static void showView(final int id) {
		if (current != NO_COMMAND) {
			views[current].close();
		}
		// Example for id 1: the labels come from left.1 and right.1, and the commands from
		// left.1.command and right.1.command. When unset, a label is empty and a command is
		// NO_COMMAND.
		setLeftLabel(getVar("left." + id, ""));
		setLeftCommand(getConfigInt("left." + id + ".command", NO_COMMAND));
		setRightLabel(getVar("right." + id, ""));
		setRightCommand(getConfigInt("right." + id + ".command", NO_COMMAND));
		current = id;
		// Every view is sized to the whole screen before it opens.
		views[id].setBounds(0, 0, screenWidth, screenHeight);
		views[id].open(0, 0, null, true);
	}

	public static void setLeftLabel(final String label) {
		leftLabel = label;
	}

	public static void setRightLabel(final String label) {
		rightLabel = label;
	}

	public static void setLeftCommand(final int command) {
		leftCommand = command;
	}

	public static void setRightCommand(final int command) {
		rightCommand = command;
	}

	public static Image loadImage(final String path) {
		// Each path is loaded once and kept for later calls.
		Image image = (Image) images.get(path);
		if (image == null) {
			try {
				image = Image.createImage(path);
			} catch (IOException e) {
				throw new RuntimeException("missing " + path);
			}
			images.put(path, image);
		}
		return image;
	}

	public static int random(final int n) {
		// Gives a value from 0 to n - 1; n must be positive.
		return random.nextInt(n);
	}

	public static boolean isBlinkOn() {
		return blinkOn;
	}

	public static void resetClip(final Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static boolean isSoundOn() {
		// Sound counts as on only for the exact value on.
		return "on".equals(getVar("sound", ""));
	}

	/** Plays the wav that the variable key names, with sound on; failures are ignored. */
	public static void playSound(final String key) {
		if (isSoundOn()) {
			try {
				// Any failure, including a missing resource, leaves the game silent.
				Manager.createPlayer(Resources.class.getResourceAsStream(getVar(key, "")), "audio/x-wav")
						.start();
			} catch (Exception e) {
				// no sound
			}
		}
	}

	public static int touchMargin() {
		return getConfigInt("touch.margin", 0);
	}

	public static void touchFeedback() {
		if (display != null) {
			display.vibrate(30);
		}
	}

	public static Font getFont(final String name) {
		if ("$header".equals(name)) {
			// Only $header has its own font, the large bold system font; every other name gets the
			// default font.
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		}
		return Font.getDefaultFont();
	}

	public static boolean isDimmed() {
		return "true".equals(getVar("dimmed", ""));
	}
}
