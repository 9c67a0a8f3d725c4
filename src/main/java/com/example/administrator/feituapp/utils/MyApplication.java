/*
 * Application subclass that keeps a static reference to itself for static helpers, and a list of
 * registered activities that destory finishes in one call.
 */
package com.example.administrator.feituapp.utils;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;
    private List<Activity> activityList = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //关闭所有添加的界面
    public void destory() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Emptied after finishing so the list does not hold finished activities.
        activityList.clear();
    }
}
