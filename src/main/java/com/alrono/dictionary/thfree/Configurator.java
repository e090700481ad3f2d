/*
 * Screen, gesture and tutorial behaviour the dictionary asks for, implemented per device
 * capability.
 */
package com.alrono.dictionary.thfree;

public interface Configurator {
	public void displayGesture(boolean visible);

	public boolean isTabletVersion();

	public boolean isSmallScreen();

	public void nextTutorial();

	public void setUpGesture();

	public boolean supportSwipe();

	public Dictionary getDictionary();
}
