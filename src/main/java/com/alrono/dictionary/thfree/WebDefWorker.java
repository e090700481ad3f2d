/*
 * Fetches a dictionary page for one search title in the background, from a per-title cache file
 * when one exists and otherwise from the web while writing the bytes to that file. It then turns
 * the page into an Explanation of Thai/English pairs. The raw bytes are read, and the cache
 * written, in one loop that checks for cancellation every third read. A cancelled fetch deletes
 * any cache file still being written. When the page lacks its result marker, the lookup is
 * recorded as having no web result and no Explanation is produced. onPostExecute hands a finished,
 * uncancelled result to the Dictionary.
 */
package com.alrono.dictionary.thfree;

import android.os.AsyncTask;
import android.util.Log;

import com.alrono.dictionary.core.Explanation;
import com.alrono.dictionary.core.ExplanationEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebDefWorker extends AsyncTask<String, Void, Explanation> {
    private final Dictionary dictionary;
    private final DictionaryDatabases dictDb;
    /**
     * Chooses the order of the two strings in each entry (0 puts English first) and, with idx,
     * keys the no-result mark.
     */
    private final int dir;
    /**
     * Appended to the cache file name and passed to markNoWebRes.
     */
    private final int idx;
    public WebDefWorker(Dictionary dictionary, DictionaryDatabases dictDb, int dir, int idx) {
        this.dictionary = dictionary;
        this.dictDb = dictDb;
        this.dir = dir;
        this.idx = idx;
    }

    @Override
    protected Explanation doInBackground(String... titles) {
        if (isCancelled()) {
            return null;
        }
        long t1, t2;
        Explanation exp = null;
        t1 = System.currentTimeMillis();
        try {
            String title = titles[0];
            StringBuilder sb;
            int count;
            InputStream in;
            OutputStream out = null;
            boolean save = false;
            // The name is the absolute title hash followed by idx as text, e.g. hash 12345 and idx
            // 2 give "123452".
            File cacheFile = new File(dictionary.getCacheDir(), String.valueOf(Math.abs(title.hashCode())) + idx);
            if (cacheFile.exists()) {
                in = new BufferedInputStream(new FileInputStream(cacheFile));
                Log.i("WebDefWorker", "doInBackground=" + cacheFile);
            } else {
                save = true;
                URL url = new URL("http://www.thai-language.com/default.aspx?search=" + URLEncoder.encode(title));
                in = new BufferedInputStream(url.openStream());
                out = new BufferedOutputStream(new FileOutputStream(cacheFile));
                Log.i("WebDefWorker", "doInBackground=" + url.toString());
            }
            // The whole page is gathered in memory as well as streamed to the cache, so it can be
            // decoded as one UTF-8 string.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            count = 0;
            try {
                for (int n = 0; (n = in.read(buf)) != -1;) {
                    bout.write(buf, 0, n);
                    if (save) {
                        out.write(buf, 0, n);
                    }
                    count++;
                    // count counts reads, so cancellation is checked after reads 3, 6, 9 and so
                    // on, roughly every 3 KB.
                    if ((count % 3) == 0 && isCancelled()) {
                        Log.i("WebDefWorker", "doInBackground canceled");
                        if (save) {
                            out.close();
                            cacheFile.delete(); // don't keep a partial cache file
                        }
                        in.close();
                        return null;
                    }
                }
            } catch (IOException e) {
                if (save) {
                    cacheFile.delete(); // don't keep a partial cache file, even when out fails to close
                    out.close();
                }
                in.close();
                throw e;
            }
            String str = bout.toString("UTF-8");
            if (save) {
                out.close();
            }
            in.close();
            // The elapsed time logged here covers only the fetch; t1 is reset below to time the
            // parse separately.
            t2 = System.currentTimeMillis();
            Log.i("WebDefWorker", "doInBackground(get): " + (t2 - t1));

            t1 = System.currentTimeMillis();
            boolean found = false;
            Document doc = null;
            // Pages without this marker string count as no result; exp stays null, so
            // onPostExecute adds nothing.
            if (!str.contains("http://img2.thai-language.net/anime/Ehk_dict_found_it_sm.jpg")) {
                dictDb.markNoWebRes(dir, idx);
                dictionary.hideDefLoading();
            } else {
                int i = str.indexOf("<table style='margin-bottom:10px'><tr><td><img src='http://img2.thai-language.net/anime/Ehk_dict_found_it_sm.jpg'>");
                // Parsing starts at the marker table, so earlier page content never reaches the
                // selectors below.
                String realStr = str.substring(i);
                // The tail of the page gets an XHTML document head and body before jsoup parses
                // it.
                String wrapStr = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"" +
                        "><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\"><body>" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><meta http-equiv=\"Content-Language\" content=\"en,th\" /><body>" + realStr;
                doc = Jsoup.parse(wrapStr);
                exp = new Explanation(title);
                ArrayList<ExplanationEntry> eeList = new ArrayList<ExplanationEntry>();
                ExplanationEntry ee;
                sb = new StringBuilder();
                for (Element table: doc.select(".gridtable")) {
                    for (Element row : table.select("tr")) {
                        Elements ds = row.select("td");
                        // Only rows with exactly five cells are read: cell 1 holds the Thai text,
                        // cell 3 must contain the text "example", and cell 4 holds the English
                        // meaning.
                        if (ds.size() == 5) {
                            if (isCancelled()) {
                                return null;
                            }
                            ds = ds.get(3).select("td:contains(example)");
                            if (ds.size() > 0) {
                                String thai = row.select("td").get(1).text();
                                String eng = row.select("td").get(4).text();
                                char c;
                                sb.setLength(0);
                                // strip quotes and brackets from the English meaning
                                for ( i = 0; i < eng.length(); i++) {
                                    switch(c = eng.charAt(i)) {
                                        case '"':
                                        case '[':
                                        case ']':
                                            break;
                                        default:
                                            sb.append(c);
                                    }
                                }
                                eng = sb.toString();
                                // Same two strings, argument order swapped by direction.
                                if (dir == 0)
                                    ee = new ExplanationEntry(eng, thai);
                                else
                                    ee = new ExplanationEntry(thai, eng);
                                eeList.add(ee);
                            }
                        }
                    }
                }
                ExplanationEntry[] ees = new ExplanationEntry[eeList.size()];
                ees = eeList.toArray(ees);
                exp.setExplanationEntry(ees);
                // found only feeds the parse timing log line.
                found = true;
            }
            t2 = System.currentTimeMillis();
            Log.i("WebDefWorker", "doInBackground(parse-" + found + "): " + (t2 - t1));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exp;
    }

    @Override
    protected void onPostExecute(Explanation exp) {
        // Results of cancelled tasks are dropped even when parsing finished.
        if (!this.isCancelled() && exp != null) {
            dictionary.appendExplanation(exp, true);
        }
    }
}
