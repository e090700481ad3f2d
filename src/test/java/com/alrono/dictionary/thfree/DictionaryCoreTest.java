/*
 * Exercises the dictionary layer without the screen. Before each test, open() sets up a
 * DictionaryDatabases with the default chooser and keeps dictionary 0 as en. The tests then check
 * exact, nearest and grammar-form search, the per-dictionary web-status flags and dictionaries
 * copied into the files folder. They also cover the load-failure path and the chooser's locale and
 * name mapping. open() must run before any search, since most searches go through the en field it
 * fills.
 */
package com.alrono.dictionary.thfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrono.config.DBChooserFactory;
import com.alrono.dictionary.core.DictionaryCore;
import com.alrono.dictionary.db.Database;
import com.alrono.dictionary.db.DefaultDBChooser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the lookup rests on, on the shipped data, and its error paths.
 */
public class DictionaryCoreTest extends AppTestBase {
	/**
	 * JUnit builds a new test object for each test, so each test gets its own set here and setup
	 * done by one test does not carry over through this field.
	 */
	private final DictionaryDatabases dbs = new DictionaryDatabases();
	private DictionaryCore en;

	@Before
	public void open() {
		dbs.setup(app, DBChooserFactory.getDefaultDBChooser(), 0, app.getCacheDir());
		// Asserted so that a failed open stops each test at this point instead of showing up later
		// as a search error.
		assertTrue(dbs.init(app, null));
		en = dbs.getDict(0);
	}

	/**
	 * Turns a search into the headword it lands on. A negative index means no entry and becomes
	 * null; any other index becomes the word stored there. With exact false the search gives the
	 * nearest entry, which is how "coo" gives "cook".
	 */
	private String found(String key, boolean exact) throws IOException {
		int idx = en.search(key, exact);
		return idx < 0 ? null : en.getWordAtIdx(idx);
	}

	@Test
	public void exactNearestAndMissingSearch() throws IOException {
		// Exact search ignores surrounding spaces and case, so " Book " finds "book". "zebra" has
		// no exact entry and gives null, while the nearest search for it lands on "write".
		assertEquals("book", found(" Book ", true));
		assertEquals(null, found("zebra", true));
		assertEquals("cook", found("coo", false));
		assertEquals("write", found("zebra", false));
		assertEquals("ครู", dbs.getDict(1).getWordAtIdx(dbs.getDict(1).search("ครู")));
	}

	@Test
	public void grammarFormsFindTheirBaseOnlyWhenEnabled() throws IOException {
		// Each pair is an inflected form and the base that exact search must reach. The forms are
		// a plural, -ing with a doubled consonant, -ied, a comparative with a doubled consonant,
		// -d and -ies. The form itself is the assertion message.
		String[][] forms = { { "books", "book" }, { "running", "run" }, { "studied", "study" },
				{ "bigger", "big" }, { "liked", "like" }, { "cities", "city" } };
		for (String[] f : forms)
			assertEquals(f[0], f[1], found(f[0], true));
		// With augmented search off, "books" has no exact entry and the nearest search falls on
		// "buy", so the base-form mapping is what produced "book" above.
		en.setEnableAugmentedSearch(false);
		assertEquals(null, found("books", true));
		assertEquals("buy", found("books", false));
	}

	@Test
	public void webStatusIsKeptAcrossReleaseAndInit() {
		// Marks dictionary 1 as having no web result for type 3. shouldRun then refuses that pair,
		// still allows dictionary 0 with the same type, and refuses a negative dictionary index.
		dbs.markNoWebRes(1, 3);
		assertFalse(dbs.shouldRun(1, 3));
		assertTrue(dbs.shouldRun(0, 3));
		assertFalse(dbs.shouldRun(-1, 3));
		// The mark survives release followed by init, and it is tied to type 3 only: type 2 on
		// dictionary 1 still runs.
		dbs.release();
		dbs.init(app, null);
		assertFalse(dbs.shouldRun(1, 3));
		assertTrue(dbs.shouldRun(1, 2));
	}

	@Test
	public void dictionariesInTheFilesFolderOpenAndAMissingOneFailsInit() throws IOException {
		// Copies both dictionaries' idx and dat files from the assets into dict.db under the files
		// folder, so that setup with index 1 finds them there.
		File dir = new File(app.getFilesDir(), "dict.db");
		dir.mkdirs();
		for (String name : new String[] { "envi.idx", "envi.dat", "vien.idx", "vien.dat" }) {
			InputStream in = app.getAssets().open(name);
			Files.copy(in, new File(dir, name).toPath());
			in.close();
		}
		dbs.setup(app, DBChooserFactory.getDefaultDBChooser(), 1, app.getCacheDir());
		// After the copy, resourceExists reports the files present and init opens them; the Thai
		// lookup shows dictionary 1 reading the copied data.
		assertTrue(dbs.resourceExists());
		assertTrue(dbs.init(app, null));
		assertEquals("แมว", dbs.getDict(1).getWordAtIdx(dbs.getDict(1).search("แมว")));
		// With one data file removed, resourceExists turns false and init throws
		// IllegalStateException instead of returning false.
		new File(dir, "vien.dat").delete();
		assertFalse(dbs.resourceExists());
		try {
			dbs.init(app, null);
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void aLoadFailureTellsTheUserAndClosesTheScreen() throws Exception {
		Dictionary d = start();
		// handleLoadFail is called off the main thread. The toast and the finishing state are
		// checked only after run(50), so its effects are expected on the main thread rather than
		// in the worker.
		Thread worker = new Thread(d::handleLoadFail);
		worker.start();
		worker.join();
		run(50);
		assertEquals(app.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
	}

	@Test
	public void chooserLocaleIdsAndNames() {
		// German system locale with English as fallback. The chooser reports English as current
		// and maps Simplified Chinese (asked with true) and Traditional Chinese (asked with false)
		// to their ids. A zh-CN locale carrying a variant falls back to English.
		DefaultDBChooser ch = new DefaultDBChooser(Locale.GERMANY, Database.LOCALE_EN);
		assertEquals(Database.LOCALE_EN, ch.getCurrentLocale());
		assertEquals(Database.LOCALE_SC, ch.getLocaleId(Locale.SIMPLIFIED_CHINESE, true));
		assertEquals(Database.LOCALE_TC, ch.getLocaleId(Locale.TRADITIONAL_CHINESE, false));
		assertEquals(Database.LOCALE_EN, ch.getLocaleId(new Locale("zh", "CN", "x"), true));
		// Of the indexes tried, only 0 and 1 have names; 2 throws IllegalArgumentException.
		assertEquals("envi", ch.getDatabaseName(0));
		assertEquals("vien", ch.getDatabaseName(1));
		try {
			ch.getDatabaseName(2);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void translateIndexAcceptsTheSixTypesOnly() {
		// translateIndex returns each of 0 to 5 unchanged and rejects -1 and 6 with
		// IllegalArgumentException.
		for (int i = 0; i <= 5; i++)
			assertEquals(i, Database.translateIndex(i));
		for (int bad : new int[] { -1, 6 }) {
			try {
				Database.translateIndex(bad);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
