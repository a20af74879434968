/*
 * Keeps downloaded images keyed by URL in one SQLite table and copies every row it writes or reads
 * into an in-memory map, so repeat lookups skip the database. One shared instance comes from
 * GetInstance, and open() must run before InsertData, SelectData or UpdateData because those use
 * the static database handle that open() assigns. SelectData checks the map first and fills it
 * from the table on a miss, while InsertData and UpdateData write both the table and the map.
 */
package kr.co.seltetro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DbOpenHelper {
	// 데이터 베이스 헬퍼 클래스 생성
	private static DbOpenHelper mHelper = null; 
	// 데이터 베이스 
	public static SQLiteDatabase mDB;
	
	private String LOG_TAG = "DbOpenHelper";
	// 데이터베이스
	private static final String DATABASE_NAME = "profileimage.db";
	/**
	 * Raising this runs onUpgrade, which drops the table, so all stored images are lost when the
	 * version changes.
	 */
	private static final int DATABASE_VERSION = 2;
	// 컨텍스트
	private Context mCtx;
	
	private DatabaseHelper mDBHelper;
	
	/**
	 * In-memory copy of one row; each field matches the table column of the same name.
	 */
	public class Content{
		public String URL;
		public byte[] image;
		public int imgsize;
		public int imgtype;
		public int time;
	}
	// Hash Map
	private Map<String,Content> mContentMap;
	// 데이터 베이스 정의
	public final class DataBases{
		public final class CreateDB implements BaseColumns{
			public static final String URL = "url";
			public static final String IMAGE = "image";
			public static final String IMAGESIZE = "imagesize";
			public static final String IMGTYPE = "imgtype";
			public static final String TIME = "time";
			public static final String _TABLENAME = "ImageTb";
			/**
			 * URL is the primary key, so a second insert with the same URL fails instead of adding
			 * a row.
			 */
			public static final String _CREATE = "create table "+_TABLENAME+"("
					+ URL + " text primary key ,"
					+ IMAGE + " blob , "
					+ IMAGESIZE + " integer not null ,"
					+ IMGTYPE + " integer not null ,"
					+ TIME + " integer not null );";
		}
	}
	
	private class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(LOG_TAG,"DatabaseHelper onCreate ");			
			db.execSQL(DataBases.CreateDB._CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.d(LOG_TAG,"DatabaseHelper onUpgrade");			
			// Drops rather than migrates: old rows are thrown away and onCreate builds an empty
			// table again.
			db.execSQL("DROP TABLE IF EXISTS " + DataBases.CreateDB._TABLENAME);
			Log.d(LOG_TAG,"DatabaseHelper onUpgrade table created!");
			onCreate(db);
		}
		
	}
	
	private DbOpenHelper(Context context)
	{
		mCtx = context;
		// Cache keyed by URL; nothing here removes entries, so it grows with every distinct URL
		// written or read.
		mContentMap = new HashMap<String, Content>();
	}
	// Instance 만 생성
	public static DbOpenHelper GetInstance(Context context)
	{
		// Not synchronized; later calls ignore their context and return the first instance.
		if(mHelper == null)
			mHelper = new DbOpenHelper(context);
		return mHelper;
	}
	// 데이터 베이스를 여는 작업
	public DbOpenHelper open()throws SQLException
	{
		Log.d(LOG_TAG,"DbOpenHelper open start");			
		mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME,null,DATABASE_VERSION);
		Log.d(LOG_TAG,"DbOpenHelper open 1 - 1");			
		// On first use this creates the table through onCreate, or runs onUpgrade when the stored
		// version is older.
		mDB = mDBHelper.getWritableDatabase();
		Log.d(LOG_TAG,"DbOpenHelper open end");			
		return this;
	}
	// 데이터를 넣는 작업
	public long InsertData(String URL,byte[] Image,int size,int imgtype,int Time)
	{
		Log.d(LOG_TAG,"DbOpenHelper InsertData start");			
		ContentValues values = new ContentValues();
		values.put(DataBases.CreateDB.URL, URL);
		values.put(DataBases.CreateDB.IMAGE, Image);
		values.put(DataBases.CreateDB.IMAGESIZE, size);
		values.put(DataBases.CreateDB.IMGTYPE, imgtype);
		values.put(DataBases.CreateDB.TIME, Time);
		// insert returns the new row id, or -1 on failure such as a duplicate URL; the map below
		// is updated either way.
		long result = mDB.insert(DataBases.CreateDB._TABLENAME, null, values);
		Log.d(LOG_TAG,"DbOpenHelper InsertData result = "+result);			
		Content con = new Content();
		con.URL = URL;
		con.image = Image;
		con.imgsize = size;
		con.imgtype = imgtype;
		con.time = Time;
		mContentMap.put(URL, con);		
		return result;
	}
	// 데이터를 불러오는 작업
	public Content SelectData(String URL)
	{
		Content con = null;
		// A map hit returns the cached object itself, so all callers share it and can change it.
		if(mContentMap.containsKey(URL) == true)
		{
			Log.d(LOG_TAG,"is Map existence result = "+URL);			
			 con = mContentMap.get(URL);
		}
		else
		{
			Log.d(LOG_TAG,"DbOpenHelper SelectData result = "+URL);			
			String query = "select "+DataBases.CreateDB.URL+","+DataBases.CreateDB.IMAGE+
					","+DataBases.CreateDB.IMAGESIZE+","+DataBases.CreateDB.IMGTYPE+","+DataBases.CreateDB.TIME+" from "
					+DataBases.CreateDB._TABLENAME + " where " + DataBases.CreateDB.URL +" = ?;";
			Log.d(LOG_TAG,"DbOpenHelper SelectData query = "+query);			
			// Column indices 0 to 4 below follow the select list order: url, image, imagesize,
			// imgtype, time.
			Cursor cursor = mDB.rawQuery(query, new String[] { String.valueOf(URL) });		
			Log.d(LOG_TAG,"DbOpenHelper SelectData count = "+cursor.getCount());			
			if(cursor.getCount() > 0)
			{			
				if(cursor.moveToFirst())
				{
					con = new Content();
					Log.d(LOG_TAG,"DbOpenHelper SelectData succes _ 1");						
					con.URL = cursor.getString(0);		 
					Log.d(LOG_TAG,"DbOpenHelper SelectData succes _ 1 _ 1 "+cursor.getString(0));		
					con.imgsize = cursor.getInt(2);
					Log.d(LOG_TAG,"DbOpenHelper SelectData succes _ 1 _ 3 "+cursor.getInt(2));		
					con.imgtype = cursor.getInt(3);
					Log.d(LOG_TAG,"DbOpenHelper SelectData succes _ 1 _ 4 "+cursor.getInt(3));		
					con.time = cursor.getInt(4);
					Log.d(LOG_TAG,"DbOpenHelper SelectData succes _ 2 "+cursor.getInt(4));		
					con.image = cursor.getBlob(1);
					Log.d(LOG_TAG,"DbOpenHelper SelectData succes _ 1 _ 2");		
					// Stored under the requested URL, so the next call for it is served from the
					// map; when no row exists, con stays null.
					mContentMap.put(URL, con);					
				}
				cursor.close();
			}
			else
			{
				cursor.close();
				Log.d(LOG_TAG,"DbOpenHelper SelectData fail");		
			}
		}
		return con;
	}
	
	// 데이터를 업데이트 하는 작업
	public boolean UpdateData(String URL,byte[] Image,int size,int imgtype,int Time)
	{
		Log.d(LOG_TAG,"DbOpenHelper UpdateData URL ="+URL);			
		// Image must be non-null here because its length is read for the log.
		Log.d(LOG_TAG,"DbOpenHelper  size = "+Image.length+"  "+size);			 
		ContentValues values = new ContentValues();
		values.put(DataBases.CreateDB.IMAGESIZE, size);
		values.put(DataBases.CreateDB.IMAGE, Image);
		values.put(DataBases.CreateDB.TIME, Time);
		values.put(DataBases.CreateDB.IMGTYPE, imgtype);
		Content con = new Content();
		con.URL = URL;
		con.image = Image;
		con.imgsize = size;
		con.imgtype = imgtype;
		con.time = Time;
		// The map changes before the update runs and whatever the row count, so SelectData returns
		// these values even if no row matched.
		mContentMap.put(URL, con);
		
		// True when at least one row with this URL changed; update never adds a missing row.
		return mDB.update(DataBases.CreateDB._TABLENAME, values, DataBases.CreateDB.URL + "= ?", new String[] { String.valueOf(URL) }) > 0;		
	}
	
	// 데이터 베이스를 닫는 작업
	public void close()
	{
		mDB.close();
	}
	
}
