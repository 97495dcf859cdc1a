/*
 * Keeps one process-wide stack of live activities so screens can be finished by class or all at
 * once. Activities join with addActivity and leave with removeActivity. killActivity and AppExit
 * loop over a copy of the stack, so removing entries during the loop does not disturb the
 * iteration.
 */
package com.renmetia;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 在 onDestroy 中调用 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束栈中指定类的所有 Activity */
	public void killActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/** 退出应用：结束栈中所有 Activity（进程不被杀死） */
	public void AppExit(Context context) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// The stack is emptied here instead of waiting for each finished activity to call
		// removeActivity, because those calls arrive later, from onDestroy.
		activityStack.clear();
	}
}
