/*
 * Fetches one URL on a new thread for each updateData call and reports to a ResultListener, tagged
 * with the opId given at construction. Text mode decodes UTF-8 and joins lines with newlines;
 * binary mode returns the raw bytes. I/O errors report failure, and a cancel flag set from another
 * thread turns a finished fetch into a failure.
 */
package com.alrono.auxiliary;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class DataUpdator {
	
	public interface ResultListener {
		public static final int RESULT_SUCCESS = 0;
		public static final int RESULT_FAIL = 1;

		public void onResult(int opId, int result, Object data);
	}

	
	private final boolean binary;
	private final String url;
	private final int opId;

	public DataUpdator(int opId, String url) {
		this(opId, url, false);
	}
	
	public DataUpdator(int opId, String url, boolean binary) {
		this.opId = opId;
		this.url = url;
		this.binary = binary;
	}
	
	/**
	 * Returns at once, and the result is delivered on the new thread, so listeners must cope with
	 * a non-UI thread.
	 */
	public void updateData(final ResultListener resultListener) {
		Thread t = new Thread() {
			public void run() {
				boolean exception = true;
				ByteArrayOutputStream bout = null;
				StringBuilder sb = null;
				try {
					if (binary == true) {
	                    BufferedInputStream reader = new BufferedInputStream( new URL(url).openStream(), 4096);
	                    try {
		                    bout = new ByteArrayOutputStream(4096);
		                    while (true) {
		                    	// Reads byte by byte; the 4096-byte buffer keeps each read from
		                    	// going to the network.
		                    	int c = reader.read();
		                    	if (c == -1) break;
		                    	bout.write(c);
		                    }
	                        exception = false;
	                    } finally {
		                    reader.close();
	                    }
					} else {
						sb = new StringBuilder();
						BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8")); 

						try {
							while (true) {
								String str = bufferReader.readLine();
								if (str == null) break;
								// readLine drops line ends, so they are restored as single
								// newlines between lines, with none at the end.
								if (sb.length() > 0) sb.append("\n");
								sb.append(str);
							}
						} finally {
							bufferReader.close();
						}
						exception = false;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					resultListener.onResult(opId, ResultListener.RESULT_FAIL, "Exception");
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Cancel is checked only after the download ends, so it cannot stop one in
				// progress; it only turns the result into a failure.
				if (cancel == true) {
					resultListener.onResult(opId, ResultListener.RESULT_FAIL, "Canceled");
				} else if (exception == true) {
					resultListener.onResult(opId, ResultListener.RESULT_FAIL, "Exception");
				} else {
					resultListener.onResult(opId, ResultListener.RESULT_SUCCESS, binary ? bout.toByteArray() : sb.toString());
				}
			}
		};
		t.start();
	}
	
	/**
	 * volatile, so a cancel set on another thread is seen by the fetch thread.
	 */
	private volatile boolean cancel;
	public void cancel() {
		cancel = true;
	}
}
