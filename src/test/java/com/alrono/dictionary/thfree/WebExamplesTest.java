/*
 * Searches the dictionary screen and checks how examples from the web are added after the local
 * definition. A word that has examples gains an "Examples from the web:" section. For a word
 * without examples, shouldRun(0, idx) turns false and stays false after a restart. Fetched pages
 * are kept in the cache folder under the word's absolute hash followed by its dictdb index.
 */
package com.alrono.dictionary.thfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * Web examples from the site's stand-in, appended under the local definition.
 */
public class WebExamplesTest extends AppTestBase {
	/**
	 * Tests read this view being visible as a fetch still running.
	 */
	private static boolean loading(Dictionary d) {
		return d.findViewById(R.id.def_loading).getVisibility() == android.view.View.VISIBLE;
	}

	@Test
	public void aKnownWordGetsItsExamplesAppended() throws Exception {
		Dictionary d = start();
		d.findViewById(R.id.btn_lang).performClick();
		search(d, "หนังสือ");
		assertTrue(waitFor(() -> !loading(d)));
		assertTrue(text(d, R.id.txt_def).startsWith("หนังสือ\nn.  book\n\nExamples from the web:\n"
				+ "ฉันอ่านหนังสือทุกคืน  I read a book every night."));
	}

	@Test
	public void anUnknownWordIsNotAskedAgainAfterARestart() throws Exception {
		Dictionary d = start();
		search(d, "apple");
		int idx = Dictionary.dictdb.find("apple");
		assertTrue(waitFor(() -> !Dictionary.dictdb.shouldRun(0, idx)));
		// Gives extra time after shouldRun turns false, so a late fetch would still show as
		// loading.
		run(100);
		assertFalse(loading(d));
		assertFalse(text(d, R.id.txt_def).contains("Examples"));
		d = restart();
		assertFalse(Dictionary.dictdb.shouldRun(0, idx));
		search(d, "apple");
		assertFalse(loading(d));
	}

	@Test
	public void aPageCutOffMidwayIsNotKeptInTheCache() throws Exception {
		Dictionary d = start();
		File cached = new File(d.getCacheDir(), String.valueOf(Math.abs("book".hashCode())) + Dictionary.dictdb.find("book"));
		ServerSocket site = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		site.setSoTimeout(10000);
		Thread cut = new Thread(() -> {
			try (Socket s = site.accept()) {
				// Sends headers and one six-byte chunk, then holds the socket until the cache file
				// appears or 100 waits of 50 ms pass; closing it cuts the body off before its end.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\n<html>\r\n".getBytes("UTF-8"));
				for (int i = 0; i < 100 && !cached.exists(); i++)
					Thread.sleep(50);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		cut.start();
		// Points requests at the local socket and returns the previous value so finally can
		// restore it.
		String standIn = System.setProperty("http.proxyPort", String.valueOf(site.getLocalPort()));
		try {
			search(d, "book");
			cut.join();
		} finally {
			System.setProperty("http.proxyPort", standIn);
			site.close();
		}
		assertTrue(waitFor(() -> !cached.exists()));
	}

	@Test
	public void aPageKeptInTheCacheIsReadWithoutTheSite() throws Exception {
		Dictionary d = start();
		int idx = Dictionary.dictdb.find("dog");
		FileOutputStream out = new FileOutputStream(
				new File(d.getCacheDir(), String.valueOf(Math.abs("dog".hashCode())) + idx));
		// In the expected text, the bracketed English is shown before the Thai without its
		// brackets.
		out.write(("<table style='margin-bottom:10px'><tr><td><img src='http://img2.thai-language.net/"
				+ "anime/Ehk_dict_found_it_sm.jpg'></td></tr></table><table class='gridtable'><tr><td>1"
				+ "</td><td>หมาเห่า</td><td></td><td>example</td><td>[The dog barks.]</td></tr></table>")
				.getBytes("UTF-8"));
		out.close();
		search(d, "dog");
		assertTrue(waitFor(() -> !loading(d)));
		assertTrue(text(d, R.id.txt_def).endsWith("Examples from the web:\nThe dog barks.  หมาเห่า"));
	}
}
