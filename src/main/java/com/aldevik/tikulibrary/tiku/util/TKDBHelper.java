/*
 * Opens the SQLite database tk_database at version 1 and creates its eight tables on first use;
 * callers get a SQLiteDatabase through the inherited getReadableDatabase or getWritableDatabase.
 * The three *_collect tables share one column layout, while answers, correct_answers and
 * exam_points each pair a question_id with one string value per row.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TKDBHelper extends SQLiteOpenHelper {

	private static String dbName = "tk_database";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already hold an
	 * older version.
	 */
	private static int dbVersion = 1;

	public TKDBHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses if not exists, so when onUpgrade calls onCreate again, tables that
		// still exist keep their rows untouched.
		db.execSQL("create table if not exists time_record(user_id varchar(255), paper_id varchar(255), time long)");
		db.execSQL("create table if not exists user_answers(user_id varchar(255), question_id varchar(255), user_answers varchar(255))");
		// _id AUTOINCREMENT gives each saved row a fresh key; nothing in the schema stops the same
		// question_id from being saved twice for one user.
		db.execSQL("create table if not exists exam_collect(_id INTEGER PRIMARY KEY AUTOINCREMENT, paper_name varchar(255), paper_id varchar(255), question_id varchar(255), question_type int, question_index int, question_sum int, topic longtext, explanation longtext, difficulty varchar(255), comment longtext, is_complex int, complex_topic longtext, user_id varchar(255), image_path longtext)");
		db.execSQL("create table if not exists resolution_collect(_id INTEGER PRIMARY KEY AUTOINCREMENT, paper_name varchar(255), paper_id varchar(255), question_id varchar(255), question_type int, question_index int, question_sum int, topic longtext, explanation longtext, difficulty varchar(255), comment longtext, is_complex int, complex_topic longtext, user_id varchar(255), image_path longtext)");
		db.execSQL("create table if not exists error_collect(_id INTEGER PRIMARY KEY AUTOINCREMENT, paper_name varchar(255), paper_id varchar(255), question_id varchar(255), question_type int, question_index int, question_sum int, topic longtext, explanation longtext, difficulty varchar(255), comment longtext, is_complex int, complex_topic longtext, user_id varchar(255), image_path longtext)");
		db.execSQL("create table if not exists answers(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id varchar(255), answer varchar(255))");
		db.execSQL("create table if not exists correct_answers(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id varchar(255), answer varchar(255))");
		db.execSQL("create table if not exists exam_points(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id varchar(255), point varchar(255))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only cache_answer and time_record are dropped, so time records are lost on upgrade while
		// collected questions and stored answers survive.
		if (newVersion > oldVersion) {
			db.execSQL("drop table if exists cache_answer");
			db.execSQL("drop table if exists time_record");
			onCreate(db);
		}
	}

}
