/*
 * Supplies screen-size checks, swipe gesture recognition and a swipe tutorial for devices whose
 * Configuration has the screen-size mask. Gestures recognised on the overlay switch the
 * dictionary's definition view. The tutorial replays swipes on that same overlay with synthetic
 * touch events. Its progress lives in the dictionary's tutorialState field, which nextTutorial
 * advances by one on every call. Drawing steps queue a MSG_TUTORIAL_ANIMATION message on the
 * dictionary's handler after DELAY_TUTORIAL_ANIMATION.
 */
package com.alrono.dictionary.thfree;

import android.content.res.Configuration;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class AdvancedConfigurator implements Configurator {
  private Dictionary dict;

  private Random tutorialRand = new Random();

  public AdvancedConfigurator(Dictionary dict) {
    this.dict = dict;
  }

  public boolean isTabletVersion() {
    // Any size other than small or normal, such as large, extra large or undefined, counts as a
    // tablet.
    int sl = dict.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return !(sl == Configuration.SCREENLAYOUT_SIZE_SMALL || sl == Configuration.SCREENLAYOUT_SIZE_NORMAL);
  }

  public void displayGesture(boolean visible) {
    ((GestureOverlayView)dict.findViewById(R.id.gestures)).setGestureVisible(visible);
    Log.e("...", "displayGesture:" + visible + ", dict.findViewById(R.id.gestures)=" + dict.findViewById(R.id.gestures));
  }

  public void setUpGesture() {
    final GestureLibrary mLibrary = GestureLibraries.fromRawResource(dict, R.raw.gestures);
    // If the library fails to load, setup throws rather than running without recognition.
    if (!mLibrary.load()) {
      throw new IllegalStateException("Gesture load failure!");
    }
    final GestureOverlayView gestures = (GestureOverlayView)dict.findViewById(R.id.gestures);
    gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
      public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
        if (predictions.size() > 0) {
          Log.e("", predictions.get(0).name + ", " + predictions.get(0).score);
        }
        // Only the best prediction is used, and only when its score is above 1.0; swipe_left
        // passes true and any other name passes false.
        if (predictions.size() > 0 && predictions.get(0).score > 1.0) {
          dict.setDefinitionViewState(predictions.get(0).name.equals("swipe_left"));
        }
      }
    });
  }

  // Plays the swipe tutorial by dispatching synthetic touch events, one step per call.
  public void nextTutorial() {
    GestureOverlayView gov = (GestureOverlayView)dict.findViewById(R.id.gestures);
    int width = gov.getMeasuredWidth();
    int height = gov.getMeasuredHeight();
    // Every step between the press and the release is a move event.
    int action = MotionEvent.ACTION_MOVE;
    switch (dict.tutorialState) {
    case 0:
      ((TextView)dict.findViewById(R.id.tutorial_str)).setText(R.string.tutorial_swipe_left);
      break;
    case 1:
      // Step 1 presses down, then falls through to share the position code with the moves at 2 to
      // 10 and the release at 11.
      action = MotionEvent.ACTION_DOWN;
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
      if (dict.tutorialState == 11)
        action = MotionEvent.ACTION_UP;
      // The finger moves right to left in tenths of the width: with a width of 480, step 1 gives
      // 460, step 6 gives 220 and step 11 gives -20. The y value is half of the height plus a
      // random 0 to 19, so it stays near the middle with slight jitter.
      int x = (11 - dict.tutorialState) * width / 10 - 20;
      MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x,
          (tutorialRand.nextInt(20) + height) / 2, 0);
      gov.dispatchTouchEvent(e);
      // Each step queues the next animation step. The final step queues nothing, so the swipe stops
      // there.
      if (dict.tutorialState != 11)
        dict.mHandler.sendMessageDelayed(dict.mHandler.obtainMessage(DictionaryHandler.MSG_TUTORIAL_ANIMATION),
            DictionaryHandler.DELAY_TUTORIAL_ANIMATION);
      break;
    // Cases 0 and 12 only change the caption and queue no message, so the swipe that follows waits
    // for the next call.
    case 12:
      ((TextView)dict.findViewById(R.id.tutorial_str)).setText(R.string.tutorial_swipe_right);
      break;
    case 13:
      action = MotionEvent.ACTION_DOWN;
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
      if (dict.tutorialState == 23) {
        action = MotionEvent.ACTION_UP;

        ((TextView)dict.findViewById(R.id.tutorial_str)).setText(R.string.tutorial_complete);
        ((Button)dict.findViewById(R.id.btn_tutorial)).setText(R.string.tutorial_done);
      }
      // The second swipe runs left to right: step 13 is at 20 and step 23 is at the width plus 20,
      // e.g. 500 for a width of 480.
      x = (dict.tutorialState - 13) * width / 10 + 20;
      e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x,
          (tutorialRand.nextInt(20) + height) / 2, 0);
      gov.dispatchTouchEvent(e);
      if (dict.tutorialState != 23)
        dict.mHandler.sendMessageDelayed(dict.mHandler.obtainMessage(DictionaryHandler.MSG_TUTORIAL_ANIMATION),
            DictionaryHandler.DELAY_TUTORIAL_ANIMATION);
      break;
    // Step 24 ends the tutorial; states above 24 match no case and only advance the counter.
    case 24:
      dict.tutorialCompleted();
    }
    dict.tutorialState++;
  }

  public boolean isSmallScreen() {
    return (dict.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
  }

  public boolean supportSwipe() {
    return ((LinearLayout)dict.findViewById(R.id.lay_data)).getOrientation() == LinearLayout.HORIZONTAL;
  }

  public Dictionary getDictionary() {
    return dict;
  }
}
