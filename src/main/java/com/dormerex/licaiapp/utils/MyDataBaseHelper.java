/*
 * Stores news lists in one SQLite database with three tables: an online reading list, an offline
 * list and a headline list. Each table has its own auto-increment _id plus an article id column.
 * The constructor only registers the file name and version, and the tables are built in onCreate
 * the first time a handle is opened. For each table there is an insert method that maps a model
 * object into ContentValues. There is also a read method that walks a cursor from the first row to
 * past the last, building model objects, and a method that returns only the article ids.
 */
package com.dormerex.licaiapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.model.TopImage;

import java.util.ArrayList;
import java.util.List;

public class MyDataBaseHelper extends SQLiteOpenHelper{

	private static String TAG = "MyDataBaseHelper";
	// 数据库名字
	public static String DATABASE_NAME = "licai_database";
	// 在线阅读数据库表名
	public static String TABLE_NAME = "news";
	// 离线数据库表名
	public static String TABLE_OFFNAME = "offnews";
	// 头条数据库表名
	public static String TABLE_TOPNAME = "topnews";
	// 版本号
	public static int VERSION = 1;

	// 文章ID
	public static String NEW_ID = "new_id";
	// 标题
	public static String TITLE = "title";
	// 简介
	public static String SUMMARY = "summary";
	// 内容
	public static String CONTENT = "content";
	// 评论数量
	public static String COMMENTNUM = "commentnum";
	// 新闻来源
	public static String FROM = "from_come";
	// 新闻类别
	public static String TYPE = "type";
	// 时间
	public static String DATE = "date";
	// 图片url
	public static String IMAGEURL = "imageurl";
	/**
	 * This column name appears only in the offline table schema; the other two tables keep their
	 * picture link under IMAGEURL instead.
	 */
	public static String PIC = "pic";
	

	// 数据库操作语句
	public static String SQL_CREATE_NEWS = "create table if not exists " + TABLE_NAME + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + NEW_ID + " varchar(128)," + TITLE + " varchar(512)," + SUMMARY + " text,"+ FROM+" varchar(256), " + COMMENTNUM + " integer,"+ CONTENT+" text," + IMAGEURL + " text,"+ TYPE +" integer,"+DATE+" varchar(256))";
	/**
	 * The offline table differs from the online one: it has no TYPE column, it has PIC instead of
	 * IMAGEURL, and its NEW_ID is wider.
	 */
	public static String SQL_CREATE_OFFNEWS = "create table if not exists " + TABLE_OFFNAME + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + NEW_ID + " varchar(256)," + TITLE + " varchar(512)," + SUMMARY + " text,"+ FROM+" varchar(256),"+ COMMENTNUM + " integer,"+CONTENT+" text," + PIC + " text," + DATE+" varchar(256))";
	/**
	 * The headline table holds just the article id, title and image link.
	 */
	public static String SQL_CREATE_TOPNEWS = "create table if not exists " + TABLE_TOPNAME + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + NEW_ID + " varchar(256)," + TITLE + " varchar(512)," + IMAGEURL + " text)";

