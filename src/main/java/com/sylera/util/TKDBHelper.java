/*
 * Opens the SQLite database named tk_database at version 1 and defines its schema: exam time
 * records, user answers, three collection tables with identical columns for saved questions, saved
 * explanations and wrong questions, and tables for options, correct answers and knowledge points
 * keyed by question_id. onCreate builds all eight tables on first open; onUpgrade runs only when
 * the stored version is lower than dbVersion, drops two tables and calls onCreate again.
 */
package com.sylera.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description: 内部SQLite数据库访问
 */

public class TKDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases the next time they
     * are opened.
     */
    private static int dbVersion = 1;
    private static String dbName = "tk_database";
   
    public TKDBHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }
    
	/**
	 * Each statement uses if not exists, so calling this again from onUpgrade recreates only the
	 * dropped tables and leaves the rest with their rows and old columns. SQLite does not enforce
	 * the varchar(255) lengths, and longtext columns take TEXT affinity.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//考试时长记录表
		db.execSQL("create table if not exists time_record(" +
				"user_id varchar(255), " +
				"paper_id varchar(255), " +
				"time long)");
		//用户答案表
		db.execSQL("create table if not exists user_answers(" +
				"user_id varchar(255), " +
				"question_id varchar(255), " +
				"user_answers varchar(255))");
		//题目收藏表
		db.execSQL("create table if not exists exam_collect(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"paper_name varchar(255), " +
				"paper_id varchar(255), " +
				"question_id varchar(255), " +
				"question_type int, " +
				"question_index int, " +
				"question_sum int, " +
				"topic longtext, " +
				"explanation longtext, " +
				"difficulty varchar(255), " +
				"comment longtext, " +
				"is_complex int, " +
				"complex_topic longtext, " +
				"user_id varchar(255), " +
				"image_path longtext)");
		//题目解析收藏表
		db.execSQL("create table if not exists resolution_collect(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"paper_name varchar(255), " +
				"paper_id varchar(255), " +
				"question_id varchar(255), " +
				"question_type int, " +
				"question_index int, " +
				"question_sum int, " +
				"topic longtext, " +
				"explanation longtext, " +
				"difficulty varchar(255), " +
				"comment longtext, " +
				"is_complex int, " +
				"complex_topic longtext, " +
				"user_id varchar(255), " +
				"image_path longtext)");
		//错题收藏表
		db.execSQL("create table if not exists error_collect(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"paper_name varchar(255), " +
				"paper_id varchar(255), " +
				"question_id varchar(255), " +
				"question_type int, " +
				"question_index int, " +
				"question_sum int, " +
				"topic longtext, " +
				"explanation longtext, " +
				"difficulty varchar(255), " +
				"comment longtext, " +
				"is_complex int, " +
				"complex_topic longtext, " +
				"user_id varchar(255), " +
				"image_path longtext)");
		//题目所有可选答案表
		db.execSQL("create table if not exists answers(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"question_id varchar(255), " +
				"answer varchar(255))");
		//题目正确答案表
		db.execSQL("create table if not exists correct_answers(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"question_id varchar(255), " +
				"answer varchar(255))");
		//考试知识点表
		db.execSQL("create table if not exists exam_points(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"question_id varchar(255), " +
				"point varchar(255))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only time_record and cache_answer are dropped, so time records are lost on upgrade while
		// answers and collections remain; a column change to any other table reaches only
		// databases created fresh.
		if (newVersion > oldVersion) {
			//缓存答案表
			db.execSQL("drop table if exists cache_answer");
			//考试时长记录表
			db.execSQL("drop table if exists time_record");
			onCreate(db);
		}
	}

}
