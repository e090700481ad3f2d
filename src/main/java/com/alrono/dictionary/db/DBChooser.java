package com.alrono.dictionary.db;

import java.util.Locale;

/**
 * Chooses the databases and the locale they are shown in.
 */
public interface DBChooser {
	public String getDatabaseName(int orgType);

	public int getLocaleId(Locale locale, boolean matchExactly);

	public int getCurrentLocale();
}
