/*
 * Wraps an ORMLite SQLite database with three tables: favourite stations, play history and the
 * current play list. It offers save, query and delete calls for each table. Each table's DAO is
 * made on first request and cached in a field, and every data method goes through those getters.
 * Favourites and history are matched on their stationURL column; history keeps one row per URL,
 * while the play list is replaced as a whole. Every data method catches and prints any exception,
 * so callers see a failure only as null from a fetch or false from isFavoriteStation.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.bean.CurrentPlayListBean;
import app.bean.FavoriteStationBean;
import app.bean.StationHistoryBean;
import app.util.Logger;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "radio_world.db";
    /**
     * Raising this makes onUpgrade drop and rebuild all three tables, losing stored favourites,
     * history and play list.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Cached DAOs, null until the matching getter first runs.
     */
    private RuntimeExceptionDao<StationHistoryBean, Integer> stationHistoryRuntimeDao = null;
    private RuntimeExceptionDao<FavoriteStationBean, Integer> favoriteStationRuntimeDao = null;
    private RuntimeExceptionDao<CurrentPlayListBean, Integer> currentPlayListRuntimeDao = null;
    private Context _context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        _context = context;
    }

    /**
     * Creates the DAO on the first call and returns the cached one afterwards. RuntimeExceptionDao
     * rethrows SQLException as an unchecked exception, which the data methods catch.
     */
    public RuntimeExceptionDao<StationHistoryBean, Integer> getStationHistoryInfoDao() {
        if (stationHistoryRuntimeDao == null) {
            stationHistoryRuntimeDao = getRuntimeExceptionDao(StationHistoryBean.class);
        }
        return stationHistoryRuntimeDao;
    }

    public RuntimeExceptionDao<FavoriteStationBean, Integer> getFavoriteStationInfoDao() {
        if (favoriteStationRuntimeDao == null) {
            favoriteStationRuntimeDao = getRuntimeExceptionDao(FavoriteStationBean.class);
        }
        return favoriteStationRuntimeDao;
    }

    public RuntimeExceptionDao<CurrentPlayListBean, Integer> getCurrentPlayListDao() {
        if (currentPlayListRuntimeDao == null) {
            currentPlayListRuntimeDao = getRuntimeExceptionDao(CurrentPlayListBean.class);
        }
        return currentPlayListRuntimeDao;
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Runs when the database file is first created. A failure is rethrown unchecked, so opening
     * the database fails instead of going on without its tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, FavoriteStationBean.class);
            TableUtils.createTable(connectionSource, StationHistoryBean.class);
            TableUtils.createTable(connectionSource, CurrentPlayListBean.class);
        } catch (SQLException e) {
            Logger.error(DatabaseHelper.class.getName() + "Can't create database" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops the three tables, with the true flag ignoring errors such as a missing table. It then
     * rebuilds them through onCreate, and no old rows are carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Logger.error(DatabaseHelper.class.getName() + "onUpgrade");
            TableUtils.dropTable(connectionSource, FavoriteStationBean.class, true);
            TableUtils.dropTable(connectionSource, StationHistoryBean.class, true);
            TableUtils.dropTable(connectionSource, CurrentPlayListBean.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Logger.error(DatabaseHelper.class.getName() + "Can't drop databases" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts a new row on every call. A URL saved twice gives two rows, and each
     * deleteFavoriteStation call removes only one of them.
     */
    public void saveFavoriteStation(final FavoriteStationBean mFavoriteStationBean) {
        try {
            RuntimeExceptionDao<FavoriteStationBean, Integer> dao = getFavoriteStationInfoDao();
            dao.create(mFavoriteStationBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFavoriteStation(final String urlPath) {
        try {
            RuntimeExceptionDao<FavoriteStationBean, Integer> dao = getFavoriteStationInfoDao();
            // Only the first matching row is deleted; an unknown URL leaves the table unchanged.
            List<FavoriteStationBean> mList = dao.queryBuilder().where().eq("stationURL", urlPath).query();
            if (mList != null && mList.size() > 0) {
                dao.delete(mList.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row has this stationURL; a failed query also gives false.
     */
    public boolean isFavoriteStation(final String urlPath) {
        boolean isFavorite = false;
        try {
            RuntimeExceptionDao<FavoriteStationBean, Integer> dao = getFavoriteStationInfoDao();
            List<FavoriteStationBean> mList = dao.queryBuilder().where().eq("stationURL", urlPath).query();
            if (mList != null && mList.size() > 0) {
                isFavorite = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFavorite;
    }

    /**
     * Gives null if the query throws, and an empty list if there are no favourites.
     */
    public List<FavoriteStationBean> fetchFavoriteStation() {
        List<FavoriteStationBean> list = null;
        try {
            RuntimeExceptionDao<FavoriteStationBean, Integer> dao = getFavoriteStationInfoDao();
            list = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Works as an upsert keyed on stationURL. Replaying a URL already in history updates only
     * timeWhenPlayed on the existing row; its other fields stay as first saved.
     */
    public void saveStationHistory(StationHistoryBean mStationHistoryBean) {
        try {
            RuntimeExceptionDao<StationHistoryBean, Integer> dao = getStationHistoryInfoDao();
            List<StationHistoryBean> mList = dao.queryBuilder().where().eq("stationURL", mStationHistoryBean.getStationURL()).query();
            if (mList == null || mList.size() == 0) {
                dao.create(mStationHistoryBean);
            } else {
                StationHistoryBean mObj = mList.get(0);
                mObj.setTimeWhenPlayed(mStationHistoryBean.getTimeWhenPlayed());
                dao.update(mObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the history by loading every row and deleting that collection.
     */
    public void deleteStationHistory() {
        try {
            RuntimeExceptionDao<StationHistoryBean, Integer> dao = getStationHistoryInfoDao();
            List<StationHistoryBean> mList = dao.queryForAll();
            dao.delete(mList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<StationHistoryBean> fetchStationHistory() {
        List<StationHistoryBean> list = null;
        try {
            RuntimeExceptionDao<StationHistoryBean, Integer> dao = getStationHistoryInfoDao();
            // Passing false sorts descending, so the most recently played station comes first.
            list = dao.queryBuilder().orderBy("timeWhenPlayed", false).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces the stored play list: all existing rows are deleted first, then each given bean is
     * inserted in list order. If the list is null, the size() call throws after the delete,
     * leaving the table empty. If an insert fails midway, the beans already inserted stay.
     */
    public void deleteAndSaveCurrentPlayList(List<CurrentPlayListBean> listOfPlayList) {
        try {
            RuntimeExceptionDao<CurrentPlayListBean, Integer> dao = getCurrentPlayListDao();
            List<CurrentPlayListBean> mList = dao.queryForAll();
            if (mList != null && mList.size() > 0) {
                dao.delete(mList);
            }
            for (int i = 0, len = listOfPlayList.size(); i < len; i++) {
                dao.create(listOfPlayList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<CurrentPlayListBean> fetchCurrentPlayList() {
        ArrayList<CurrentPlayListBean> list = null;
        try {
            RuntimeExceptionDao<CurrentPlayListBean, Integer> dao = getCurrentPlayListDao();
            // The cast depends on the concrete type queryForAll returns. Any exception here, a
            // failed cast included, ends in a null result.
            list = (ArrayList<CurrentPlayListBean>) dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
