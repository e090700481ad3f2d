package com.alrono.config;

import android.content.Context;

import com.alrono.dictionary.db.DBChooser;
import com.alrono.dictionary.db.Database;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Makes the {@link Database} of a dictionary: its index is NAME.idx and its data NAME.dat.
 * Config type 0 reads them from the app's assets; types 1 to 3 from the folder given to
 * setUpFileSysDir (null: the app's files folder; a relative name is taken inside that folder).
 */
public class DatabaseFactory {
	private static DBChooser chooser;
	private static int configType;
	private static Context context;
	private static String dir;

	public static void setDBChooser(DBChooser ch) {
		chooser = ch;
	}

	public static void setConfigType(int type) {
		configType = type;
	}

	public static void setUpFileSysContext(Context c) {
		context = c;
	}

	public static void setUpFileSysDir(String d) {
		dir = d;
	}

	public static Database getInstance(String name, int id) {
		File folder = null;
		if (configType != 0) {
			folder = dir == null ? context.getFilesDir() : new File(dir);
			if (!folder.isAbsolute())
				folder = new File(context.getFilesDir(), dir);
		}
		return new FactoryDatabase(context, folder, name);
	}

	private static class FactoryDatabase extends Database {
		private final Context ctx;
		// null: the assets
		private final File folder;

		FactoryDatabase(Context ctx, File folder, String name) {
			super(folder != null, name);
			this.ctx = ctx;
			this.folder = folder;
		}

		private String fileName(int type) {
			return getDbName() + (type == TYPE_IDX ? ".idx" : ".dat");
		}

		@Override
		public InputStream openInput(int type) throws IOException {
			if (folder == null)
				return ctx.getAssets().open(fileName(type));
			return new FileInputStream(new File(folder, fileName(type)));
		}

		@Override
		public RandomAccessFile openRandomAccessFile(int type) throws IOException {
			if (folder == null)
				throw new IOException("assets have no random access");
			return new RandomAccessFile(new File(folder, fileName(type)), "r");
		}

		@Override
		public void closeInput(int type) {
			// the streams are closed by their readers
		}

		@Override
		public boolean resourceExists(int type) {
			try {
				openInput(type).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public boolean resourceExists() {
			return resourceExists(TYPE_IDX) && resourceExists(TYPE_DATA);
		}
	}
}
