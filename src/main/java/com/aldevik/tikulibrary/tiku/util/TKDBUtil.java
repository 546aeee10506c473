/*
 * Stores and reads quiz data in a local SQLite database through TKDBHelper: one answer text per
 * user and question, three per-user question collections (exam_collect, resolution_collect,
 * error_collect), and three mapping tables (answers, correct_answers, exam_points) that all
 * collections share and that are keyed only by question id. Every method is static and
 * synchronized on the class, opens its own helper and database, and closes them in finally, so no
 * connection is held between calls. Collection writers store a base row and then fill the mapping
 * tables, each of which is written only once per question id. Collection readers read the base
 * row, pull the option, correct-answer and point lists back from the mapping tables, and build a
 * question object chosen by the stored question type. Every method catches its errors and logs
 * them at verbose level, so callers get null, false or no write instead of an exception.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.entity.TKBlank;
import com.aldevik.tikulibrary.tiku.entity.TKJudge;
import com.aldevik.tikulibrary.tiku.entity.TKLetter;
import com.aldevik.tikulibrary.tiku.entity.TKMultipleChoice;
import com.aldevik.tikulibrary.tiku.entity.TKSinpleChoice;
import com.aldevik.tikulibrary.tiku.entity.TKUser;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import java.util.ArrayList;

/**
 * 对应数据库的操作工具类
 */
public class TKDBUtil {

    //用户答案表

    /**
     * 插入用户答案
     *
     * @param context     上下文
     * @param questionId  问题id
     * @param userAnswers 用户答案
     */
    public static synchronized void pushUserAnswer(Context context, String questionId, String userAnswers) {
        // A null id returns before any database work, so no helper is created and the finally
        // block is never entered.
        if (questionId == null) {
            return;
        }
        // 插入索引，如果存在就更新
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        // 首先判断是不是存在
        try {
            // Both the current user id and the answer must be non-null. If either is missing the
            // whole write is skipped without a log line, and the finally block runs with both
            // handles still null, so it closes nothing.
            if (TKUser.getUserId() != null && userAnswers != null) {
                tkDBHelper = new TKDBHelper(context);
                sqLiteDatabase = tkDBHelper.getWritableDatabase();
                // The existence check goes through getUserAnswers. That call takes the same class
                // lock again, which is allowed because Java monitors are reentrant, and it opens
                // and closes its own helper while this method's writable database stays open. A
                // found row gets its text replaced; otherwise a new row is inserted.
                if (getUserAnswers(context, questionId) != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("user_answers", userAnswers);
                    // The update matches on the same user_id and question_id pair that
                    // getUserAnswers queries, so only the current user's answer for this question
                    // changes.
                    sqLiteDatabase.update("user_answers", contentValues, "user_id=? and question_id=?", new String[]{TKUser.getUserId(), questionId});
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("user_id", TKUser.getUserId());
                    contentValues.put("question_id", questionId == null ? "" : questionId);
                    contentValues.put("user_answers", userAnswers);
                    // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                    // throwing, so that kind of failure never reaches the catch below and is not
                    // logged.
                    sqLiteDatabase.insert("user_answers", null, contentValues);
                }
            }
        } catch (Exception e) {
            // Any exception from opening or writing is logged and swallowed; the caller gets no
            // signal that the answer was not saved.
            Log.v("sqlite error", e.toString());
        } finally {
            // The database is closed before its helper. Both closes are null-checked because the
            // write may have been skipped, or opening may have thrown before either handle was
            // assigned.
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }
    }

