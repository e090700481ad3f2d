package com.alrono.config;

import com.alrono.dictionary.db.DBChooser;
import com.alrono.dictionary.db.Database;
import com.alrono.dictionary.db.DefaultDBChooser;

import java.util.Locale;

/**
 * Holds the chooser in use. After reset, the next getCurrentDBChooser gives a default one.
 */
public class DBChooserFactory {
	private static DBChooser current;

	public static void reset() {
		current = null;
	}

	public static DBChooser getCurrentDBChooser() {
		if (current == null)
			current = getDefaultDBChooser();
		return current;
	}

	public static void setCurrentDBChooser(DBChooser chooser) {
		current = chooser;
	}

	/**
	 * A new chooser for the device locale, falling back to English.
	 */
	public static DBChooser getDefaultDBChooser() {
		return new DefaultDBChooser(Locale.getDefault(), Database.LOCALE_EN);
	}
}
