/*
 * Fixed schema for the search database: its file name, version, and the search-history table's
 * column names and SQL types held as index-aligned arrays. The adapter reads a table through
 * T_Base and joins those arrays into CREATE and ALTER statements.
 */
package com.gartetor.wenhuatong.dao;

import android.provider.BaseColumns;

public class CultureDbDescription {

	private CultureDbDescription(){
		
	}
	
	public static final String DBName = "culture_search.sqlite3";
	
	/**
	 * Handed to the helper. Raising it makes onUpgrade add any newly listed columns.
	 */
	public static final int CURRENT_VERSION = 1;
	
	
	/**
	 *  基本描述
	 */
	public static abstract class T_Base implements BaseColumns{
		/**
		 * A private constructor lets only classes nested in CultureDbDescription extend T_Base.
		 */
		private T_Base(){
		}

		public abstract String getTableName();
		public abstract String[] getColumns();
		public abstract String[] getTypes();
	}
	
	/**
	 * 检索历史记录表
	 */
	public static final class T_SearchHistory extends T_Base{
		/** 表名*/
		public static final String TABLE_NAME = "search_history";

		/**
		 * COLUMNS and TYPES are paired by index. A new column must be appended to both, with the
		 * version raised so existing tables gain it.
		 */
		public static final String[] COLUMNS = {"keyword","channel","count","searchTime"};
		public static final String[] TYPES = {" text"," integer"," integer"," integer"};

		/** 关键字段 */
		public static final String KEY_WORD = "keyword";
		/** 频道 */
		public static final String CHANNEL = "channel";
		/** 计数 */
		public static final String COUNT = "count";
		/** 搜索时间 */
		public static final String SEARCH_TIME = "searchTime";

		public T_SearchHistory(){
			super();
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getTypes() {
			return TYPES;
		}
	}
}
