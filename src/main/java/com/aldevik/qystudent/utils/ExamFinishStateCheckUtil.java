/*
 * Checks off the main thread whether a finished-exam record exists for a user and task, then
 * reports the answer to a listener on the main thread. check starts a fresh AsyncTask on each
 * call. doInBackground asks DataBaseTool.getCount for rows of exam_finish_state_table that match
 * both values. onPostExecute passes the boolean on and then drops the task's references.
 */
package com.aldevik.qystudent.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.aldevik.qystudent.utils.db.DataBaseTool;

/**
 * 模拟考试结束状态查询工具
 */

public class ExamFinishStateCheckUtil {


    /**
     * Builds a new task per call, since an AsyncTask instance can run only once; execute is meant
     * to be called from the main thread.
     */
    public static void check(Context context , String userId , String taskId , ExamFinishStateCheckListener listener){
        new ExamFinishStateCheckkTask(context , userId , taskId , listener).execute();
    }

    public interface ExamFinishStateCheckListener {
        void checkFinish(boolean finishResult);
    }

    private static class ExamFinishStateCheckkTask extends AsyncTask<Void , Void , Boolean> {

        private String userId;
        private String taskId;
        private Context context;
        private ExamFinishStateCheckListener listener;

        public ExamFinishStateCheckkTask(Context context , String userId , String taskId , ExamFinishStateCheckListener listener){
            this.context =context;
            this.userId =userId;
            this.taskId = taskId;
            this.listener = listener;
        }

        /**
         * Clears the held Context and listener after delivery, so the finished task keeps no
         * reference to them.
         */
        private void release(){
            this.context = null;
            this.userId = null;
            this.taskId = null;
            this.listener = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The values line up by position with the column names userId and taskId passed below.
            String[] selectionArgs = new String[]{ this.userId , this.taskId };
            int ret = DataBaseTool.getCount(this.context , true , "exam_finish_state_table" , null , new String[]{"userId" , "taskId"} , selectionArgs , null , null , null);
            Log.e("count" , ret+"");
            // Any count above zero means finished; zero or less gives false.
            if (ret > 0){
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null listener is allowed, and release still runs either way.
            if (this.listener != null){
                this.listener.checkFinish(result);
            }
            release();
        }
    }

}
