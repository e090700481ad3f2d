/*
 * STAND-IN for two servers that cannot be reached here: the online Thai dictionary site that
 * WebDefWorker reads, and the data server of Auxiliary's prompts. A small HTTP server on the
 * JDK's com.sun.net.httpserver. /default.aspx?search=WORD answers from the word list below with a
 * page in the site's shape (the found-it marker and a .gridtable of example rows) for a known
 * English or Thai word, and with a page without the marker for any other word. Every other path
 * is a file under stubs/www. Run alone, from the project folder:
 *   java stubs/com/alrono/stubs/StandInServer.java [port]
 */
package com.alrono.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInServer implements HttpHandler {
	static final String FOUND_IT = "<table style='margin-bottom:10px'><tr><td><img src='"
			+ "http://img2.thai-language.net/anime/Ehk_dict_found_it_sm.jpg'></td></tr></table>";
	// English word, Thai word, a Thai example and its English
	private static final String[][] EXAMPLES = {
			{ "book", "หนังสือ", "ฉันอ่านหนังสือทุกคืน", "I read a book every night." },
			{ "book", "หนังสือ", "หนังสือเล่มนี้ราคาแพง", "This book is expensive." },
			{ "cat", "แมว", "แมวของฉันชอบนอน", "My cat likes to sleep." },
			{ "eat", "กิน", "เรากินข้าวด้วยกัน", "We eat together." },
			{ "go", "ไป", "พรุ่งนี้ฉันจะไปตลาด", "Tomorrow I will go to the market." },
			{ "run", "วิ่ง", "เด็กๆ วิ่งในสวน", "The children run in the park." },
			{ "water", "น้ำ", "ขอน้ำหนึ่งแก้ว", "A glass of water, please." },
			{ "school", "โรงเรียน", "โรงเรียนอยู่ใกล้บ้าน", "The school is near the house." } };

	private static HttpServer server;

	/**
	 * Starts the server on this machine once; later calls do nothing.
	 */
	public static synchronized void start(int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
			server.createContext("/", new StandInServer());
			server.start();
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stand-in listening on localhost:" + server.getAddress().getPort());
	}

	static String page(String word) {
		StringBuilder rows = new StringBuilder();
		for (String[] e : EXAMPLES) {
			if (e[0].equals(word) || e[1].equals(word))
				rows.append("<tr><td>").append(e[1]).append("</td><td>").append(e[2])
						.append("</td><td></td><td>example</td><td>[").append(e[3]).append("]</td></tr>");
		}
		if (rows.length() == 0)
			return "<html><body><p>No entries were found for " + word + ".</p></body></html>";
		return "<html><body>" + FOUND_IT + "<table class='gridtable'>" + rows + "</table></body></html>";
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body;
		int status = 200;
		if (path.equals("/default.aspx") && query != null && query.startsWith("search=")) {
			String word = URLDecoder.decode(query.substring("search=".length()), "UTF-8");
			body = page(word).getBytes(StandardCharsets.UTF_8);
		} else {
			File f = new File("stubs/www", path);
			if (f.isFile() && !path.contains("..")) {
				body = Files.readAllBytes(f.toPath());
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
