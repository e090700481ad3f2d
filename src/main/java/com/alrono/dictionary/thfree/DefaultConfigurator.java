/*
 * Fallback configurator with no gesture, swipe, tablet or tutorial support; its only real check
 * calls a screen small when the default display is under 420 pixels high.
 */
package com.alrono.dictionary.thfree;

import android.view.Display;

public class DefaultConfigurator implements Configurator {
  private Dictionary dict;

  public DefaultConfigurator(Dictionary dict) {
    this.dict = dict;
  }

  public boolean isTabletVersion() {
    return false;
  }

  public void displayGesture(boolean visible) {
    // not supported

  }

  @SuppressWarnings("deprecation")
  public boolean isSmallScreen() {
    Display display = dict.getWindowManager().getDefaultDisplay();
    // This uses the deprecated Display.getHeight, hence the suppressed warning.
    return display.getHeight() < 420;
  }

  public boolean supportSwipe() {
    return false;
  }

  public void nextTutorial() {
    // not supported
  }

  public void setUpGesture() {
    // not supported
  }

  public Dictionary getDictionary() {
    return dict;
  }
}