    /**
     * 获取用户答案
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 用户答案
     */
    public static synchronized String getUserAnswers(Context context, String questionId) {
        // Returns the answer text stored for the current user and question. It returns null when
        // the id is null, the user id is null, no row matches, or any exception occurs.
        if (questionId == null) {
            return null;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            if (TKUser.getUserId() != null) {
                tkDBHelper = new TKDBHelper(context);
                // A writable handle is taken here even though only a query runs; the mapping-table
                // readers use getReadableDatabase instead.
                sqLiteDatabase = tkDBHelper.getWritableDatabase();
                cursor = sqLiteDatabase.rawQuery("select user_answers from user_answers where user_id=? and question_id=?", new String[]{TKUser.getUserId(), questionId});
                // If more than one row matches, the loop keeps overwriting userAnswer, so the
                // value from the last row the cursor visits is returned. With exactly one row,
                // that row's text is returned.
                if (cursor.getCount() > 0) {
                    String userAnswer = null;
                    // 说明存在
                    while (cursor.moveToNext()) {
                        userAnswer = cursor.getString(cursor.getColumnIndex("user_answers"));
                    }
                    // Returning from inside try still runs finally, so the cursor, the database
                    // and the helper are all closed before the caller gets the value.
                    return userAnswer;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            // The exception is swallowed, so a database failure looks to callers just like a
            // missing answer: both give null.
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }
        // Reached when the current user id is null, or after a caught exception.
        return null;
    }

    /**
     * 删除用户答案
     *
     * @param context    上下文
     * @param questionId id
     * @return 是否删除成功
     */
    public static synchronized boolean deleteUserAnswers(Context context, String questionId) {
        // Removes the current user's stored answer for the question. It returns true only when the
        // delete removed at least one row; a null id, no match or any exception gives false.
        if (questionId == null) {
            return false;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Unlike the writer and the reader, this method does not check TKUser.getUserId() for
            // null before using it. Any exception raised by opening the database or by the delete
            // is caught below and turns into false.
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getWritableDatabase();
            // Only the current user's row for this question is removed, as the writer and reader
            // key on (user_id, question_id).
            int result = sqLiteDatabase.delete("user_answers", "question_id=? and user_id=?", new String[]{questionId, TKUser.getUserId()});
            // delete returns the number of rows removed. For example, one matching row gives 1 and
            // true, none gives 0 and false, and two rows for the same user and question give 2 and
            // still true.
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (tkDBHelper != null) tkDBHelper.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
        }
        return false;
    }

    //============================================TABLE_ANSWERS_PART======================================

    /**
     * 从映射表中检索可选答案
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 答案列表
     */
    public static synchronized ArrayList<String> queryAnswers(Context context, String questionId) {
        // Collects the answer column of every answers row for this question id. A null id gives
        // null, no rows give an empty list, and an exception gives null, so callers must tell an
        // empty result apart from a failure.
        ArrayList<String> answers = null;
        if (questionId != null) {
            answers = new ArrayList<String>();
            TKDBHelper tkDBHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                // 读取数据库中的数据
                tkDBHelper = new TKDBHelper(context);
                // Rows are not filtered by user. The answers table is keyed only on question_id
                // and is shared by every user and by all three collection tables.
                sqLiteDatabase = tkDBHelper.getReadableDatabase();
                //筛选出该题目的所有记录
                String sql = "select * from answers where question_id=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{questionId});
                // 遍历查询结果
                while (cursor.moveToNext()) {
                    String answer = cursor.getString(cursor.getColumnIndex("answer"));
                    answers.add(answer);
                }
            } catch (Exception e) {
                // The partly filled list is discarded on error, so a caller never receives a
                // partial option list.
                answers = null;
                Log.v("sqlite errir", e.toString());
            } finally {
                if (cursor != null) cursor.close();
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (tkDBHelper != null) tkDBHelper.close();
            }
        }
        return answers;
    }

    /**
     * 在映射表中判断，是否已经缓存了此问题的可选答案
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 是否缓存
     */
    public static synchronized boolean isCacheAnswers(Context context, String questionId) {
        // Reports whether at least one answers row exists for the question id. A null id, no rows
        // or any exception all give false. insertAnswers relies on this so a question's options
        // are written only once.
        boolean isCache = false;
        if (questionId != null) {
            TKDBHelper tkDBHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                // 读取数据库中的数据
                tkDBHelper = new TKDBHelper(context);
                sqLiteDatabase = tkDBHelper.getReadableDatabase();
                //筛选出该题目的所有记录
                String sql = "select * from answers where question_id=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{questionId});
                // Only the row count matters here; none of the selected columns are read.
                if (cursor.getCount() > 0) {
                    isCache = true;
                }
            } catch (Exception e) {
                isCache = false;
                Log.v("sqlite errir", e.toString());
            } finally {
                if (cursor != null) cursor.close();
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (tkDBHelper != null) tkDBHelper.close();
            }
        }
        return isCache;
    }

