/*
 * Describes the SQLite database file name, its version numbers and the schema of four tables; each
 * nested T_Base subclass hands out its table name, its COLUMNS array and its TYPES array through
 * the three overrides. The two arrays pair up by index, so COLUMNS[i] is declared with TYPES[i].
 * Other string constants name columns or sort clauses.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.T_Base;

public final class DbDescription {

	// version
	public static final int VERSION_1_0 = 1;
	/**
	 * Values rise with each constant in declaration order; the last one jumps from 6 to 10, and
	 * CURRENT_VERSION takes it.
	 */
	public static final int VERSION_1_1 = 2;
	public static final int VERSION_2_0 = 3;
	public static final int VERSION_2_0_1 = 4;
	public static final int VERSION_2_0_2 = 5;
	public static final int VERSION_2_0_2_1 = 6;
	public static final int VERSION_2_0_2_2 = 10;

	public static final int CURRENT_VERSION = VERSION_2_0_2_2;

	public static final String DBName = "ssreader_db_sqlite.sqlite";

	/**
	 * Private so the holder cannot be instantiated; only its constants and nested classes are
	 * used.
	 */
	private DbDescription() {
	}

	public static final class T_Books extends T_Base {
		public static final String SSID = "_id";// 主键
		public static final String BOOKTYPE = "bookType";// 图书类型
		public static final String BOOK_PATH = "bookPath";// 图书除cover外所在文件夹
		public static final String TITLE = "title";
		public static final String AUTHOR = "author";// 作者
		public static final String SUBJECT = "subject";// 图书主题
		public static final String PUBLISHER = "publisher";// 出版商
		public static final String PUBLISHDATE = "publishdate";// 出版时间
		public static final String PAGENUM = "pageNum";// 页码数
		public static final String STARTPAGE = "startPage";// 起始页
		public static final String BOOK_SOURCE = "bookSource";// 图书来源
		public static final String COVER = "cover";// 封面
		public static final String MD5 = "md5";// md5
		public static final String TABLE_NAME = "t_books";
		/**
		 * 13 names in the same order as the 13 TYPES entries; adding a column needs a type at the
		 * same index in both arrays.
		 */
		public static final String COLUMNS[] = { SSID, BOOKTYPE, BOOK_PATH,
				TITLE, AUTHOR, SUBJECT, PUBLISHER, PUBLISHDATE, PAGENUM,
				STARTPAGE, BOOK_SOURCE, COVER, MD5 };
		/**
		 * Every type string starts with a space, so a name followed by its type reads as "_id TEXT
		 * PRIMARY KEY"; here pageNum, startPage and bookSource are integers defaulting to 0.
		 */
		public static final String TYPES[] = { " TEXT PRIMARY KEY",
				" INTEGER NOT NULL DEFAULT 0", " TEXT", " TEXT", " TEXT",
				" TEXT", " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0",
				" INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0",
				" TEXT", " TEXT" };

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

	public static final class T_Shelf extends T_Base {

		public static final String SSID = "_id";// 主键
		public static final String INSERTTIME = "insertTime";
		public static final String UPDATETIME = "updateTime";
		public static final String ORDER = "orderBy";
		/**
		 * The orderBy column with the highest value first; UPDATE_LASTEST_SORT_ORDER puts the most
		 * recent updateTime first.
		 */
		public static final String DEFAULT_SORT_ORDER = "orderBy desc";
		public static final String UPDATE_LASTEST_SORT_ORDER = "updateTime desc";
		public static final String CLASSIFY = "classify";
		public static final String DOWNLOAD_COMPLETED = "completed";
		public static final String BOOK_PROTOCOL = "bookProtocol";
		public static final String TABLE_NAME = "t_shelf";
		/**
		 * The array order differs from the field order above: completed is second and insertTime,
		 * updateTime come last, and TYPES follows this array order, not the field order.
		 */
		public static final String COLUMNS[] = { SSID, DOWNLOAD_COMPLETED,
				BOOK_PROTOCOL, CLASSIFY, ORDER, INSERTTIME, UPDATETIME };
		public static final String TYPES[] = { " TEXT PRIMARY KEY",
				" INTEGER NOT NULL DEFAULT 0", " TEXT", " TEXT",
				" INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL",
				" INTEGER NOT NULL" };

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

	public static final class T_Classifys extends T_Base {

		public static final String UUID = "uuid";// 主键
		public static final String NAME = "name";
		public static final String INSERTTIME = "insertTime";
		public static final String UPDATETIME = "updateTime";
		public static final String ORDER = "orderBy";
		/**
		 * No direction is given, so in an SQL ORDER BY this sorts insertTime ascending.
		 */
		public static final String DEFAULT_SORT_ORDER = "insertTime";
		public static final String TYPE = "type";
		public static final String TABLE_NAME = "t_classifys";
		/**
		 * "_id" is a plain integer defaulting to 0 while uuid holds the primary key; the six
		 * entries line up with the six TYPES.
		 */
		public static final String COLUMNS[] = { "_id", UUID, NAME, ORDER,
				INSERTTIME, UPDATETIME };
		public static final String TYPES[] = { " INTEGER NOT NULL DEFAULT 0",
				" TEXT PRIMARY KEY", " TEXT NOT NULL",
				" INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL",
				" INTEGER NOT NULL" };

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

	public static final class T_Recent extends T_Base {

		public static final String SSID = "ssid";// 主键
		public static final String PageType = "pageType";// 页面来源
		public static final String PageNo = "pageNo";// 页码
		public static final String ExtInfo = "extInfo";// 扩展数据
		public static final String FromType = "fromType";// 从哪个页面进入，用于退出时返回到对应页
		public static final String InsertTime = "insertTime";
		public static final String UpdateTime = "updateTime";
		public static final String TABLE_NAME = "t_recent";
		/**
		 * FromType sits before ExtInfo here, matching the integer at index 3 and the TEXT at index
		 * 4 of TYPES.
		 */
		public static final String COLUMNS[] = { SSID, PageType, PageNo,
				FromType, ExtInfo, InsertTime, UpdateTime };
		public static final String TYPES[] = { " TEXT PRIMARY KEY",
				" INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0",
				" INTEGER NOT NULL DEFAULT 0", " TEXT", " INTEGER NOT NULL",
				" INTEGER NOT NULL" };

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
