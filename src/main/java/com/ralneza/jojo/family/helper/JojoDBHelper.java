/*
 * Keeps one process-wide SQLiteOpenHelper for "jojotoy.db". getInstance builds it lazily from the
 * application context and also opens a writable database into a static field. onCreate sets up the
 * schema through FamilyChatDBHelper, and onUpgrade calls that helper's delete routine and then
 * onCreate. getSQLiteDatabase and open reuse or refresh the static handle. open reads _instance,
 * so getInstance must run first.
 */
package com.ralneza.jojo.family.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralneza.jojo.app.JojoApplication;

public class JojoDBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database, which here
	 * rebuilds the chat table.
	 */
	private static final int DATABASE_VERSION = 5;// 数据库版本号
	private static final String DATABASE_NAME = "jojotoy.db";

	static JojoDBHelper _instance;
	private static SQLiteDatabase db;

	private JojoDBHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static JojoDBHelper getInstance() {
		if (_instance == null) {
			_instance = new JojoDBHelper(JojoApplication.currentApplication);
			db = _instance.getWritableDatabase();
		}
		return _instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FamilyChatDBHelper.getInstance().createFamilyChatTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删掉原表并创建新表
		FamilyChatDBHelper.getInstance().deleteFamilyChatTable();
		onCreate(db);
	}

	public SQLiteDatabase getSQLiteDatabase() {
		// A handle that was closed, for example by close(), is replaced with a fresh writable one.
		if (db != null && db.isOpen()) {
			return db;
		} else {
			db = getWritableDatabase();
			return db;
		}
	}

	public SQLiteDatabase open() throws SQLException {
		// If getInstance has not run yet, _instance is null and this line throws a
		// NullPointerException.
		db = _instance.getWritableDatabase();
		return db;
	}

	@Override
	public void close() {
		super.close();
	}
}
