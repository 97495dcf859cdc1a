/*
 * Provides one shared object for reading and writing history search records through
 * HistoryRecordsDao. The first getInstance call creates it, keeps the application context and
 * takes the DAO from the session that BaseApplication supplies. Later calls return that same
 * object and ignore their context. Every other method passes its work straight to the DAO.
 */
package com.renmetia.utils;

import android.content.Context;
import android.util.Log;

import com.renmetia.BaseApplication;
import com.renmetia.dao.DaoSession;
import com.renmetia.dao.HistoryRecords;
import com.renmetia.dao.HistoryRecordsDao;

import java.util.List;

/**
 * 历史搜索操作
 */
public class DbService {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DbService instance;
    private HistoryRecordsDao historyRecordsDao;
    private static Context appContext;
    private DaoSession mDaoSession;

    private final static String TAG = DbService.class.getSimpleName();


    private DbService() {
    }

    public static DbService getInstance(Context context) {
        if (instance == null) {
            instance = new DbService();
            // getApplicationContext returns the process-wide context, so this static field does
            // not hold on to the Activity that was passed in.
            if (DbService.appContext == null)
                DbService.appContext = context.getApplicationContext();

            instance.mDaoSession = BaseApplication.getDaoSession(context);
            instance.historyRecordsDao = instance.mDaoSession
                    .getHistoryRecordsDao();
        }
        return instance;
    }

    public HistoryRecords loadHistoryRecords(long key) {
        return historyRecordsDao.load(key);
    }

    public List<HistoryRecords> loadAllHistoryRecords() {
        return historyRecordsDao.loadAll();
    }

    public List<HistoryRecords> queryHistoryRecords(String where,
                                                    String... params) {
        // The params fill the where clause's placeholders in order.
        return historyRecordsDao.queryRaw(where, params);
    }

    public long saveHistoryRecords(HistoryRecords HistoryRecords) {
        // A record whose key already exists replaces the stored row instead of adding a second
        // one, and the row id is returned.
        return historyRecordsDao.insertOrReplace(HistoryRecords);
    }

    public void saveHistoryRecordsLists(final List<HistoryRecords> list) {
        // A null or empty list returns without opening a transaction.
        if (list == null || list.isEmpty()) {
            return;
        }
        // runInTx wraps all the inserts in one transaction, so a failure partway through leaves
        // none of the list saved.
        historyRecordsDao.getSession().runInTx(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    HistoryRecords HistoryRecords = list.get(i);
                    historyRecordsDao.insertOrReplace(HistoryRecords);
                }
            }
        });
    }

    public void deleteAllHistoryRecords() {
        // Removes every history record in the table.
        historyRecordsDao.deleteAll();
    }

    public void deleteHistoryRecords(long key) {
        historyRecordsDao.deleteByKey(key);
        Log.i(TAG, "delete");
    }

    public void deleteHistoryRecords(HistoryRecords HistoryRecords) {
        historyRecordsDao.delete(HistoryRecords);
    }
}
