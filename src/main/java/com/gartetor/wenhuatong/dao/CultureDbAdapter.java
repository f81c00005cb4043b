/*
 * Keeps one process-wide SQLiteOpenHelper for the search database and builds the search-history
 * table from the column and type arrays in CultureDbDescription. getInstance makes the adapter
 * once with the application context, and the constructor opens the writable database at once, so
 * onCreate, onUpgrade or onDowngrade runs before any query. On creation the table is made with
 * CREATE TABLE IF NOT EXISTS. On a version change, each described column that the stored table
 * lacks is added with ALTER TABLE. The three open methods share one lazily made helper.
 */
package com.gartetor.wenhuatong.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class CultureDbAdapter {
	
	/**
	 * Created on first use by open, getWritableDatabase or getReadableDatabase, and then shared by
	 * all three.
	 */
	private DatabaseHelper   mDBHelper  =  null;
	private Context         mContext   =  null;
	private static CultureDbAdapter mInstance;

	/**
	 * 
	 * @param context 上下文对象
	 */
	private CultureDbAdapter(Context context){
		this.mContext = context;
		// Opening here makes the helper run its create or upgrade callbacks now, so the schema is
		// in place before the DAO reads.
		getWritableDatabase();
	}
	
	public static synchronized CultureDbAdapter getInstance(Context context){
		if (mInstance == null) {
			// The application context is kept so the long-lived singleton does not hold on to an
			// activity.
			mInstance = new CultureDbAdapter(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * 创建检索信息表
	 * @param db
	 */
	public void createSearchHistoryTable(SQLiteDatabase db){
		// IF NOT EXISTS lets this run both from onCreate and from the DAO constructor without
		// failing on an existing table.
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(CultureDbDescription.T_SearchHistory.TABLE_NAME);
		sql.append("(");
		sql.append(getCreateSql(new CultureDbDescription.T_SearchHistory()));
		sql.append(")");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Joins each column with the type at the same index, e.g. "keyword text,channel integer,count
	 * integer,searchTime integer". No space is added because each type already starts with one.
	 * Returns an empty string when either array is null or empty. The loop runs over the columns,
	 * so types must be at least as long.
	 */
	private String getCreateSql(CultureDbDescription.T_Base table){
		StringBuffer sbCreate = new StringBuffer();
		String[] columns = table.getColumns();
		String[] types   = table.getTypes();
		if (columns!=null && types!=null) {
			if (columns.length>0 && types.length>0) {
				sbCreate.append(columns[0]).append(types[0]);
				for (int i = 1; i < columns.length; i++) {
					sbCreate.append(",").append(columns[i]).append(types[i]);
				}
			}
		}
		return sbCreate.toString();
	}
	
	//检查一张表是否存在
	private boolean isContainsTable(SQLiteDatabase db, String tableName) {
		// The table name is concatenated into the SQL, and the only shown caller passes a
		// constant.
		String querySql = "select name from sqlite_master where type='table' and name = '" + tableName+"'";
		Cursor cursor = db.rawQuery(querySql, null);
		boolean contain = false;
		
		// A row is returned only when sqlite_master holds a table of exactly this name.
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				contain = true;
			}else {
				contain = false;
			}
			cursor.close();
		}
		return contain;
	}
	
	/**
	 * 更新表结构,补上缺少的列
	 * @param db
	 * @param table
	 * @param tableName
	 */
	private void alterTable(SQLiteDatabase db, CultureDbDescription.T_Base table,String tableName){
		if (tableName==null) {//未指定表名，则取默认表名
			tableName = table.getTableName();
		}
		Cursor cursor = null;
		try {
			String sql= "pragma table_info ("+tableName+")" ;
			cursor = db.rawQuery(sql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		if (cursor!=null) {
			StringBuffer sbAdd = new StringBuffer(" ADD ");
			String cursName = null;
			String nowName=null;
			String[] colNames = new String[cursor.getCount()];
			int i = 0;
			while(cursor.moveToNext()){
				colNames[i] = cursor.getString(cursor.getColumnIndex("name"));
				i++;
			}
			cursor.close();
			String[] newColumns = table.getColumns();
			String[] newTypes   = table.getTypes();
			for (i = 0; i < newColumns.length; i++) {
				nowName = newColumns[i];
				// Cuts the buffer back to " ADD " (5 characters), so each missing column gets its
				// own statement, e.g. "ALTER TABLE search_history ADD count integer".
				sbAdd.setLength(5);
				boolean contain = false;
				for (int j = 0; j < colNames.length; j++) {
					cursName = colNames[j];
					if(cursName.equals(nowName)){
						contain =true;
						break;
					}
				}
				// Columns are added one statement at a time, and existing columns are never
				// changed or dropped.
				if (!contain) {
					sbAdd.append(nowName).append(newTypes[i]);
					db.execSQL("ALTER TABLE "+tableName+sbAdd.toString());
				}
			}
			
		}
		
	}
	
	private class DatabaseHelper extends SQLiteOpenHelper{

		
		
		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		public DatabaseHelper(Context context, String name){
			// The version comes from CURRENT_VERSION, and raising it makes the helper call
			// onUpgrade on existing databases.
			this(context, name, CultureDbDescription.CURRENT_VERSION);
		}
		

		@Override
		public void onCreate(SQLiteDatabase db) {
			createSearchHistoryTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only an existing table is altered. A missing table is left for
			// createSearchHistoryTable, which the DAO constructor calls.
			if (isContainsTable(db, CultureDbDescription.T_SearchHistory.TABLE_NAME)) {
				alterTable(db, new CultureDbDescription.T_SearchHistory(),null);
			}
		}
		
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Runs the same column-adding step on a downgrade instead of SQLiteOpenHelper's
			// default, which throws when the version goes down.
			onUpgrade(db, oldVersion, newVersion);
		}
		
		
	}

	
	/**
	 * 打开一个可写的数据库库,如果数据库不能打开,它会再尝试打开一个只读状态的数据库库,
	 * 如果数据库仍不能打开，则抛出一个异常
	 * @return 返回一个可写的的数据库对象
	 * @throws SQLException 如果建立和数据库的连接失败,会抛出该异常
	 */
	public SQLiteDatabase open() throws SQLException{
		// Gives the same result as getWritableDatabase: the shared helper's writable database.
		if(null == mDBHelper)
		{
			mDBHelper = new DatabaseHelper(mContext, CultureDbDescription.DBName);
		}
		
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
			
		return db;
	}
	
	public SQLiteDatabase getWritableDatabase(){
		
		if(null == mDBHelper){
			mDBHelper = new DatabaseHelper(mContext, CultureDbDescription.DBName);
		}
		
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		return db; 
	}
	
	public SQLiteDatabase getReadableDatabase(){
		
		if(null == mDBHelper){
			mDBHelper = new DatabaseHelper(mContext, CultureDbDescription.DBName);
		}
		
		// Uses the same lazily made helper as the writable path.
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		
		return db; 
	}
	
	/**关闭数据库的操作*/
	public void close(){
	}
	
	
}
