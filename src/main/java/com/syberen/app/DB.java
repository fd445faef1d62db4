/*
 * Creates the app's SQLite database from the tables array and gives callers raw SQL, insert and
 * delete access to it. The first DB built creates the static helper and fills the static
 * jobColumnTypes map; later instances reuse both and ignore their own context. Each instance takes
 * one database reference in open() and gives it back in close(), so each construction should be
 * matched by one close(). jobColumnTypes has to be kept in step with the jobs definition in tables
 * by hand.
 */
package com.syberen.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps one shared SQLiteOpenHelper. Each DB instance holds its own reference to the shared
 * writable database, taken in the constructor.
 */
public class DB {
	/**
	 * Passed to the helper; raising it runs onUpgrade, which for any target other than 23 drops
	 * every table.
	 */
	public static final String DATABASE_NAME = "dispatch.db";
	public static final int DATABASE_VERSION = 24;
	/**
	 * Type codes that jobColumnTypes maps each jobs column to.
	 */
	public static final int INT = 1;
	public static final int STRING = 2;
	public static final int DATE = 3;
	public static final int DOUBLE = 4;
	public static final int BOOLEAN = 5;
	/**
	 * Static so all DB instances share one helper and one open database.
	 */
	private static DBHelper dbHelper = null;
	/**
	 * Each entry is {table name, column list}; the column list starts with '(' so onCreate can
	 * append it straight after the name.
	 */
	private static String[][] tables = {
		{
			"jobs",
			"(id integer not null, status integer NOT NULL DEFAULT '0',"
				+ "create_time timestamp DEFAULT current_timestamp,"
				+ "start_time timestamp DEFAULT null,"
				+ "end_time timestamp DEFAULT null,"
				+ "complete_time timestamp DEFAULT null,"
				+ "reservation_time timestamp DEFAULT null,"
				+ "extension varchar(10),"
				+ "passenger_name varchar(50),"
				+ "passenger_phone varchar(50),"
				+ "passenger_count integer NOT NULL DEFAULT '1',"
				+ "tender_type integer NOT NULL DEFAULT '0',"
				+ "sign_req integer NOT NULL DEFAULT '0',"
				+ "tip_included integer NOT NULL DEFAULT '0',"
				+ "tolls_included integer NOT NULL DEFAULT '0',"
				+ "account_name varchar(50),"
				+ "fare double(10,2) NOT NULL DEFAULT '0',"
				+ "tolls double(10,2) NOT NULL DEFAULT '0',"
				+ "extras double(10,2) NOT NULL DEFAULT '0',"
				+ "eta integer NOT NULL DEFAULT '0',"
				+ "start_addr varchar(200),"
				+ "start_city varchar(50),"
				+ "start_state varchar(2),"
				+ "end_addr varchar(200),"
				+ "end_city varchar(50),"
				+ "end_state varchar(2),"
				+ "start_lat integer NOT NULL DEFAULT '0',"
				+ "start_lon integer NOT NULL DEFAULT '0',"
				+ "end_lat integer NOT NULL DEFAULT '0',"
				+ "end_lon integer NOT NULL DEFAULT '0',"
				+ "use_meter integer NOT NULL DEFAULT '0',"
				+ "paid double(10,2) NOT NULL DEFAULT '0',"
				+ "tip double(10,2) NOT NULL DEFAULT '0',"
				+ "job_type integer NOT NULL DEFAULT '0',"
				+ "luggage_count integer NOT NULL DEFAULT '0',"
				+ "email varchar(100))"
		},
		{
			"messages",
			"(id integer not null, status integer NOT NULL DEFAULT '0',"
				+ "priority integer NOT NULL DEFAULT '0',"
				+ "create_time timestamp DEFAULT current_timestamp,"
				+ "subject varchar(100),"
				+ "message varchar(500))"
		},
		{
			"job_updates",
			"(id integer primary key autoincrement not null, job_id integer NOT NULL, post_message text NOT NULL)"
		}
	};
	
	/**
	 * Column name to type code for the jobs table; built once by the first constructor and shared
	 * by all instances.
	 */
	public static Entity jobColumnTypes = null;

	private SQLiteDatabase database = null;
	
