/*
 * Holds two dictionaries, index 0 and 1, each a DictionaryCore opened over a Database from
 * DatabaseFactory. Lookups go to the one picked by setCurrentDict. setup must run first to create
 * the Database objects; init then opens the cores and loads one status byte per word for each
 * dictionary. markNoWebRes and shouldRun read and write those bytes, and release writes the
 * changed ones back to cacheDir before closing the cores.
 */
package com.alrono.dictionary.thfree;

import android.content.Context;
import android.util.Log;

import com.alrono.config.DatabaseFactory;
import com.alrono.dictionary.core.DictionaryCore;
import com.alrono.dictionary.core.EnglishGrammaMatch;
import com.alrono.dictionary.core.Explanation;
import com.alrono.dictionary.db.DBChooser;
import com.alrono.dictionary.db.Database;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DictionaryDatabases {
	
	/**
	 * These are null until init and again after release.
	 */
	private final DictionaryCore[] d;

	private final Database[] db;
	/**
	 * Each dictionary has one byte per word: 0 means unmarked, and -1 is set by markNoWebRes.
	 */
	private final byte[][] cache;
	/**
	 * markNoWebRes sets these flags, and release clears them after saving.
	 */
	private final boolean[] cacheChanged;
	private int curDict;
	private int curIdx;
	private File cacheDir;
	private DBChooser chooser;
	public DictionaryDatabases() {
		d = new DictionaryCore[2];
		db = new Database[2];
		cache = new byte[2][];
		cacheChanged = new boolean[2];
	}
	
	/**
	 * fileLoc picks the directory DatabaseFactory uses: 1 is dict.db, 2 is none, and 3 is
	 * /system/lib; any other value sets no directory. The database names come from the chooser;
	 * with DefaultDBChooser they are envi and vien.
	 */
	public void setup(Context c,DBChooser ch, int fileLoc, File cacheDir) {
		chooser = ch;
		this.cacheDir = cacheDir;
		DatabaseFactory.setDBChooser(chooser);
		DatabaseFactory.setConfigType(fileLoc);
		DatabaseFactory.setUpFileSysContext(c);
		switch (fileLoc) {
		case 1:
			DatabaseFactory.setUpFileSysDir("dict.db");
			break;

		case 2:
			DatabaseFactory.setUpFileSysDir(null);
			DatabaseFactory.setUpFileSysContext(c);
			break;

		case 3:
			DatabaseFactory.setUpFileSysDir("/system/lib");
			break;
		}
		DatabaseFactory.setUpFileSysContext(c);
		db[0] = DatabaseFactory.getInstance(chooser.getDatabaseName(0), 0);
		db[1] = DatabaseFactory.getInstance(chooser.getDatabaseName(1), 1);

	}

	/**
	 * @param c   The "this" context.
	 * @param d   The {@link Dictionary}; if not null, the record managers are
	 *            initialized as well.
	 */
	public boolean init(Context c,Dictionary d){
		// Releasing first means a repeated init saves pending status bytes and closes the previous
		// cores.
		release();

		this.d[0] = new DictionaryCore();
		boolean succeed = this.d[0].init(c, db[0], true);
		if (!succeed) {
			throw new IllegalStateException("Init Failed");
		}
		this.d[0].setAugmentedSearch(new EnglishGrammaMatch());
		this.d[0].setEnableAugmentedSearch(true);
		
		this.d[1] = new DictionaryCore();

		// If either init fails, IllegalStateException is thrown, so a call that returns normally
		// returns true.
		succeed &= this.d[1].init(c, db[1], true);
		if (!succeed) {
			throw new IllegalStateException("Init Failed");
		}

		if (succeed) {
			// Record managers are set up only when a Dictionary is passed.
			if(d!=null)initRecordManagersIfNeeded(c);
			// Status bytes are loaded after the cores open, because the file name and the array
			// size come from each core.
			cache[0] = loadCachedStatus(getDict(0));
			cache[1] = loadCachedStatus(getDict(1));
			Log.i("DictionaryDatabases", "init(" + c + ", " + d + "):end");
		}
		else{
			succeed=false;
		}
		return succeed;
	}
	
	public boolean shouldRun(int dbId, int idx) {
		// A -1 for either id means no run. Otherwise dbId must be 0 or 1 and idx must be below the
		// word count. A fresh byte of 0 gives true; after markNoWebRes(0, 5), shouldRun(0, 5)
		// gives false.
		return dbId != -1 && idx != -1 && cache[dbId][idx] == 0;
	}

	public void markNoWebRes(int dbId, int idx) {
		if (dbId != -1 && idx != -1){
			cache[dbId][idx] = -1;
			cacheChanged[dbId]=true;
		}
	}

	/**
	 * With no file, every byte stays 0. One read call may fill fewer bytes than the array holds,
	 * and the rest stay 0. An IOException is printed, and the partly filled array is returned.
	 */
	private byte[] loadCachedStatus(DictionaryCore dict) {
		File f = new File(cacheDir, dict.getDatabase().getDbName());
		byte[] ret = new byte[dict.getNumWords()];
		if (f.exists())
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(f));
				in.read(ret, 0, ret.length);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return ret;
	}

	/**
	 * The whole array is written; any failure is printed, not thrown.
	 */
	private void saveCachedStatus(DictionaryCore dict, byte[] ret){
		try {
			File f = new File(cacheDir, dict.getDatabase().getDbName());
			OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
			try {
				out.write(ret, 0, ret.length);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void release() {
		// The cache has to be saved while the dictionaries are still open.
		if(cacheChanged[0]) {
			saveCachedStatus(getDict(0), cache[0]);
			cacheChanged[0] = false;
		}
		if(cacheChanged[1]) {
			saveCachedStatus(getDict(1), cache[1]);
			cacheChanged[1] = false;
		}

		for (int a = 0; a < 2; a++) {
			if (d[a] != null) {
				d[a].close();
				d[a] = null;
			}
		}
		DictionaryCore.clear();
	}
	
	int size() {
		return 2;
	}

	/**
	 * Set the current dictionary basing on index.
	 * 
	 * @param index
	 *            the index of which dictionary to choose.
	 * @see Database#DB_CATEGORY_EN_CH
	 * @see Database#DB_CATEGORY_CH_EN
	 * @see Database#DB_CATEGORY_CH_CH
	 * @return always true.
	 */

	public boolean setCurrentDict(int index) {
			// Nothing checks the range: later calls use the index on a two-element array, so only
			// 0 and 1 work.
			curDict = index;
			return true;
	}

	public int getCurDictID(){
		return curDict;
	}
	
	public DictionaryCore getCurDict(){
		return d[curDict];
	}

	public DictionaryCore getDict(int i){
		return d[i];
	}
	
	int getWordCount() {
		// This returns 0 before init or after release.
		return d != null && d[curDict] != null ? d[curDict].getNumWords() : 0;
	}

	public int find(String key) {
		return find(key,false);
	}
	
	public int find(String key, boolean exact) {
		try {
			// When the current core is null, this throws instead of searching; search IOExceptions
			// are rethrown as IllegalStateException.
			if(d[curDict] == null){
				throw new IllegalStateException("DictionaryDatabases is not initialized, curDict=" + curDict);
			}
			return d[curDict].search(key,exact);
		} catch (IOException e) {
			Log.e("Alrono","IOE while searching for keyword:" + key);
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	public String getEntry(int cur){
		try {
			// Before init, this returns the placeholder text instead of throwing.
			return d!=null&&d[curDict]!=null?d[curDict].getWordAtIdx(cur): "DB NOT INITED";
		} catch (IOException e) {
			Log.e("Alrono","IOE while searching for entry:" + cur);
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	
	boolean setEntry(int cur){
		try {
			this.curIdx = cur;
			// The explanation is loaded and its result discarded.
			d[curDict]. getExplanationAtModifiedIdx(cur);
			return true;
		} catch (IOException e) {
			Log.e("Alrono","IOE while searching for entry:" + cur);
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Get the content for a entry index.
	 * @param idx the index of the entry in this dictionary.
	 * @return the {@link Explanation}.
	 * @see #getEntry(int)
	 */
	Explanation getExplanation(int idx){
		try {
			return d[curDict].getExplanationAtModifiedIdx(idx);
		} catch (IOException e) {
			Log.e("Alrono","IOE while searching for explanation:" + idx);
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	
	public boolean resourceExists() {
		// db entries come from setup, so this must run after setup.
		for(int i = 0; i < d.length; i++){
			if(!db[i].resourceExists()){
				return false;
			}
		}
		return true;
	}
	
	public boolean inited(){
		// Only dictionary 0 is checked, because init creates it first.
		return d[0] != null;
	}

	public void initRecordManagersIfNeeded(final Context c) {

		// Only dictionary 0's flag is checked before both are initialised.
		if (d[0] != null && !d[0].recordManagersInited()) {
			for (int i = 0; i < d.length; i++)
				d[i].initRecordManagersIfNeeded(c);
		}
	}

	public void setEnableAugmentedSearch(boolean enabled) {
		// This needs init, since every element of d is dereferenced.
		for (int i = 0; i < d.length; i++) {
			d[i].setEnableAugmentedSearch(enabled);
		}
	}
}
