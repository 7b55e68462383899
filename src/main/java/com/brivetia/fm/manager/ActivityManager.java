/*
 * Keeps one shared manager that records activities in the order they are added and which one is
 * marked visible. Code that has no activity reference can use it to get one to host UI.
 * getCurrentVisibleActivity returns the marked activity if there is one, otherwise the last one
 * added, and otherwise a new BaseActivity, so it does not return null. destory empties the list
 * and drops the instance, so the next getInstance builds a fresh manager.
 */
package com.brivetia.fm.manager;

import com.brivetia.fms.BaseActivity;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActivityManager {

    /**
     * Activities in the order add received them, with the newest at the tail, which is the
     * fallback when none is marked visible.
     */
    private  LinkedList<BaseActivity> allActivitys = null;
    private BaseActivity currentVisibleActivity = null;

    /**
     * Guards reads and writes of currentVisibleActivity; add does not take this lock.
     */
    Lock mLock = new ReentrantLock();

    private static ActivityManager INSTANCE = null;

    private ActivityManager() {
        if (allActivitys == null) {
            allActivitys = new LinkedList<BaseActivity>();
        }

        allActivitys.clear();
    }

    public void add(BaseActivity activity) {
        if (activity != null && allActivitys != null) {
            allActivitys.addLast(activity);
        }
    }

    /**
     * 设置当前可见的Activity
     *
     * @param currentVisibleActivity
     */
    public void setCurrentVisibleActivity(BaseActivity currentVisibleActivity) {
        try {
            if (mLock == null) {
                mLock = new ReentrantLock();
            }
            mLock.lock();
            this.currentVisibleActivity = currentVisibleActivity;
        } finally {
            mLock.unlock();
        }
    }

    public BaseActivity getCurrentVisibleActivity() {
        BaseActivity v = null;

        try {
            if (mLock == null) {
                mLock = new ReentrantLock();
            }

            mLock.lock();

            v = currentVisibleActivity;

            // Example: if nothing was marked and activities A then B were added, B is returned.
            if(v == null && allActivitys.size() > 0){
                v = allActivitys.getLast();
            }
        } finally {
            mLock.unlock();
        }

        // With nothing marked and nothing added, a bare BaseActivity is returned instead of null.
        if (v == null) {
            v = new BaseActivity();
        }

        return v;
    }


    public void destory() {
        if (allActivitys != null) {
            allActivitys.clear();
        }
        // After this, add on the old instance drops its argument, and getInstance builds a new
        // manager.
        allActivitys = null;
        INSTANCE = null;
    }

    public static ActivityManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ActivityManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ActivityManager();
                }
            }
        }

        return INSTANCE;
    }
}