	public DB(Context ctx) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(ctx);
		}
		// Runs before the type map is built, so a failing open throws SQLException from the
		// constructor and leaves the map unbuilt on a first call.
		open();
		
		if (jobColumnTypes == null) {
			jobColumnTypes = new Entity();
			jobColumnTypes.put("id", INT)
				.put("status", INT)
				.put("create_time", DATE)
				.put("start_time", DATE)
				.put("end_time", DATE)
				.put("complete_time", DATE)
				.put("reservation_time", DATE)
				.put("extension", STRING)
				.put("passenger_name", STRING)
				.put("passenger_phone", STRING)
				.put("passenger_count", INT)
				.put("tender_type", INT)
				.put("sign_req", INT)
				.put("tip_included", INT)
				.put("tolls_included", INT)
				.put("account_name", STRING)
				.put("fare", DOUBLE)
				.put("tolls", DOUBLE)
				.put("extras", DOUBLE)
				.put("eta", INT)
				.put("start_addr", STRING)
				.put("start_city", STRING)
				.put("start_state", STRING)
				.put("end_addr", STRING)
				.put("end_city", STRING)
				.put("end_state", STRING)
				.put("start_lat", INT)
				.put("start_lon", INT)
				.put("end_lat", INT)
				.put("end_lon", INT)
				.put("use_meter", INT)
				.put("paid", DOUBLE)
				.put("tip", DOUBLE)
				.put("job_type", INT)
				.put("luggage_count", INT)
				.put("email", STRING);
		}
	}
	
	private class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context ctx) {
		      super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (int i = 0; i < tables.length; i++) {
				db.execSQL("create table " + tables[i][0] + tables[i][1]);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(getClass().getName(),
					"Upgrading database from version " + oldVersion + " to " + newVersion
							+ ", which will destroy all old data");
			// Only an upgrade targeting 23 keeps jobs and messages, rebuilding job_updates alone
			// and losing its rows. With DATABASE_VERSION at 24, an upgrade from 22 or 23 takes the
			// else branch and drops all three tables.
			if(newVersion == 23){
				db.execSQL("drop table if exists job_updates");
				db.execSQL("create table job_updates (id integer primary key autoincrement not null, job_id integer NOT NULL, post_message text NOT NULL)");
			} else{
				for (int i = 0; i < tables.length; i++) {
					Log.d(getClass().getName(), "drop table if exists " + tables[i][0] + ", " + db);
					db.execSQL("drop table if exists " + tables[i][0]);
				}
				onCreate(db);
			}
		}
	}
	
	public void open()throws SQLException {
	    // Creates or upgrades the file on first use, then returns the same open database to every
	    // instance.
	    database = dbHelper.getWritableDatabase();
	    // Each call adds one reference that one close() gives back.
	    database.acquireReference();
	}
	
	/**
	 * Releases this instance's reference; the shared database stays open for the others.
	 */
	public void close() {
	   database.close();
	}
	
	/**
	 * No arguments are bound; the caller owns the returned Cursor and must close it.
	 */
	public Cursor query(String sql) {
		Logger.d(sql);
		return database.rawQuery(sql, null);
	}
	
	/**
	 * For statements that return no rows; SQLException from execSQL reaches the caller.
	 */
	public void exec(String sql) {
		Logger.d(sql);
		database.execSQL(sql);
	}

	/**
	 * Returns the new row id, or -1 when SQLite reports an error.
	 */
	public long insert(String table, ContentValues values) {
		Logger.d("insert: " + table + "\n" + values.toString());
		return database.insert(table, null, values);
	}

	/**
	 * The id is bound as an argument; jobs and messages do not make id unique, so every matching
	 * row is removed.
	 */
	public void delete(String table, String id) {
		database.delete(table, "id=?", new String[] { id });
	}
	
	/**
	 * Checks only the declared tables array, case-sensitively, without querying the database file.
	 */
	public boolean has(String name) {
		for (int i = 0; i < tables.length; i++) {
			if (name.equals(tables[i][0])) {
				return true;
			}
		}
		return false;
	}
	
	public static String timestamp() {
		return timestamp(null);
	}

	/**
	 * A null date means now; the pattern matches the text layout SQLite uses for timestamps.
	 */
	public static String timestamp(Date date) {
		if (date == null) {
			date = new java.util.Date();
		}
		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}
}