    /**
     * 插入对应的可选答案
     *
     * @param context    上下文
     * @param answers    答案列表
     * @param questionId 问题id
     */
    public static synchronized void insertAnswers(Context context, ArrayList<String> answers, String questionId) {
        // Writes one answers row per list element, only when the list is non-empty, the id is
        // non-null and no row exists yet for that id. Because of the last check, the first list
        // stored for a question wins: a later call with a different list, from any collection or
        // user, changes nothing. The cache check opens and closes its own helper before this
        // method opens the writable database.
        if (answers != null && answers.size() != 0 && questionId != null && !isCacheAnswers(context, questionId)) {
            TKDBHelper tkDBHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            try {
                // 写入数据库
                tkDBHelper = new TKDBHelper(context);
                sqLiteDatabase = tkDBHelper.getWritableDatabase();
                // Each element becomes a separate row that pairs the question id with that string.
                // For example, three options give three rows with the same question_id. No
                // transaction wraps the loop, so each insert commits on its own.
                for (String iAnswer : answers) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("question_id", questionId);
                    contentValues.put("answer", iAnswer);
                    sqLiteDatabase.insert("answers", null, contentValues);
                }
            } catch (Exception e) {
                // An exception partway through the loop leaves the rows already inserted in place.
                // Because isCacheAnswers then finds rows for this id, a later call will not add
                // the missing ones.
                Log.v("sqlite errir", e.toString());
            } finally {
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (tkDBHelper != null) tkDBHelper.close();
            }
        }
    }

    //============================================TABLE_CORRECT_ANSWERS_PART======================================

    /**
     * 从映射表中检索正确的可选答案
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 正确答案列表
     */
    public static synchronized ArrayList<String> queryCorrectAnswers(Context context, String questionId) {
        // Same shape as queryAnswers, but it reads correct_answers. It returns null for a null id
        // or an exception, an empty list when nothing matches, and otherwise each row's answer
        // string in cursor order.
        ArrayList<String> answers = null;
        if (questionId != null) {
            answers = new ArrayList<String>();
            TKDBHelper tkDBHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                // 读取数据库中的数据
                tkDBHelper = new TKDBHelper(context);
                sqLiteDatabase = tkDBHelper.getReadableDatabase();
                //筛选出该题目的所有记录
                String sql = "select * from correct_answers where question_id=?";
                // Filtered only by question id, like the options table, so correct answers are
                // shared across users and collections.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{questionId});
                // 遍历查询结果
                while (cursor.moveToNext()) {
                    String answer = cursor.getString(cursor.getColumnIndex("answer"));
                    answers.add(answer);
                }
            } catch (Exception e) {
                // On a failure the method returns null instead of a partial list of correct
                // answers. The collection readers loop over this list for the three choice types,
                // so a null here makes their loop throw, and their own catch then takes over.
                answers = null;
                Log.v("sqlite errir", e.toString());
            } finally {
                if (cursor != null) cursor.close();
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (tkDBHelper != null) tkDBHelper.close();
            }
        }
        return answers;
    }

    /**
     * 在映射表中判断，是否已经缓存了此问题的正确答案
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 是否缓存
     */
    public static synchronized boolean isCacheCorrectAnswers(Context context, String questionId) {
        // True only when correct_answers holds at least one row for the id. It gates
        // insertCorrectAnswers so each question's correct answers are written once. A null id or
        // an exception gives false.
        boolean isCache = false;
        if (questionId != null) {
            TKDBHelper tkDBHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                // 读取数据库中的数据
                tkDBHelper = new TKDBHelper(context);
                sqLiteDatabase = tkDBHelper.getReadableDatabase();
                //筛选出该题目的所有记录
                String sql = "select * from correct_answers where question_id=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{questionId});
                if (cursor.getCount() > 0) {
                    isCache = true;
                }
            } catch (Exception e) {
                isCache = false;
                Log.v("sqlite errir", e.toString());
            } finally {
                if (cursor != null) cursor.close();
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (tkDBHelper != null) tkDBHelper.close();
            }
        }
        return isCache;
    }

    /**
     * 插入对应的正确答案
     *
     * @param context        上下文
     * @param correctAnswers 正确的答案列表
     * @param questionId     问题id
     */
    public static synchronized void insertCorrectAnswers(Context context, ArrayList<String> correctAnswers, String questionId) {
        // Uses the same guard as insertAnswers: a non-empty list, a non-null id and no existing
        // correct_answers rows for that id. The first caller to store correct answers for a
        // question therefore fixes them for every collection that later reads that question.
        if (correctAnswers != null && correctAnswers.size() != 0 && questionId != null && !isCacheCorrectAnswers(context, questionId)) {
            TKDBHelper tkDBHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            try {
                // 写入数据库
                tkDBHelper = new TKDBHelper(context);
                sqLiteDatabase = tkDBHelper.getWritableDatabase();
                // One row per element, stored as the given string. For example, a list of two
                // index strings produces two rows whose answer column holds those strings in list
                // order.
                for (String iAnswer : correctAnswers) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("question_id", questionId);
                    contentValues.put("answer", iAnswer);
                    sqLiteDatabase.insert("correct_answers", null, contentValues);
                }
            } catch (Exception e) {
                Log.v("sqlite errir", e.toString());
            } finally {
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (tkDBHelper != null) tkDBHelper.close();
            }
        }
    }

    //============================================TABLE_EXAM_POINT_PART======================================

    /**
     * 从映射表中检索考察点
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 考察点名称列表
     */
    public static synchronized ArrayList<String> queryExamPoints(Context context, String questionId) {
        // Reads the point column of every exam_points row for the question. It returns null for a
        // null id or an error, and an empty list when no points are stored.
        ArrayList<String> examPoints = null;
        if (questionId != null) {
            examPoints = new ArrayList<String>();
            TKDBHelper tkDBHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                // 读取数据库中的数据
                tkDBHelper = new TKDBHelper(context);
                sqLiteDatabase = tkDBHelper.getReadableDatabase();
                //筛选出该题目的所有记录
                String sql = "select * from exam_points where question_id=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{questionId});
                // 遍历查询结果
                while (cursor.moveToNext()) {
                    // This table's value column is point, not answer as in the two option tables;
                    // insertExamPoints writes the same column name.
                    String point = cursor.getString(cursor.getColumnIndex("point"));
                    examPoints.add(point);
                }
            } catch (Exception e) {
                // As in the other mapping readers, a failure returns null rather than the points
                // read so far.
                examPoints = null;
                Log.v("sqlite errir", e.toString());
            } finally {
                if (cursor != null) cursor.close();
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (tkDBHelper != null) tkDBHelper.close();
            }
        }
        return examPoints;
    }

    /**
     * 在映射表中判断，是否已经缓存了此问题的考察点
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 是否缓存
     */
    public static synchronized boolean isCacheExamPoints(Context context, String questionId) {
        // Existence test on exam_points for the id, which keeps insertExamPoints from adding a
        // question's points twice. A null id, no rows or an exception all give false.
        boolean isCache = false;
        if (questionId != null) {
            TKDBHelper tkDBHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                // 读取数据库中的数据
                tkDBHelper = new TKDBHelper(context);
                sqLiteDatabase = tkDBHelper.getReadableDatabase();
                //筛选出该题目的所有记录
                String sql = "select * from exam_points where question_id=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{questionId});
                if (cursor.getCount() > 0) {
                    isCache = true;
                }
            } catch (Exception e) {
                isCache = false;
                Log.v("sqlite errir", e.toString());
            } finally {
                if (cursor != null) cursor.close();
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (tkDBHelper != null) tkDBHelper.close();
            }
        }
        return isCache;
    }

    /**
     * 插入对应的考察点
     *
     * @param context      上下文
     * @param examPoints   考察点列表
     * @param questionId   问题id
     */
    public static synchronized void insertExamPoints(Context context, ArrayList<String> examPoints, String questionId) {
        // Writes the points only when the list is non-empty, the id is non-null and no points are
        // stored yet for that id. The first point list stored for a question is therefore the one
        // every reader gets.
        if (examPoints != null && examPoints.size() != 0 && questionId != null && !isCacheExamPoints(context, questionId)) {
            TKDBHelper tkDBHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            try {
                // 写入数据库
                tkDBHelper = new TKDBHelper(context);
                sqLiteDatabase = tkDBHelper.getWritableDatabase();
                // Each point string becomes one row under the question id, committed on its own.
                for (String iPoint : examPoints) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("question_id", questionId);
                    contentValues.put("point", iPoint);
                    sqLiteDatabase.insert("exam_points", null, contentValues);
                }
            } catch (Exception e) {
                Log.v("sqlite errir", e.toString());
            } finally {
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (tkDBHelper != null) tkDBHelper.close();
            }
        }
    }

    //============================================TABLE_EXAM_COLLECT_PART======================================

    /**
     * 判断题目有没有被收藏
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 是否被收藏
     */
    public static synchronized boolean isExamCollect(Context context, String questionId) {
        // True when exam_collect has a row for the current user and this question. There is no
        // null check on questionId here; it goes straight into the bind arguments, and any
        // exception leaves the result false.
        boolean result = false;
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            // 读取数据库中的数据
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getReadableDatabase();
            String sql = "select * from exam_collect where user_id=? and question_id=?";
            // The user id is read when the query runs, so the result depends on whoever TKUser
            // reports as current at that moment.
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{TKUser.getUserId(), questionId});
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }

        return result;
    }

    /**
     * 列出收藏全部的收藏问题
     *
     * @param context 上下文
     * @param isDesc  是否按降序排列
     * @return 问题列表
     */
    public static synchronized ArrayList<TKQuestionInterface> queryAllExamCollect(Context context, boolean isDesc) {
        // Lists the current user's exam_collect rows ordered by _id and turns each row into a
        // question object. A user with nothing collected gets the empty list created here. Any
        // exception, even one from a single row, replaces the whole result with null.
        ArrayList<TKQuestionInterface> collects = new ArrayList<>();
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getReadableDatabase();
            // The sort direction is one of two fixed words chosen by the boolean. With isDesc
            // true, _id values 3, 7, 5 come back as 7, 5, 3; the user id goes in as a bound
            // argument.
            String sql = "select * from exam_collect where user_id=? order by _id " + (isDesc ? "desc" : "asc");
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{TKUser.getUserId()});
            while (cursor.moveToNext()) {
                // Each column is looked up by name on every row. These names must match the ones
                // insertExamCollect writes.
                int questionType = cursor.getInt(cursor.getColumnIndex("question_type"));
                String paperName = cursor.getString(cursor.getColumnIndex("paper_name"));
                String paperId = cursor.getString(cursor.getColumnIndex("paper_id"));
                String questionId = cursor.getString(cursor.getColumnIndex("question_id"));
                int questionIndex = cursor.getInt(cursor.getColumnIndex("question_index"));
                int questionSum = cursor.getInt(cursor.getColumnIndex("question_sum"));
                String topic = cursor.getString(cursor.getColumnIndex("topic"));
                int isComplex = cursor.getInt(cursor.getColumnIndex("is_complex"));
                String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
                String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                String complexTopic = cursor.getString(cursor.getColumnIndex("complex_topic"));
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));

                // Each row triggers three more queries. Each one re-enters the class lock and
                // opens and closes its own helper while this cursor and database stay open. For
                // example, 10 collected questions mean 30 extra database opens.
                ArrayList<String> optionsList = queryAnswers(context, questionId);
                ArrayList<String> correctOptionsList = queryCorrectAnswers(context, questionId);
                ArrayList<String> pointsList = queryExamPoints(context, questionId);
                // The stored question_type picks the class to build. For single choice, judge and
                // multiple choice, the correct-answer strings are parsed to Integer, so "2"
                // becomes 2. A string that is not a decimal integer throws NumberFormatException,
                // and the catch then returns null for the whole list.
                if (questionType == TKConstant.Question.QUESTION_TYPE_SINPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    // isComplex == 1 turns the stored flag back into a boolean. insertExamCollect
                    // writes 1 or 0, and any other stored value reads as false.
                    collects.add(new TKSinpleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_JUDGE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    collects.add(new TKJudge(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_MULTIPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    collects.add(new TKMultipleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_BLANK) {
                    // Blank questions keep the correct answers as the raw string list, with no
                    // parsing.
                    collects.add(new TKBlank(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_LETTER) {
                    // Letter is the last type checked. A row whose type matches none of the five
                    // constants adds nothing and is left out of the result without any log line.
                    collects.add(new TKLetter(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath));
                }
            }
        } catch (Exception e) {
            // Setting collects to null drops any questions already built, so callers get either
            // the full list or null, never part of it.
            collects = null;
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }

        return collects;
    }

    /**
     * 获取收藏的问题
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 问题对象
     */
    public static synchronized TKQuestionInterface queryExamCollect(Context context, String questionId) {
        // Rebuilds one collected question for the current user. It returns null when the id is
        // null, no row matches, the stored type is none of the five handled, or any exception
        // occurs.
        if (questionId == null) {
            return null;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getReadableDatabase();
            String sql = "select * from exam_collect where user_id=? and question_id=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{TKUser.getUserId(), questionId});
            // On a fresh cursor, moveToNext moves to the first row, so this both tests for a match
            // and positions on it. Only that first matching row is ever read.
            if (cursor.moveToNext()) {
                // question_id is not read back from the row because the argument already holds it.
                int questionType = cursor.getInt(cursor.getColumnIndex("question_type"));
                String paperName = cursor.getString(cursor.getColumnIndex("paper_name"));
                String paperId = cursor.getString(cursor.getColumnIndex("paper_id"));
                int questionIndex = cursor.getInt(cursor.getColumnIndex("question_index"));
                int questionSum = cursor.getInt(cursor.getColumnIndex("question_sum"));
                String topic = cursor.getString(cursor.getColumnIndex("topic"));
                int isComplex = cursor.getInt(cursor.getColumnIndex("is_complex"));
                String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
                String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                String complexTopic = cursor.getString(cursor.getColumnIndex("complex_topic"));
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));

                // These lookups run while this cursor is still open. They return the lists shared
                // by every collection that holds the same question id.
                ArrayList<String> optionsList = queryAnswers(context, questionId);
                ArrayList<String> correctOptionsList = queryCorrectAnswers(context, questionId);
                ArrayList<String> pointsList = queryExamPoints(context, questionId);
                if (questionType == TKConstant.Question.QUESTION_TYPE_SINPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        // As in the listing method, each stored answer is its decimal index.
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    return new TKSinpleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_JUDGE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    return new TKJudge(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_MULTIPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    return new TKMultipleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_BLANK) {
                    // Blank questions receive the correct-answer strings unchanged.
                    return new TKBlank(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_LETTER) {
                    return new TKLetter(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath);
                }
            }
        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }

        // Reached when no row matched, the type matched no branch, or an exception was caught.
        return null;
    }

    /**
     * 插入收藏问题
     *
     * @param context           上下文
     * @param paperName         试卷名称
     * @param paperId           试卷id
     * @param questionId        问题id
     * @param questionType      问题类型
     * @param questionIndex     问题在试卷中的顺序
     * @param questionSum       问题在试卷中的总数
     * @param topic             问题题目
     * @param explanation       问题解析
     * @param difficulty        难度
     * @param comment           批注
     * @param isComplexQuestion 是否是复杂题目
     * @param complexTopic      复杂题目题目
     * @param optionsList       选项列表
     * @param correctAnswers    正确答案列表
     * @param pointsList        考察点列表
     * @param imagePath         图片文件夹名称
     */
    public static synchronized void insertExamCollect(Context context, String paperName, String paperId, String questionId, int questionType, int questionIndex, int questionSum, String topic, String explanation, String difficulty, String comment, boolean isComplexQuestion, String complexTopic, ArrayList<String> optionsList, ArrayList<String> correctAnswers, ArrayList<String> pointsList, String imagePath) {
        // Adds one exam_collect row for the current user, then fills the three mapping tables for
        // the question id. A null id does nothing. This method does not call isExamCollect first.
        if (questionId == null) {
            return;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getWritableDatabase();
            // Every column the readers fetch by name is filled here. question_type must be one of
            // the five constants the readers handle, or the row cannot be rebuilt as a question.
            ContentValues baseContentValues = new ContentValues();
            baseContentValues.put("paper_name", paperName);
            baseContentValues.put("paper_id", paperId);
            baseContentValues.put("question_id", questionId);
            baseContentValues.put("question_type", questionType);
            baseContentValues.put("question_index", questionIndex);
            baseContentValues.put("question_sum", questionSum);
            baseContentValues.put("topic", topic);
            baseContentValues.put("explanation", explanation);
            baseContentValues.put("difficulty", difficulty);
            baseContentValues.put("comment", comment);
            // The boolean is stored as 1 or 0, and the readers turn it back with isComplex == 1.
            baseContentValues.put("is_complex", isComplexQuestion ? 1 : 0);
            baseContentValues.put("complex_topic", complexTopic);
            // The owner is whatever TKUser.getUserId() returns now. Later reads match rows against
            // the user id that is current at their own call.
            baseContentValues.put("user_id", TKUser.getUserId());
            baseContentValues.put("image_path", imagePath);
            // 插入数据
            sqLiteDatabase.insert("exam_collect", null, baseContentValues);
            // 插入答案映射表
            if (optionsList != null) {
                // The mapping inserts run while this method's writable database is still open, and
                // each checks its own cache first. For a question already stored by another
                // collection or user, they write nothing and the first stored lists stay. A failed
                // base insert returns -1 rather than throwing, so these still run.
                insertAnswers(context, optionsList, questionId);
            }
            // 插入正确答案映射表
            if (correctAnswers != null) {
                // The correct answers are stored as the strings given. The readers convert those
                // of types 1 to 3 with Integer.parseInt, so they must be decimal indexes.
                insertCorrectAnswers(context, correctAnswers, questionId);
            }
            // 插入考察点映射表
            if (pointsList != null) {
                // Each mapping writer catches and logs its own exceptions, so a failure in one
                // does not stop the next from running.
                insertExamPoints(context, pointsList, questionId);
            }

        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }
    }

    /**
     * 删除收藏的问题
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 是否成功删除
     */
    public static synchronized boolean deleteExamCollect(Context context, String questionId) {
        // Deletes the current user's exam_collect rows for the question and returns true when at
        // least one was removed. The answers, correct_answers and exam_points rows are left in
        // place. Other collections still read them, and a later insertExamCollect finds them
        // cached and reuses them instead of writing new lists.
        if (questionId == null) {
            return false;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getWritableDatabase();
            // Bind arguments follow the where clause order: question id first, then user id.
            int result = sqLiteDatabase.delete("exam_collect", "question_id=? and user_id=?", new String[]{questionId, TKUser.getUserId()});
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // A thrown exception is logged, and the return below gives false.
            Log.v("sqlite errir", e.toString());
        } finally {
            if (tkDBHelper != null) tkDBHelper.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
        }
        return false;
    }

    //============================================TABLE_RESOLUTION_COLLECT_PART======================================

    /**
     * 判断题目有没有被收藏
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 是否被收藏
     */
    public static synchronized boolean isResolutionCollect(Context context, String questionId) {
        // Same test as isExamCollect but against resolution_collect: true only for a row with the
        // current user id and this question id. There is no null check on the id, and any
        // exception leaves the result false.
        boolean result = false;
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            // 读取数据库中的数据
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getReadableDatabase();
            String sql = "select * from resolution_collect where user_id=? and question_id=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{TKUser.getUserId(), questionId});
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }

        return result;
    }

    /**
     * 列出收藏全部的收藏问题
     *
     * @param context 上下文
     * @param isDesc  是否按降序排列
     * @return 问题的列表
     */
    public static synchronized ArrayList<TKQuestionInterface> queryAllResolutionCollect(Context context, boolean isDesc) {
        // Builds the current user's resolution_collect list the same way queryAllExamCollect
        // builds its list. Rows are in _id order set by isDesc, with one question object per row
        // of a handled type. Nothing matching gives an empty list, and any exception gives null.
        ArrayList<TKQuestionInterface> collects = new ArrayList<>();
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getReadableDatabase();
            // With isDesc false the order is ascending, so _id values 3, 7, 5 come back as 3, 5,
            // 7.
            String sql = "select * from resolution_collect where user_id=? order by _id " + (isDesc ? "desc" : "asc");
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{TKUser.getUserId()});
            while (cursor.moveToNext()) {
                int questionType = cursor.getInt(cursor.getColumnIndex("question_type"));
                String paperName = cursor.getString(cursor.getColumnIndex("paper_name"));
                String paperId = cursor.getString(cursor.getColumnIndex("paper_id"));
                String questionId = cursor.getString(cursor.getColumnIndex("question_id"));
                int questionIndex = cursor.getInt(cursor.getColumnIndex("question_index"));
                int questionSum = cursor.getInt(cursor.getColumnIndex("question_sum"));
                String topic = cursor.getString(cursor.getColumnIndex("topic"));
                int isComplex = cursor.getInt(cursor.getColumnIndex("is_complex"));
                String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
                String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                String complexTopic = cursor.getString(cursor.getColumnIndex("complex_topic"));
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));

                // Options, correct answers and points come from the shared mapping tables, so a
                // question stored here and in another collection shows the same lists in both.
                ArrayList<String> optionsList = queryAnswers(context, questionId);
                ArrayList<String> correctOptionsList = queryCorrectAnswers(context, questionId);
                ArrayList<String> pointsList = queryExamPoints(context, questionId);
                // As in the other readers, the three choice types need numeric correct answers.
                // One unparsable string throws, and the whole list becomes null.
                if (questionType == TKConstant.Question.QUESTION_TYPE_SINPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    collects.add(new TKSinpleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_JUDGE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    collects.add(new TKJudge(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_MULTIPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    collects.add(new TKMultipleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_BLANK) {
                    // Blank and letter questions receive the correct answers as stored strings.
                    collects.add(new TKBlank(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_LETTER) {
                    collects.add(new TKLetter(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath));
                }
            }
        } catch (Exception e) {
            // A failure drops every question built so far.
            collects = null;
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }

        return collects;
    }

    /**
     * 获取收藏的问题
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 问题实例
     */
    public static synchronized TKQuestionInterface queryResolutionCollect(Context context, String questionId) {
        // Single-question version of the listing above. It returns null for a null id, no matching
        // row, an unhandled type or any exception.
        if (questionId == null) {
            return null;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getReadableDatabase();
            String sql = "select * from resolution_collect where user_id=? and question_id=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{TKUser.getUserId(), questionId});
            // Only the first row matching user and question is read.
            if (cursor.moveToNext()) {
                int questionType = cursor.getInt(cursor.getColumnIndex("question_type"));
                String paperName = cursor.getString(cursor.getColumnIndex("paper_name"));
                String paperId = cursor.getString(cursor.getColumnIndex("paper_id"));
                int questionIndex = cursor.getInt(cursor.getColumnIndex("question_index"));
                int questionSum = cursor.getInt(cursor.getColumnIndex("question_sum"));
                String topic = cursor.getString(cursor.getColumnIndex("topic"));
                int isComplex = cursor.getInt(cursor.getColumnIndex("is_complex"));
                String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
                String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                String complexTopic = cursor.getString(cursor.getColumnIndex("complex_topic"));
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));

                // Each lookup opens its own helper while this method's cursor is open, re-entering
                // the class lock.
                ArrayList<String> optionsList = queryAnswers(context, questionId);
                ArrayList<String> correctOptionsList = queryCorrectAnswers(context, questionId);
                ArrayList<String> pointsList = queryExamPoints(context, questionId);
                if (questionType == TKConstant.Question.QUESTION_TYPE_SINPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    // As in the listing method, each stored answer is its decimal index.
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    return new TKSinpleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_JUDGE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    return new TKJudge(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_MULTIPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    return new TKMultipleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_BLANK) {
                    // The blank branch passes the string list straight through.
                    return new TKBlank(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_LETTER) {
                    return new TKLetter(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath);
                }
            }
        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }

        // Reached when no row matched, the type fell through every branch, or an exception was
        // caught.
        return null;
    }

    /**
     * 插入收藏问题
     *
     * @param context           上下文
     * @param paperName         试卷名称
     * @param paperId           试卷id
     * @param questionId        问题id
     * @param questionType      问题类型
     * @param questionIndex     问题在试卷中的顺序
     * @param questionSum       问题在试卷中的总数
     * @param topic             问题题目
     * @param explanation       问题解析
     * @param difficulty        难度
     * @param comment           批注
     * @param isComplexQuestion 是否是复杂题目
     * @param complexTopic      复杂题目题目
     * @param optionsList       选项列表
     * @param correctAnswers    正确答案列表
     * @param pointsList        考察点列表
     * @param imagePath         图片文件夹名称
     */
    public static synchronized void insertResolutionCollect(Context context, String paperName, String paperId, String questionId, int questionType, int questionIndex, int questionSum, String topic, String explanation, String difficulty, String comment, boolean isComplexQuestion, String complexTopic, ArrayList<String> optionsList, ArrayList<String> correctAnswers, ArrayList<String> pointsList, String imagePath) {
        // Writes a resolution_collect row with the same columns as insertExamCollect, then fills
        // the shared mapping tables. A null id writes nothing.
        if (questionId == null) {
            return;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getWritableDatabase();
            ContentValues baseContentValues = new ContentValues();
            baseContentValues.put("paper_name", paperName);
            baseContentValues.put("paper_id", paperId);
            baseContentValues.put("question_id", questionId);
            baseContentValues.put("question_type", questionType);
            baseContentValues.put("question_index", questionIndex);
            baseContentValues.put("question_sum", questionSum);
            baseContentValues.put("topic", topic);
            baseContentValues.put("explanation", explanation);
            baseContentValues.put("difficulty", difficulty);
            baseContentValues.put("comment", comment);
            baseContentValues.put("is_complex", isComplexQuestion ? 1 : 0);
            baseContentValues.put("complex_topic", complexTopic);
            // The owner is fixed to TKUser.getUserId() at insert time.
            baseContentValues.put("user_id", TKUser.getUserId());
            baseContentValues.put("image_path", imagePath);
            // 插入数据
            sqLiteDatabase.insert("resolution_collect", null, baseContentValues);
            // 插入答案映射表
            if (optionsList != null) {
                // The mapping tables are keyed only by question id. Storing a question here after
                // it was stored in exam_collect or error_collect therefore writes no new options,
                // correct answers or points.
                insertAnswers(context, optionsList, questionId);
            }
            // 插入正确答案映射表
            if (correctAnswers != null) {
                // Each mapping writer checks its own cache and catches its own errors, independent
                // of the other two.
                insertCorrectAnswers(context, correctAnswers, questionId);
            }
            // 插入考察点映射表
            if (pointsList != null) {
                insertExamPoints(context, pointsList, questionId);
            }

        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }
    }

    /**
     * 删除收藏的问题
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 是否删除成功
     */
    public static synchronized boolean deleteResolutionCollect(Context context, String questionId) {
        // Removes the current user's resolution_collect rows for the question and returns true
        // when the removed count is above zero. The mapping-table rows stay for other collections.
        if (questionId == null) {
            return false;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getWritableDatabase();
            // For example, one matching row gives a result of 1 and true; none gives 0 and false.
            int result = sqLiteDatabase.delete("resolution_collect", "question_id=? and user_id=?", new String[]{questionId, TKUser.getUserId()});
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (tkDBHelper != null) tkDBHelper.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
        }
        return false;
    }


    //============================================TABLE_ERROR_COLLECT_PART======================================

    /**
     * 判断题目有没有被收藏
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 是否被收藏
     */
    public static synchronized boolean isErrorCollect(Context context, String questionId) {
        // Checks error_collect for a row owned by the current user with this question id. The
        // result starts false, and only a non-empty cursor sets it true.
        boolean result = false;
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            // 读取数据库中的数据
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getReadableDatabase();
            String sql = "select * from error_collect where user_id=? and question_id=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{TKUser.getUserId(), questionId});
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }

        return result;
    }

    /**
     * 列出收藏全部的收藏问题
     *
     * @param context 上下文
     * @param isDesc  是否按降序排列
     * @return 问题的列表
     */
    public static synchronized ArrayList<TKQuestionInterface> queryAllErrorCollect(Context context, boolean isDesc) {
        // Same listing logic again, for error_collect: the same column reads, the same type
        // dispatch and the same all-or-null result.
        ArrayList<TKQuestionInterface> collects = new ArrayList<>();
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getReadableDatabase();
            // The order comes from _id alone. The direction word is picked by isDesc, and the user
            // id is bound as an argument.
            String sql = "select * from error_collect where user_id=? order by _id " + (isDesc ? "desc" : "asc");
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{TKUser.getUserId()});
            while (cursor.moveToNext()) {
                int questionType = cursor.getInt(cursor.getColumnIndex("question_type"));
                String paperName = cursor.getString(cursor.getColumnIndex("paper_name"));
                String paperId = cursor.getString(cursor.getColumnIndex("paper_id"));
                String questionId = cursor.getString(cursor.getColumnIndex("question_id"));
                int questionIndex = cursor.getInt(cursor.getColumnIndex("question_index"));
                int questionSum = cursor.getInt(cursor.getColumnIndex("question_sum"));
                String topic = cursor.getString(cursor.getColumnIndex("topic"));
                int isComplex = cursor.getInt(cursor.getColumnIndex("is_complex"));
                String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
                String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                String complexTopic = cursor.getString(cursor.getColumnIndex("complex_topic"));
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));

                // Three more helper opens per row while this cursor is open; for example, 4 rows
                // mean 12 extra opens and closes.
                ArrayList<String> optionsList = queryAnswers(context, questionId);
                ArrayList<String> correctOptionsList = queryCorrectAnswers(context, questionId);
                ArrayList<String> pointsList = queryExamPoints(context, questionId);
                // Integer parsing applies only to single choice, judge and multiple choice.
                if (questionType == TKConstant.Question.QUESTION_TYPE_SINPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    collects.add(new TKSinpleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_JUDGE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    collects.add(new TKJudge(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_MULTIPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    collects.add(new TKMultipleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_BLANK) {
                    collects.add(new TKBlank(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath));
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_LETTER) {
                    // Rows whose type matches no branch are skipped without a log line.
                    collects.add(new TKLetter(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath));
                }
            }
        } catch (Exception e) {
            // The whole list is replaced with null on any failure.
            collects = null;
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }

        return collects;
    }

    /**
     * 获取收藏的问题
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 问题对象
     */
    public static synchronized TKQuestionInterface queryErrorCollect(Context context, String questionId) {
        // Rebuilds one error_collect question for the current user. It returns null for a null id,
        // no match, an unhandled type or an exception.
        if (questionId == null) {
            return null;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getReadableDatabase();
            String sql = "select * from error_collect where user_id=? and question_id=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{TKUser.getUserId(), questionId});
            if (cursor.moveToNext()) {
                int questionType = cursor.getInt(cursor.getColumnIndex("question_type"));
                String paperName = cursor.getString(cursor.getColumnIndex("paper_name"));
                String paperId = cursor.getString(cursor.getColumnIndex("paper_id"));
                int questionIndex = cursor.getInt(cursor.getColumnIndex("question_index"));
                int questionSum = cursor.getInt(cursor.getColumnIndex("question_sum"));
                String topic = cursor.getString(cursor.getColumnIndex("topic"));
                int isComplex = cursor.getInt(cursor.getColumnIndex("is_complex"));
                String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
                String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                String complexTopic = cursor.getString(cursor.getColumnIndex("complex_topic"));
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));

                // The lists are looked up by question id alone, so they are the same lists the
                // other collections see for this question.
                ArrayList<String> optionsList = queryAnswers(context, questionId);
                ArrayList<String> correctOptionsList = queryCorrectAnswers(context, questionId);
                ArrayList<String> pointsList = queryExamPoints(context, questionId);
                if (questionType == TKConstant.Question.QUESTION_TYPE_SINPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        // As in the listing method, each stored answer is its decimal index.
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    return new TKSinpleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_JUDGE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    return new TKJudge(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_MULTIPLECHOICE) {
                    ArrayList<Integer> correctAnswerList = new ArrayList<>();
                    for (String iCorrectAnswer : correctOptionsList) {
                        correctAnswerList.add(Integer.parseInt(iCorrectAnswer));
                    }
                    return new TKMultipleChoice(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctAnswerList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath, false);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_BLANK) {
                    // Blank questions keep the correct answers as strings.
                    return new TKBlank(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath);
                } else if (questionType == TKConstant.Question.QUESTION_TYPE_LETTER) {
                    return new TKLetter(context, paperName, paperId, questionId, questionIndex, questionSum, topic, optionsList, correctOptionsList, explanation, difficulty, comment, pointsList, isComplex == 1 ? true : false, complexTopic, imagePath);
                }
            }
        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }

        // Reached when no row matched, the type matched none of the branches, or an exception was
        // caught.
        return null;
    }

    /**
     * 插入收藏问题
     *
     * @param context           上下文
     * @param paperName         试卷名称
     * @param paperId           试卷id
     * @param questionId        问题id
     * @param questionType      问题类型
     * @param questionIndex     问题在试卷中的顺序
     * @param questionSum       问题在试卷中的总数
     * @param topic             问题题目
     * @param explanation       问题解析
     * @param difficulty        难度
     * @param comment           批注
     * @param isComplexQuestion 是否是复杂题目
     * @param complexTopic      复杂题目题目
     * @param optionsList       选项列表
     * @param correctAnswers    正确答案列表
     * @param pointsList        考察点列表
     * @param imagePath         图片文件夹名称
     */
    public static synchronized void insertErrorCollect(Context context, String paperName, String paperId, String questionId, int questionType, int questionIndex, int questionSum, String topic, String explanation, String difficulty, String comment, boolean isComplexQuestion, String complexTopic, ArrayList<String> optionsList, ArrayList<String> correctAnswers, ArrayList<String> pointsList, String imagePath) {
        // Same two-stage write as the other collection inserts: the error_collect base row first,
        // then the shared mapping tables, each guarded by its cache check.
        if (questionId == null) {
            return;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getWritableDatabase();
            ContentValues baseContentValues = new ContentValues();
            baseContentValues.put("paper_name", paperName);
            baseContentValues.put("paper_id", paperId);
            baseContentValues.put("question_id", questionId);
            baseContentValues.put("question_type", questionType);
            baseContentValues.put("question_index", questionIndex);
            baseContentValues.put("question_sum", questionSum);
            baseContentValues.put("topic", topic);
            baseContentValues.put("explanation", explanation);
            baseContentValues.put("difficulty", difficulty);
            baseContentValues.put("comment", comment);
            baseContentValues.put("is_complex", isComplexQuestion ? 1 : 0);
            baseContentValues.put("complex_topic", complexTopic);
            baseContentValues.put("user_id", TKUser.getUserId());
            baseContentValues.put("image_path", imagePath);
            // 插入数据
            sqLiteDatabase.insert("error_collect", null, baseContentValues);
            // 插入答案映射表
            if (optionsList != null) {
                // If options are already stored for this question id, from any collection, this
                // call writes nothing.
                insertAnswers(context, optionsList, questionId);
            }
            // 插入正确答案映射表
            if (correctAnswers != null) {
                // The correct answers are passed as strings and stored unchanged.
                insertCorrectAnswers(context, correctAnswers, questionId);
            }
            // 插入考察点映射表
            if (pointsList != null) {
                insertExamPoints(context, pointsList, questionId);
            }

        } catch (Exception e) {
            Log.v("sqlite errir", e.toString());
        } finally {
            if (sqLiteDatabase != null) sqLiteDatabase.close();
            if (tkDBHelper != null) tkDBHelper.close();
        }
    }

    /**
     * 删除收藏的问题
     *
     * @param context    上下文
     * @param questionId 问题id
     * @return 是否删除成功
     */
    public static synchronized boolean deleteErrorCollect(Context context, String questionId) {
        // Deletes only from error_collect for this user and question; options, correct answers and
        // points stay. True means at least one row was removed.
        if (questionId == null) {
            return false;
        }
        TKDBHelper tkDBHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            tkDBHelper = new TKDBHelper(context);
            sqLiteDatabase = tkDBHelper.getWritableDatabase();
            int result = sqLiteDatabase.delete("error_collect", "question_id=? and user_id=?", new String[]{questionId, TKUser.getUserId()});
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // A thrown exception is logged, and the return below gives false.
            Log.v("sqlite errir", e.toString());
        } finally {
            if (tkDBHelper != null) tkDBHelper.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
        }
        return false;
    }
}
