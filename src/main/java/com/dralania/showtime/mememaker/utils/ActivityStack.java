/*
 * Keeps one lazily created instance with a shared static list of activities. register creates the
 * list on its first call and appends, and unregister removes the activity if present. The list
 * exists only after a register call, so unregister depends on register having run first.
 */
package com.dralania.showtime.mememaker.utils;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityStack {

    private static ActivityStack instance;
    private static LinkedList<Activity> activities;

    private ActivityStack(){
    }

    public static ActivityStack getInstance(){
        if(instance == null){
            instance = new ActivityStack();
        }
        return instance;
    }

    public void unregister(Activity activity){
        if(activities.contains(activity)){
            activities.remove(activity);
        }
    }

    public void register(Activity activity){
        if(activities == null){
            activities = new LinkedList<Activity>();
        }
        activities.add(activity);
    }

}
