/*
 * The constructor ignores its Handler, and every method returns a fixed value: the boolean methods
 * and Action.performAction return false, and addAction returns -1.
 */
package com.alrono.util;

import android.os.Handler;

public class ActionOrganizer {
    public ActionOrganizer(Handler handler) {
    }
    public static class Action {
        public int actionId;
        public int importance;
        public boolean override;
        public boolean performAction(int previousActionId) {
            return false;
        }
    }
    public boolean hasAction() {
        return false;
    }
    public int addAction(Action action) {
        return -1;
    }
    public boolean performNextAction() {
        return false;
    }
    public boolean interruptAction() {
        return false;
    }
    public boolean removeAction() {
        return false;
    }
}
