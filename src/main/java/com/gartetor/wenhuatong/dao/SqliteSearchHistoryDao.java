/*
 * Reads and writes search-history rows through the adapter singleton, turning each row into a
 * SearchHistory with getSearchHistoryFormCursor. The constructor makes sure the table exists
 * before any query. Lists come back newest first by searchTime. exist, update and the two-argument
 * delete match on the channel and keyword pair. insert adds a row without checking, so keeping one
 * row per pair depends on calling exist first and updating instead. Write methods are synchronized
 * on the instance; reads are not.
 */
package com.gartetor.wenhuatong.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.document.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SqliteSearchHistoryDao {
    private static SqliteSearchHistoryDao mInstance;
    private CultureDbAdapter mDbAdapter;

    private SqliteSearchHistoryDao(Context context){
        mDbAdapter = CultureDbAdapter.getInstance(context);
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        try{
            // Also creates the table when onUpgrade skipped it for being missing. A failure is
            // printed and swallowed, so the DAO is still built.
            mDbAdapter.createSearchHistoryTable(db); //首次创建表
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static synchronized SqliteSearchHistoryDao getInstance(Context context){
        if (mInstance == null) {
            mInstance = new SqliteSearchHistoryDao(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Returns null only when the database is not open, and an empty list when there are no rows.
     * Null columns select every column.
     */
    public List<SearchHistory> get(){
        List<SearchHistory> list = null;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (db.isOpen()){
            Cursor cursor = db.query(CultureDbDescription.T_SearchHistory.TABLE_NAME,null,null,null,null,null,"searchTime desc");
            if (cursor!=null){
                List<SearchHistory> searchHistorys = new ArrayList<>();
                while (cursor.moveToNext()){
                    SearchHistory searchHistory = getSearchHistoryFormCursor(cursor);
                    searchHistorys.add(searchHistory);
                }
                cursor.close();
                list = searchHistorys;
            }
        }
        return list;
    }

    public List<SearchHistory> get(int channel){
        List<SearchHistory> list = null;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (db.isOpen()){
            String where = CultureDbDescription.T_SearchHistory.CHANNEL + " = ?" ;
            Cursor cursor = db.query(CultureDbDescription.T_SearchHistory.TABLE_NAME,null,where,
                    new String[]{String.valueOf(channel)},null,null,"searchTime desc");
            if (cursor!=null){
                List<SearchHistory> searchHistorys = new ArrayList<>();
                while (cursor.moveToNext()){
                    SearchHistory searchHistory = getSearchHistoryFormCursor(cursor);
                    searchHistorys.add(searchHistory);
                }
                cursor.close();
                list = searchHistorys;
            }
        }
        return list;
    }

    /**
     * Columns are found by name, so columns added at the end by alterTable are read the same way.
     */
    public SearchHistory getSearchHistoryFormCursor(Cursor cursor){
        SearchHistory searchHistory = new SearchHistory();
        searchHistory.setKeyword(cursor.getString(cursor.getColumnIndex(CultureDbDescription.T_SearchHistory.KEY_WORD)));
        searchHistory.setChannel(cursor.getInt(cursor.getColumnIndex(CultureDbDescription.T_SearchHistory.CHANNEL)));
        searchHistory.setCount(cursor.getInt(cursor.getColumnIndex(CultureDbDescription.T_SearchHistory.COUNT)));
        searchHistory.setSearchTime(cursor.getLong(cursor.getColumnIndex(CultureDbDescription.T_SearchHistory.SEARCH_TIME)));
        return searchHistory;
    }

    /**
     * True when at least one row has this channel and keyword together.
     */
    public boolean exist(SearchHistory searchHistory) {
        boolean exist = false;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            String where = CultureDbDescription.T_SearchHistory.CHANNEL + " = ? and " + CultureDbDescription.T_SearchHistory.KEY_WORD + " = ?";
            Cursor cursor = db.query(CultureDbDescription.T_SearchHistory.TABLE_NAME, null, where,
                    new String[]{String.valueOf(searchHistory.getChannel()),searchHistory.getKeyword()}, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                exist = count > 0;
            }
        }
        return exist;
    }

    /**
     * db.insert returns -1 on failure, so only a positive row id counts as success.
     */
    public synchronized boolean insert(SearchHistory searchHistory){
        boolean result = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()){
            ContentValues values = new ContentValues();
            values.put(CultureDbDescription.T_SearchHistory.KEY_WORD,searchHistory.getKeyword());
            values.put(CultureDbDescription.T_SearchHistory.CHANNEL,searchHistory.getChannel());
            values.put(CultureDbDescription.T_SearchHistory.COUNT,searchHistory.getCount());
            values.put(CultureDbDescription.T_SearchHistory.SEARCH_TIME,searchHistory.getSearchTime());
            long id = db.insert(CultureDbDescription.T_SearchHistory.TABLE_NAME,null,values);
            if (id>0){
                result = true;
            }
        }
        return result;
    }

    /**
     * Rewrites every column of the matching row, searchTime included.
     */
    public synchronized boolean update(SearchHistory searchHistory){
        boolean result = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()){
            ContentValues values = new ContentValues();
            values.put(CultureDbDescription.T_SearchHistory.KEY_WORD,searchHistory.getKeyword());
            values.put(CultureDbDescription.T_SearchHistory.CHANNEL,searchHistory.getChannel());
            values.put(CultureDbDescription.T_SearchHistory.COUNT,searchHistory.getCount());
            values.put(CultureDbDescription.T_SearchHistory.SEARCH_TIME,searchHistory.getSearchTime());

            // Matches on both channel and keyword, as exist() does, so the same keyword in another
            // channel keeps its row.
            String where = CultureDbDescription.T_SearchHistory.CHANNEL + " = ? and " + CultureDbDescription.T_SearchHistory.KEY_WORD + " = ?" ;
            int updateRow = db.update(CultureDbDescription.T_SearchHistory.TABLE_NAME,values,where,
                    new String[]{String.valueOf(searchHistory.getChannel()),searchHistory.getKeyword()});
            // False when no row has this pair, for example when the keyword was never inserted in
            // this channel.
            if (updateRow > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A null where clause removes every row. Returns false when the table was already empty.
     */
    public synchronized boolean delete(){
        boolean result = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()){
            int deleteRow = db.delete(CultureDbDescription.T_SearchHistory.TABLE_NAME,null,null);
            if (deleteRow > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Removes every keyword saved for one channel.
     */
    public synchronized boolean delete(long channel){
        boolean result = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()){
            String where = CultureDbDescription.T_SearchHistory.CHANNEL + " = ?" ;
            int deleteRow = db.delete(CultureDbDescription.T_SearchHistory.TABLE_NAME,where,
                    new String[]{String.valueOf(channel)});
            if (deleteRow > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Removes only the rows holding this keyword in this channel.
     */
    public synchronized boolean delete(long channel, String keyWord) {
        boolean result = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            String where = CultureDbDescription.T_SearchHistory.CHANNEL + " = ? and " + CultureDbDescription.T_SearchHistory.KEY_WORD + "=?";
            int deleteRow = db.delete(CultureDbDescription.T_SearchHistory.TABLE_NAME, where,
                    new String[]{String.valueOf(channel), keyWord});
            if (deleteRow > 0) {
                result = true;
            }
        }
        return result;
    }
}
