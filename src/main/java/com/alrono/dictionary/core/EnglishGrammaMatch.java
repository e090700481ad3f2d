package com.alrono.dictionary.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the base forms an English word may come from: plurals, -ing, -ed and comparatives.
 */
public class EnglishGrammaMatch {
	// ending, replacement
	private static final String[][] RULES = { { "ies", "y" }, { "es", "" }, { "s", "" },
			{ "ied", "y" }, { "ed", "" }, { "ed", "e" }, { "ing", "" }, { "ing", "e" },
			{ "ier", "y" }, { "er", "" }, { "er", "e" }, { "iest", "y" }, { "est", "" },
			{ "est", "e" } };

	/**
	 * The candidates in rule order, e.g. "studied" gives "study", "studi" and "studie".
	 */
	public List<String> getBaseForms(String word) {
		List<String> forms = new ArrayList<String>();
		for (String[] rule : RULES) {
			if (word.length() > rule[0].length() + 1 && word.endsWith(rule[0])) {
				String stem = word.substring(0, word.length() - rule[0].length());
				forms.add(stem + rule[1]);
				// a doubled final consonant: running gives run, bigger gives big
				int n = stem.length();
				if (rule[1].length() == 0 && n > 2 && stem.charAt(n - 1) == stem.charAt(n - 2))
					forms.add(stem.substring(0, n - 1));
			}
		}
		return forms;
	}
}
