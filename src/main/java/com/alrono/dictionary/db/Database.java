package com.alrono.dictionary.db;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A Resource provider used to open resources. In order to load the resources,
 * this class need to know where to find and how to open them. The user of the
 * Database class need to inherit this class and implement
 * {@link #openInput(int)} and {@link #openRandomAccessFile(int)}
 * 
 */
public abstract class Database {
	/**
	 * A index identifier used by {@link #openInput(int)} and
	 * {@link #openRandomAccessFile(int)}
	 */
	public static final int TYPE_IDX = 0;
	/**
	 * A data identifier used by {@link #openInput(int)} and
	 * {@link #openRandomAccessFile(int)}
	 */
	public static final int TYPE_DATA = 1;

	/**
	 * Shared by every Database instance and read each time openBufferedDataInput runs, so a change
	 * affects only streams opened after it. Default buffer is 8192 bytes.
	 */
	static int _pageSize = 8192;
	public static void setPageSize(int size){
		_pageSize=size;
	}

	private boolean supportRandomAccessFile;

	private String dbName;
	/**
	 * Category and type constants overlap in value (0, 1 and 2 appear in both), so a category
	 * passed where a type is expected is silently accepted.
	 */
	public static final int DB_CATEGORY_EN_CH = 0;
	public static final int DB_CATEGORY_CH_EN = 1;
	public static final int DB_CATEGORY_CH_CH = 2;
	public static final int DB_CATEGORY_EN_EN = 1000;
	public static final int DB_TYPE_EN_TC = 0;
	public static final int DB_TYPE_TC_EN = 1;
	public static final int DB_TYPE_TC_TC = 2;
	public static final int DB_TYPE_EN_SC = 3;
	public static final int DB_TYPE_SC_EN = 4;
	public static final int DB_TYPE_SC_SC = 5;
	public static final int LOCALE_SC = 0;
	public static final int LOCALE_TC = 1;
	public static final int LOCALE_EN = 2;
	/**
	 * DefaultDBChooser.getDatabaseName returns these names for categories 0 and 1.
	 */
	public static final String DB_NAME_TYPE_EN_TC = "envi";
	public static final String DB_NAME_TYPE_TC_EN = "vien";

	/**
	 * Each DB_TYPE_* value maps to itself, so this only checks the range: 0 to 5 pass and anything
	 * else throws IllegalArgumentException.
	 */
	public static int translateIndex(int idx) {
		int t = 0;
		switch (idx) {
		case DB_TYPE_EN_TC:
			t = DB_TYPE_EN_TC;
			break;
		case DB_TYPE_TC_EN:
			t = DB_TYPE_TC_EN;
			break;
		case DB_TYPE_TC_TC:
			t = DB_TYPE_TC_TC;
			break;
		case DB_TYPE_EN_SC:
			t = DB_TYPE_EN_SC;
			break;
		case DB_TYPE_SC_EN:
			t = DB_TYPE_SC_EN;
			break;
		case DB_TYPE_SC_SC:
			t = DB_TYPE_SC_SC;
			break;
		default:
			throw new IllegalArgumentException();
		}
		return t;
	}

	/**
	 * @param supportRandomAccessFile
	 *            indicate wether RandomAccessFile is supported.
	 * @param name
	 *            the unique name of this {@link Database}.
	 */
	public Database(boolean supportRandomAccessFile, String name) {
		this.supportRandomAccessFile = supportRandomAccessFile;
		dbName = name;
	}

	/**
	 * get the unique name of this {@link Database}.
	 */
	public String getDbName() {
		return dbName;
	}

	/**
	 * Each read is served from a buffer of _pageSize bytes rather than going straight to the
	 * stream from openInput.
	 */
	public DataInputStream openBufferedDataInput(int type) throws IOException {
		return new DataInputStream(
				new BufferedInputStream(openInput(type), _pageSize));
	}

	/**
	 * Unbuffered, so every read reaches the stream returned by openInput.
	 */
	public DataInputStream openDataInput(int type) throws IOException {
		return new DataInputStream(openInput(type));
	}

	/**
	 * Caller should implement this method to provide the resource input stream.
	 * 
	 * @param type
	 *            used to distinguish what type of resource is opened. Should be
	 *            {@link Database#TYPE_DATA} or {@link Database#TYPE_IDX}.
	 * @return the opened input stream.
	 * @throws IOException
	 */
	public abstract InputStream openInput(int type) throws IOException;

	/**
	 * Caller should implement this method to provide the resource as a
	 * {@link RandomAccessFile}.
	 * 
	 * @param type
	 *            used to distinguish what type of resource is opened. Should be
	 *            {@link Database#TYPE_DATA} or {@link Database#TYPE_IDX}.
	 * @return the opened file.
	 * @throws IOException
	 */
	public abstract RandomAccessFile openRandomAccessFile(int type)
			throws IOException;

	/**
	 * Caller should implement this method to provide the resource closing
	 * implementation.
	 * 
	 * @param type
	 *            used to distinguish what type of resource should be closed.
	 *            Should be {@link Database#TYPE_DATA} or
	 *            {@link Database#TYPE_IDX}.
	 * @throws IOException
	 */
	public abstract void closeInput(int type) throws IOException;

	/**
	 * Test if this {@link Database} supports {@link RandomAccessFile}
	 */
	public boolean supportRandomAccessFile() {
		return supportRandomAccessFile;
	}

	/**
	 * Test if the resource of the given type exists
	 */
	public abstract boolean resourceExists(int type);

	/**
	 * Test if this {@link Database} is ready to use
	 */
	public abstract boolean resourceExists();
}
