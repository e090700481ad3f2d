/*
 * Drives DictionaryService and DictionaryQuery through Robolectric as Android delivers a start
 * command: an explicit intent with the command in the alrono.dict.service extra, created and
 * started once. The query helper registers a receiving service for the QUERY_RECEIVER action,
 * sends the query and waits for the answer started at that receiver. It then reads the definition
 * bytes in the encoding the answer names. The other tests check the start, search, stop, test-walk
 * and locale-change paths against the Dictionary screen and the static state it shares, such as
 * serviceInited, instance and dictdb.
 */
package com.alrono.dictionary.thfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Other apps' commands, each sent as a caller sends it and run as Android runs the service.
 */
public class DictionaryServiceTest extends AppTestBase {
	/**
	 * Action the query answer is sent to. A caller's service must declare an intent filter for it
	 * to receive the answer.
	 */
	private static final String QUERY_RECEIVER = "com.alrono.dictionary.QUERY_RECEIVER";

	/**
	 * Builds an explicit intent whose alrono.dict.service extra names the command. The command's
	 * argument goes in a second extra keyed by the same command string, as the search and query
	 * tests do.
	 */
	private Intent command(Class<?> service, String command) {
		return new Intent(app, service).putExtra("alrono.dict.service", command);
	}

	private void send(Intent intent) {
		// Picks the class to build from the intent's component name, so an intent aimed at
		// DictionaryQuery runs as that class. startCommand(0, 1) passes flags 0 and start id 1.
		Class<? extends DictionaryService> cls = intent.getComponent().getClassName().endsWith("Query")
				? DictionaryQuery.class : DictionaryService.class;
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	/** The query's answer, as the caller's receiving service gets it. */
	private Intent query(String word, Integer db, String grammar) throws Exception {
		// A made-up caller. Registering its service and filter lets the query's answer resolve to
		// it, and the assertion below confirms the answer was addressed there.
		ComponentName receiver = new ComponentName("com.example.caller", "com.example.caller.Receiver");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForService(receiver, new IntentFilter(QUERY_RECEIVER));
		Intent q = command(DictionaryQuery.class, "alrono.dict.service.query")
				.putExtra("alrono.dict.service.query", word);
		// The dictionary and grammar extras are added only when given, so a null leaves that
		// choice to the service; the "dog" query relies on this.
		if (db != null)
			q.putExtra("alrono.dict.ctrl.db", db.intValue());
		if (grammar != null)
			q.putExtra("alrono.dict.ctrl", grammar);
		send(q);
		// A one-element array lets the lambda store the started intent; waitFor polls until the
		// answer has been started.
		final Intent[] result = new Intent[1];
		waitFor(() -> (result[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(receiver, result[0].getComponent());
		return result[0];
	}

	private static String definition(Intent result) throws Exception {
		// The answer must be uncompressed (compression 0). Its bytes are turned into text with the
		// charset named in the answer, so an unknown encoding name throws.
		assertEquals(0, result.getIntExtra("alrono.dict.query.result_compression", -1));
		return new String(result.getByteArrayExtra("alrono.dict.query.result"),
				result.getStringExtra("alrono.dict.query.result_encoding"));
	}

	@Test
	public void startInitsTheOpenDictionaryWithTheGrammarFlag() throws Exception {
		// The screen is opened first so the start command has a dictionary to init. With
		// grammar_disable, the exact search for "books" then finds nothing (-1).
		start();
		send(command(DictionaryService.class, "alrono.dict.service.start")
				.putExtra("alrono.dict.ctrl", "alrono.dict.ctrl.grammar_disable"));
		assertTrue(waitFor(() -> DictionaryService.serviceInited));
		assertEquals(-1, Dictionary.dictdb.getDict(0).search("books"));
	}

	@Test
	public void searchWithNoDictionaryOpensItOnTheWord() throws Exception {
		// With no screen open, a search command starts the Dictionary activity. The test starts
		// that intent itself and checks that the Thai word from dictionary 1 is shown.
		send(command(DictionaryService.class, "alrono.dict.service.search")
				.putExtra("alrono.dict.service.search", "หนังสือ").putExtra("alrono.dict.ctrl.db", 1));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Dictionary.class.getName(), opened.getComponent().getClassName());
		Dictionary d = start(opened);
		assertTrue(text(d, R.id.txt_def).startsWith("หนังสือ\nn.  book"));
	}

	@Test
	public void searchWithAReadyDictionaryHandsTheWordOver() throws Exception {
		Dictionary d = start();
		send(command(DictionaryService.class, "alrono.dict.service.search")
				.putExtra("alrono.dict.service.search", "water"));
		// A search reaches an open screen as a new intent, which pause, newIntent and resume
		// replay. The loading dialog stays up until run lets the lookup finish.
		controller.pause();
		controller.newIntent(shadowOf(app).getNextStartedActivity());
		controller.resume();
		assertNotNull(d.loadingDialog);
		run(100);
		assertTrue(text(d, R.id.txt_def).startsWith("water\n"));
		assertNull(d.loadingDialog);
	}

	@Test
	public void searchBeforeTheDictionaryIsReadyGoesThroughTheNewIntent() throws Exception {
		// The screen is only created, not started, when the search arrives, so the word has to
		// survive in the new intent until start and resume.
		controller = Robolectric.buildActivity(Dictionary.class, launchIntent()).create();
		send(command(DictionaryService.class, "alrono.dict.service.search")
				.putExtra("alrono.dict.service.search", "rice"));
		controller.newIntent(shadowOf(app).getNextStartedActivity()).start().resume();
		run(100);
		assertTrue(text(controller.get(), R.id.txt_def).startsWith("rice\n"));
	}

	@Test
	public void stopClosesTheDictionaryAndReleasesTheDatabases() throws Exception {
		// The dictionary is inited first so that stop has something to release. Afterwards the
		// screen is finishing, the static instance is cleared and the databases report not inited.
		Dictionary d = start();
		send(command(DictionaryService.class, "alrono.dict.service.start"));
		assertTrue(waitFor(() -> DictionaryService.serviceInited));
		send(command(DictionaryService.class, "alrono.dict.service.stop"));
		assertTrue(d.isFinishing());
		assertNull(Dictionary.instance);
		assertFalse(Dictionary.dictdb.inited());
	}

	@Test
	public void aLocaleChangeStopsTheServiceAndClosesTheDictionary() {
		Dictionary d = start();
		// A locale change delivered straight to a fresh service closes the open screen, though no
		// command was sent.
		Configuration chinese = new Configuration();
		chinese.locale = Locale.SIMPLIFIED_CHINESE;
		Robolectric.buildService(DictionaryService.class).create().get().onConfigurationChanged(chinese);
		assertTrue(d.isFinishing());
		assertNull(Dictionary.instance);
	}

	@Test
	public void queryAnswersTheDefinitionBytes() throws Exception {
		// Answers are "part.=meaning" pairs joined by semicolons. The exact-match flag tells an
		// exact hit from the nearest entry.
		Intent r = query("Book", 0, null);
		assertTrue(r.getBooleanExtra("alrono.dict.query.result_exactmatch", false));
		assertEquals("n.=หนังสือ;v.=จอง", definition(r));
		// the nearest entry when nothing matches
		r = query("แมวดำ", 1, null);
		assertFalse(r.getBooleanExtra("alrono.dict.query.result_exactmatch", true));
		assertEquals("n.=mother", definition(r));
		// the Thai dictionary is now current: an English word is answered from dictionary 0
		r = query("dog", null, null);
		assertTrue(r.getBooleanExtra("alrono.dict.query.result_exactmatch", false));
		assertEquals("n.=สุนัข;n.=หมา", definition(r));
	}

	@Test
	public void aQueryNoAppReceivesIsDroppedAndTheNextIsAnswered() throws Exception {
		// The first query is sent before any receiver is registered, so its answer has nowhere to
		// go. The next query, with a receiver, must still get book's definition.
		start();
		send(command(DictionaryService.class, "alrono.dict.service.start"));
		assertTrue(waitFor(() -> DictionaryService.serviceInited));
		send(command(DictionaryQuery.class, "alrono.dict.service.query").putExtra("alrono.dict.service.query", "book"));
		assertEquals("n.=หนังสือ;v.=จอง", definition(query("book", 0, null)));
	}

	@Test
	public void theGrammarFlagChangesTheQueryAnswer() throws Exception {
		// grammar_enable maps "books" to "book", while grammar_disable leaves only the nearest
		// entry "buy", as in the core test.
		assertEquals("n.=หนังสือ;v.=จอง", definition(query("books", 0, "alrono.dict.ctrl.grammar_enable")));
		assertEquals("v.=ซื้อ", definition(query("books", 0, "alrono.dict.ctrl.grammar_disable")));
	}

	@Test
	public void theTestFlagWalksEveryEntryInOrder() throws Exception {
		Dictionary d = start();
		// waitTime is set to 100 before the command. After run(250) the walk started at "apple"
		// shows "bird", and once the test flag is turned off another run(300) leaves "bird" shown,
		// so the walk has stopped.
		d.waitTime = 100;
		send(command(DictionaryService.class, "alrono.dict.service.search")
				.putExtra("alrono.dict.service.search", "apple")
				.putExtra("alrono.dict.test", "alrono.dict.test.enable"));
		run(250);
		assertTrue(d.enableTest);
		assertTrue(text(d, R.id.txt_def).startsWith("bird\n"));
		d.setEnableTest(false);
		run(300);
		assertTrue(text(d, R.id.txt_def).startsWith("bird\n"));
	}

	@Test
	public void theRandomLaunchExtraWalksAtRandom() {
		// The random walk started by the launch extra ends by itself. After run(2000), testRandom
		// is false and testCount minus one is within one of half the word count.
		Dictionary d = start(launchIntent().putExtra("com.alrono.dictionary.test", "random"));
		assertTrue(d.enableTest);
		d.waitTime = 10;
		run(2000);
		assertFalse(d.testRandom);
		assertEquals(Dictionary.dictdb.getWordCount() / 2, d.testCount - 1, 1);
	}

	@Test
	public void startersSendExplicitCommands() throws Exception {
		// Both starter activities must be exported and use Theme_NoDisplay. Each one, once set up,
		// starts its service by explicit component, and the query starter sends the start command.
		for (Class<?> starter : new Class<?>[] { DictionaryServiceStarter.class, DictionaryQueryStarter.class }) {
			ActivityInfo info = entry(starter);
			assertTrue(info.exported);
			assertEquals(android.R.style.Theme_NoDisplay, info.theme);
		}
		Robolectric.buildActivity(DictionaryServiceStarter.class).setup();
		assertEquals(DictionaryService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Robolectric.buildActivity(DictionaryQueryStarter.class).setup();
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(DictionaryQuery.class.getName(), i.getComponent().getClassName());
		assertEquals("alrono.dict.service.start", i.getStringExtra("alrono.dict.service"));
	}

	@Test
	public void finishMessageClosesTheScreen() {
		Dictionary d = start();
		// MSG_DICT_FINISH sent to the screen's handler finishes the activity once the looper has
		// run.
		d.mHandler.sendEmptyMessage(DictionaryHandler.MSG_DICT_FINISH);
		run(50);
		assertTrue(d.isFinishing());
	}
}
