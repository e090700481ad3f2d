/*
 * Translates Locale values into the integer locale ids, and maps direction codes to database names
 * and category ids. The constructor fills the set of accepted locales before calling setLocale,
 * because an exact match is checked against that set. addLocale, removeLocale and setDefaultLocale
 * change nothing until the next setLocale or getLocaleId call.
 */
package com.alrono.dictionary.db;

import java.util.HashSet;
import java.util.Locale;

public class DefaultDBChooser implements DBChooser {
	private HashSet<Locale> locales = new HashSet<Locale>();
	private int curLocale;
	private int defaultLocale;

	public DefaultDBChooser(Locale curLocale, int defaultLocale) {
		locales.add(Locale.SIMPLIFIED_CHINESE);
		locales.add(Locale.TRADITIONAL_CHINESE);
		locales.add(Locale.ENGLISH);
		this.defaultLocale = defaultLocale;
		setLocale(curLocale);
	}

	/**
	 * Only zh_CN and zh_TW map to their own ids; everything else gives the default, e.g.
	 * Locale.ENGLISH prints as en. With matchExactly, a locale missing from the set gives the
	 * default before its string is checked.
	 */
	public int getLocaleId(Locale locale, boolean matchExactly) {
		int l;
		if (matchExactly && !locales.contains(locale))
			l = defaultLocale;
		else {
			String strLocale = locale.toString();
			if (strLocale.equals("zh_CN"))
				l = Database.LOCALE_SC;
			else if (strLocale.equals("zh_TW"))
				l = Database.LOCALE_TC;
			else
				l = defaultLocale;
		}
		return l;
	}

	public void setLocale(Locale locale) {
		curLocale = getLocaleId(locale, true);
	}

	public String getDatabaseName(int orgType) {
		String name;
		// Only categories 0 and 1 have names, envi and vien; category 2 or any other value throws.
		switch (orgType) {
		case Database.DB_CATEGORY_EN_CH:
			name = Database.DB_NAME_TYPE_EN_TC;
			break;
		case Database.DB_CATEGORY_CH_EN:
			name = Database.DB_NAME_TYPE_TC_EN;
			break;
		default:
			throw new IllegalArgumentException(orgType
					+ " is not a valid DB Type.");
		}
		return name;
	}

	public int getDatabaseId(int orgType) {
		// Types 0 to 2 map to categories 0 to 2; types 3 to 5 throw.
		int id;
		switch (orgType) {
		case Database.DB_TYPE_EN_TC:
			id = Database.DB_CATEGORY_EN_CH;
			break;
		case Database.DB_TYPE_TC_EN:
			id = Database.DB_CATEGORY_CH_EN;
			break;
		case Database.DB_TYPE_TC_TC:
			id = Database.DB_CATEGORY_CH_CH;
			break;
		default:
			throw new IllegalArgumentException(orgType
					+ " is not a valid DB Type.");
		}
		return id;
	}

	public int getCurrentLocale() {
		return curLocale;
	}

	public void addLocale(Locale locale) {
		locales.add(locale);
	}

	public void removeLocale(Locale locale) {
		locales.remove(locale);
	}

	public void setDefaultLocale(int locale) {
		defaultLocale = locale;
	}
}