	/**
	 * Passing VERSION lets SQLiteOpenHelper choose between onCreate and onUpgrade when the file is
	 * first opened; no database is opened here.
	 */
	public MyDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
		Log.e(TAG, "create database");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets these statements run against a file that already has the tables
		// without raising an error.
		db.execSQL(SQL_CREATE_NEWS);
		db.execSQL(SQL_CREATE_OFFNEWS);
		db.execSQL(SQL_CREATE_TOPNEWS);
		Log.e(TAG, "create table");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 
	 * 在线数据获取
	 * 
	 * @return
	 */
	public List<News> getDataFromSQL() {
		List<News> list = new ArrayList<News>();
		SQLiteDatabase sdb = getWritableDatabase();
		Cursor cursor = sdb.query(TABLE_NAME, null, null, null, null, null, null);
		// On an empty table, moveToFirst leaves the cursor already after the last row, so the loop
		// never runs and an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			News news = new News();
			// Only id, comment count, title and summary are copied back; content, source, image
			// link, type and date stay in the row.
			news.setAid(cursor.getString(cursor.getColumnIndexOrThrow(NEW_ID)));
			// The column is declared integer, but getString hands back its text form, which
			// matches the String setter.
			news.setCommentnum(cursor.getString(cursor.getColumnIndexOrThrow(COMMENTNUM)));
			news.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
			news.setSummary(cursor.getString(cursor.getColumnIndexOrThrow(SUMMARY)));
			list.add(news);
			cursor.moveToNext();
		}
		cursor.close();
		// Closing the handle here means the next call reopens the database through
		// getWritableDatabase.
		sdb.close();
		return list;
	}

	/***
	 * 
	 * 插入在线数据库阅读
	 * 
	 * @param news
	 * @param viewType
	 * @return
	 */
	public boolean insert(News news, int viewType) {
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(NEW_ID, news.getAid());
		cv.put(TITLE, news.getTitle());
		cv.put(SUMMARY, news.getSummary());
		cv.put(COMMENTNUM, news.getCommentnum());
		cv.put(TYPE, viewType);
		// SQLiteDatabase.insert returns the new row id or -1 on error, so true means a row was
		// added.
		if (sdb.insert(TABLE_NAME, null, cv) == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 在线数据库删除
	 * 
	 * @param deleteid
	 * @return
	 */
	public boolean delete(String deleteid) {
		SQLiteDatabase sdb = getWritableDatabase();
		// The id is bound as a ? argument. Every row whose new_id matches is removed, including
		// duplicates, since the column has no unique constraint.
		String[] args = { deleteid };

		String where = NEW_ID + "=?";

		if (sdb.delete(TABLE_NAME, where, args) != -1) {
			return true;
		}
		return false;
	}

	/***
	 * 获得ID 组
	 * 
	 * @return
	 */
	public String[] getIds() {
		SQLiteDatabase sdb = getReadableDatabase();
		Cursor cursor = sdb.query(TABLE_NAME, null, null, null, null, null, null);
		// The array is sized to the row count and filled one slot per cursor step, so an empty
		// table gives a zero-length array.
		String[] allIds = new String[cursor.getCount()];
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			allIds[i] = cursor.getString(cursor.getColumnIndexOrThrow(NEW_ID));
			cursor.moveToNext();
		}
		return allIds;
	}

	/* 离线阅读插入语句 */
	public boolean insertIntoOffNews(News news) {
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues cb = new ContentValues();
		cb.put(NEW_ID, news.getAid());
		cb.put(TITLE, news.getTitle());
		cb.put(SUMMARY, news.getSummary());
		cb.put(COMMENTNUM, news.getCommentnum());
		
		if (sdb.insert(TABLE_OFFNAME, null, cb) == -2) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/***
	 * 获得离线数据库必要内容
	 * @return
	 */
	public List<News> getFromOffNews(){
		SQLiteDatabase sdb = getReadableDatabase();
		List<News> offList = new ArrayList<News>();
		Cursor cursor = sdb.query(TABLE_OFFNAME, null, null, null, null, null, null);
		// This uses the same first-to-past-last walk as getDataFromSQL, reading the same four
		// columns.
		cursor.moveToFirst();
		
		while(! cursor.isAfterLast()){
			News news = new News();
			news.setAid(cursor.getString(cursor.getColumnIndexOrThrow(NEW_ID)));
			news.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
			news.setSummary(cursor.getString(cursor.getColumnIndexOrThrow(SUMMARY)));
			news.setCommentnum(cursor.getString(cursor.getColumnIndexOrThrow(COMMENTNUM)));
			
			offList.add(news);
			cursor.moveToNext();
		}	
		return offList;
	}
	
	/**
	 * 获得ID 组
	 * @return
	 */
	public List<String> getOffId(){
		SQLiteDatabase sq = getReadableDatabase();
		Cursor cursor = sq.query(TABLE_OFFNAME, null, null, null, null, null, null);
		List<String> list = new ArrayList<String>();
		cursor.moveToFirst();

		while (! cursor.isAfterLast()){
			list.add(cursor.getString(cursor.getColumnIndexOrThrow(NEW_ID)));
			cursor.moveToNext();
			
		}
		
		return list;
	}

	/***
	 * 详情头条插入
	 * @param ti
	 * @return
	 */
	public boolean insertTop(TopImage ti){
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The TopImage id goes into the shared NEW_ID column, so getTopId returns these values.
		cv.put(NEW_ID, ti.getId());
		cv.put(TITLE, ti.getTitle());
		cv.put(IMAGEURL, ti.getImage_url());

		if(sdb.insert(TABLE_TOPNAME, null, cv) == 0){
			return false;
		} else {
			return true;
		}
		
	}
	
	
	/***
	 * 获得详情头条
	 * @return
	 */
	public List<TopImage> getTopImage(){
		List<TopImage> list = new ArrayList<TopImage>();
		SQLiteDatabase sdb = getReadableDatabase();
		Cursor cursor = sdb.query(TABLE_TOPNAME, null, null, null, null, null, null);
		cursor.moveToFirst();
		while(! cursor.isAfterLast()){
			TopImage ti = new TopImage();
			ti.setId(cursor.getString(cursor.getColumnIndexOrThrow(NEW_ID)));
			ti.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
			ti.setImage_url(cursor.getString(cursor.getColumnIndexOrThrow(IMAGEURL)));

			list.add(ti);
			cursor.moveToNext();
		}
		
		sdb.close();
		
		return list;
	}
	
	
	/**
	 * 获得所有ID 数组
	 * @return
	 */
	public List<String> getTopId(){
		List<String> list = new ArrayList<String>();
		SQLiteDatabase sdb = getReadableDatabase();
		
		Cursor cursor = sdb.query(TABLE_TOPNAME, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (! cursor.isAfterLast()){
			
			list.add(cursor.getString(cursor.getColumnIndexOrThrow(NEW_ID)));

			cursor.moveToNext();
		}


		return list;
	}
	
	
	
	
}
