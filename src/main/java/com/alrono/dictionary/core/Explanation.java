package com.alrono.dictionary.core;

/**
 * The explanation of a title: its entries in order.
 */
public class Explanation {
	private final String title;
	private ExplanationEntry[] entries = new ExplanationEntry[0];

	public Explanation(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public ExplanationEntry[] getExplanationEntry() {
		return entries;
	}

	public void setExplanationEntry(ExplanationEntry[] entries) {
		this.entries = entries;
	}
}
