/*
 * Wraps one xUtils DbUtils instance over the database named onehundred, created by the first
 * getInstance call. Every method passes straight through to DbUtils, so the beans' classes decide
 * the tables and their id fields the keys.
 */
package com.renrania.onehundred.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

import java.util.List;

/**
 * The app's one database for its beans (tasks and their sign-in days). Where clauses take their
 * values as ? arguments.
 */
public class DbManager {
    private static DbManager instance;

    private DbUtils dbUtils;

    private DbManager(Context context) {
        // Uses the application context so the singleton does not hold on to the first activity
        // that asks for it.
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context.getApplicationContext());
        config.setDbName("onehundred");
        config.setDbVersion(1);
        dbUtils = DbUtils.create(config);
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    public <T> List<T> findAll(Class<T> type) {
        return dbUtils.findAll(type);
    }

    public <T> List<T> queryList(Class<T> type, String whereClause, String[] whereArgs) {
        return dbUtils.findAll(type, whereClause, whereArgs);
    }

    /**
     * Inserts the entity; a new row's id is written back into it.
     */
    public void save(Object entity) {
        dbUtils.save(entity);
    }

    public void saveOrUpdate(Object entity) {
        dbUtils.saveOrUpdate(entity);
    }

    /**
     * Updates the row with the entity's id.
     */
    public void update(Object entity) {
        dbUtils.update(entity);
    }

    /**
     * Writes the entity's values, all but its id, into every row the clause selects.
     */
    public void update(Object entity, String whereClause, String[] whereArgs) {
        dbUtils.update(entity, whereClause, whereArgs);
    }

    public void deleteById(Class<?> type, Object id) {
        dbUtils.deleteById(type, id);
    }

    public void delete(Class<?> type, String whereClause, String[] whereArgs) {
        dbUtils.delete(type, whereClause, whereArgs);
    }

    /**
     * Empties the whole table for the type; TaskActivity calls it before saving the server's
     * tasks.
     */
    public void deleteAll(Class<?> type) {
        dbUtils.deleteAll(type);
    }
}
