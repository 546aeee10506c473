package com.aldevik.qystudent.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldevik.qystudent.utils.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用本地数据库：对象的字段与表中同名的列一一对应，值都按文本保存
 */
public class DataBaseTool {
	private static final String DB_NAME = "qystudent.db";

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context.getApplicationContext(), DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE exam_finish_state_table (userId TEXT, taskId TEXT)");
			db.execSQL("CREATE TABLE video_study_record_table (" + Constants.VideoRecordKey.USER_ID + " TEXT, "
					+ Constants.VideoRecordKey.URL + " TEXT, " + Constants.VideoRecordKey.STUDY_STATE + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * 插入一行，列为对象的各个字段
	 *
	 * @return 新行的 rowid，失败为 -1
	 */
	public static long insert(Context context, String table, Object bean) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : bean.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					Object value = field.get(bean);
					values.put(field.getName(), value == null ? null : value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			return -1;
		}
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		try {
			return db.insert(table, null, values);
		} finally {
			db.close();
		}
	}

	/** 满足 whereKeys 各列分别等于 whereArgs 的行数 */
	public static int getCount(Context context, boolean distinct, String table, String[] columns, String[] whereKeys,
			String[] whereArgs, String groupBy, String having, String orderBy) {
		SQLiteDatabase db = new Helper(context).getReadableDatabase();
		try {
			Cursor cursor = db.query(distinct, table, columns, where(whereKeys), whereArgs, groupBy, having, orderBy, null);
			try {
				return cursor.getCount();
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	/** 查询满足条件的行，每行转成一个 clazz 对象（同名字段取该列的文本） */
	public static <T> List<T> select(Context context, Class<T> clazz, boolean distinct, String table, String[] columns,
			String[] whereKeys, String[] whereArgs, String groupBy, String having, String orderBy) {
		ArrayList<T> list = new ArrayList<T>();
		SQLiteDatabase db = new Helper(context).getReadableDatabase();
		try {
			Cursor cursor = db.query(distinct, table, columns, where(whereKeys), whereArgs, groupBy, having, orderBy, null);
			try {
				while (cursor.moveToNext()) {
					T item = clazz.newInstance();
					for (Field field : clazz.getDeclaredFields()) {
						int column = cursor.getColumnIndex(field.getName());
						if (column >= 0) {
							field.setAccessible(true);
							field.set(item, cursor.getString(column));
						}
					}
					list.add(item);
				}
			} finally {
				cursor.close();
			}
		} catch (InstantiationException | IllegalAccessException e) {
			list.clear();
		} finally {
			db.close();
		}
		return list;
	}

	private static String where(String[] whereKeys) {
		if (whereKeys == null || whereKeys.length == 0) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		for (String key : whereKeys) {
			where.append(where.length() == 0 ? "" : " AND ").append(key).append("=?");
		}
		return where.toString();
	}
}
