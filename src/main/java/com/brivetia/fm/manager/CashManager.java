/*
 * Holds one registry that maps each cache class to its single ICash instance, and cash() looks a
 * cache up by that class. The constructor registers the four caches. destory calls destroy on each
 * cache, empties the map and drops the singleton, so the next getInstance rebuilds the map.
 */
package com.brivetia.fm.manager;

import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.cash.DownloadCash;
import com.brivetia.fm.cash.ICash;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.mp3.MusicCash;

import java.util.HashMap;
import java.util.Map;

public class CashManager {
    private static CashManager INSTANCE = null;

    private Map<Class<?>, ICash> cashsMap;


    public ICash cash(Class<?> clz){
        // Returns null for a class that was not registered in the constructor.
        return cashsMap.get(clz);
    }

    private CashManager() {
        if(cashsMap == null){
            cashsMap = new HashMap<Class<?>, ICash>();
        }
        cashsMap.clear();

        cashsMap.put(UserCash.class, UserCash.getCash());
        cashsMap.put(MusicCash.class, MusicCash.getCash());
        cashsMap.put(CollectionCash.class, CollectionCash.getCash());
        cashsMap.put(DownloadCash.class, DownloadCash.getCash());
    }

    public static CashManager getInstance() {
        if (INSTANCE == null) {
            // Locks on SharedPreManager.class, the same monitor that SharedPreManager.getInstance
            // uses.
            synchronized (SharedPreManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CashManager();
                }
            }
        }
        return INSTANCE;
    }

    public void destory(){
        if(cashsMap != null){
            for(Class<?> clz : cashsMap.keySet()){
                // Each registered cache gets destroy before the map is emptied.
                cashsMap.get(clz).destroy();
            }
        }

        cashsMap.clear();
        cashsMap = null;

        INSTANCE = null;
    }
}
