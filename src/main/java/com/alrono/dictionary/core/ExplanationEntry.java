package com.alrono.dictionary.core;

/**
 * One line of an explanation: a text and its translation.
 */
public class ExplanationEntry {
	private final String text;
	private final String translation;

	public ExplanationEntry(String text, String translation) {
		this.text = text;
		this.translation = translation;
	}

	public String getText() {
		return text;
	}

	public String getTranslation() {
		return translation;
	}
}
