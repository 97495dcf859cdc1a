/*
 * Builds a greenDAO session holding one DAO for HistoryRecords entities: the constructor copies
 * the shared config, gives it an identity scope of the requested type, creates the DAO on it and
 * registers it, and clear() empties that scope's cached entities.
 */
package com.renmetia.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historyRecordsDaoConfig;

    private final HistoryRecordsDao historyRecordsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloned so that this session's identity scope is not shared with other sessions built
		// from the same map.
		historyRecordsDaoConfig = daoConfigMap.get(HistoryRecordsDao.class).clone();
		historyRecordsDaoConfig.initIdentityScope(type);

		historyRecordsDao = new HistoryRecordsDao(historyRecordsDaoConfig,
				this);

		registerDao(HistoryRecords.class, historyRecordsDao);
	}
    
    public void clear() {
        historyRecordsDaoConfig.getIdentityScope().clear();
    }


    public HistoryRecordsDao getHistoryRecordsDao() {
        return historyRecordsDao;
    }

    

}
