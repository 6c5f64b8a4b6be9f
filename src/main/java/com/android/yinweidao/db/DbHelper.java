/*
 * Builds the version-1 city.db database. On first open it creates tbArea and loads rows from the
 * city.sql asset, reading it line by line in a single transaction. Each line ending in a comma
 * becomes one INSERT, using that line as its VALUES part. onUpgrade does nothing.
 */
package com.android.yinweidao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 数据库帮助类
 */
public class DbHelper extends SQLiteOpenHelper {
	
	private Context mContext;
	//数据库名称
	private static final String DBNAME = "city.db";
	//数据库版本
	private static final int VERSION = 1;
	
	/**
	 * Prefix of every insert; each asset line supplies the values that follow it.
	 */
	private static String insert_str = "INSERT INTO 'tbArea' ('_id', 'fdName', 'fdParentID', 'fdLevel') VALUES";
	
	public DbHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS tbArea (_id int(11) PRIMARY KEY,fdName varchar(50),fdParentID int(11),fdLevel int(11)) ;";
		db.execSQL(sql);
		//读取assets下的city.sql
		executeAssetsSQL(db, "city.sql");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * 逐行读取SQL语句，并执行
	 */
	private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(mContext.getAssets()
					.open(schemaName)));
			String line;
			// All inserts share one transaction: if any line fails, setTransactionSuccessful is
			// skipped and endTransaction rolls back every row.
			db.beginTransaction();
			try {
				while ((line = in.readLine()) != null) {
					// A line such as "(1,'x',0,1)," loses its final comma and is appended to the
					// prefix; any other line is skipped.
					if (line.endsWith(",")) {
						db.execSQL(insert_str + line.substring(0, line.length() - 1));
						Log.i("DB", insert_str + line);
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				db.endTransaction();
			}
		} catch (IOException e) {
			Log.i("my", e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("DbHelper", e.toString());
				}
			}
		}
	}

	private boolean isNote(String line) {
		return line.startsWith("-") || line.startsWith("/");
	}

}
