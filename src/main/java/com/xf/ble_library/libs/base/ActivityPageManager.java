/*
 * A lazily loaded singleton keeps activities in a stack whose top is the current one; callers add
 * and remove activities, and finishAllActivity closes every one still open and empties the stack.
 */
package com.xf.ble_library.libs.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the library's open activities; the last one added is the current one.
 */
public class ActivityPageManager {

    private final Stack<Activity> activityStack = new Stack<>();

    private static class SingInstance {
        private static final ActivityPageManager instance = new ActivityPageManager();
    }

    public static ActivityPageManager getInstance() {
        return SingInstance.instance;
    }

    public void addActivity(Activity activity) {
        // Removing first keeps each activity in the stack only once and moves a re-added one to
        // the top.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity currentActivity() {
        // Returns null when the stack is empty.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
