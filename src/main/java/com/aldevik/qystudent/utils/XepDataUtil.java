/*
 * Parses an exam-paper JSON file into an LDBTKDocumentModel on a background thread and hands the
 * model to a listener. handleXepData starts an XepDataTask, which calls onStart on the UI thread,
 * then readDocument in the background, then onFinish with the result. readDocument loads the file
 * text, and jsonDocumentParams reads the paper fields. jsonQuestionParams walks the question tree
 * recursively, numbering leaf questions and collecting them into one list shared by every
 * recursive call. After the walk, each question is stamped with the total count.
 */
package com.aldevik.qystudent.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.aldevik.qystudent.model.LDBTKDocumentModel;
import com.aldevik.tikulibrary.tiku.entity.TKBlank;
import com.aldevik.tikulibrary.tiku.entity.TKJudge;
import com.aldevik.tikulibrary.tiku.entity.TKLetter;
import com.aldevik.tikulibrary.tiku.entity.TKMultipleChoice;
import com.aldevik.tikulibrary.tiku.entity.TKSinpleChoice;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XepDataUtil {

    /**
     * One-shot AsyncTask: each instance runs once, which is why handleXepData builds a new one per
     * request. Its model and questionList are filled in place during doInBackground and delivered
     * in onPostExecute.
     */
    private static class XepDataTask extends AsyncTask<String,String,LDBTKDocumentModel> {
        private OpenXepDataListener listener;
        /**
         * Created in the constructor so the limit time is set even when parsing finds nothing. It
         * is the object returned for any readable document.
         */
        private LDBTKDocumentModel model;
        private Context context;

        public XepDataTask(Context context,OpenXepDataListener listener,int litmitTime) {
            this.listener = listener;
            this.model=new LDBTKDocumentModel();
            this.model.setLitmitTime(litmitTime);
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so a listener can show progress before
            // any file work starts.
            if (listener!=null){
                listener.onStart();
            }
        }

        @Override
        protected LDBTKDocumentModel doInBackground(String... strings) {
            // Argument order is fixed by handleXepData: the document path first, then the image
            // folder path.
            return readDocument(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(LDBTKDocumentModel data) {
            super.onPostExecute(data);

            // data is null when either path is blank or the document file does not exist.
            // Listeners must handle that case.
            if (listener!=null){
                listener.onFinish(data);
            }
        }


        /**
         * A single list shared across all recursive jsonQuestionParams calls, so nested groups
         * append to the same list. Every call that completes its loop stores this same list object
         * on the model.
         */
        ArrayList<TKQuestionInterface> questionList=new ArrayList<>();

        /**
         * Returns null when a path is null or blank or the file is missing. Otherwise it returns
         * the model, which stays empty apart from the limit time if the text is blank. The image
         * folder path is only checked for non-blank here; it is passed on to each question.
         */
        private LDBTKDocumentModel readDocument(String xepDocumentPath,String xepImageFolderPath){
            LDBTKDocumentModel data=null;

            if (xepDocumentPath!=null&&xepDocumentPath.trim().length()!=0&&xepImageFolderPath!=null&&xepImageFolderPath.trim().length()!=0){
                File documentFile=new File(xepDocumentPath);

                if (documentFile!=null&&documentFile.exists()){
                    String document=FileUtil.readFileByChar(xepDocumentPath,"utf-8");

                    if (document!=null&&document.trim().length()!=0){
                        jsonDocumentParams(context,document,xepImageFolderPath);
                        data=model;
                    }
                    else {
                        data=model;
                    }
                }
            }

            return data;
        }

        /**
         * The paper is used only when paperId is a non-empty string; otherwise the model is left
         * untouched. Any failure here or in the recursive parse leaves paperId and title as set,
         * with the question list emptied.
         */
        private void jsonDocumentParams(Context context, String data, String imagePath){
            try {
                JSONObject jsonObject=new JSONObject(data);

                String paperId=null;

                if (jsonObject.has("paperId")&&!jsonObject.isNull("paperId")){
                    paperId=jsonObject.getString("paperId");
                }

                if (paperId!=null&&!TextUtils.isEmpty(paperId)){
                    String paperTitle=null;

                    if (jsonObject.has("paperTitle")&&!jsonObject.isNull("paperTitle")){
                        paperTitle=jsonObject.getString("paperTitle");
                    }

                    model.setPaperId(paperId);
                    model.setPaperTitle(paperTitle);

                    String questionsJson=null;

                    if (jsonObject.has("questions")&&!jsonObject.isNull("questions")){
                        questionsJson=jsonObject.getString("questions");
                    }

                    if (questionsJson!=null&&!TextUtils.isEmpty(questionsJson)){
                        // Cleared so the numbering and the collected questions start fresh before
                        // the walk.
                        questionList.clear();

                        // Passing 0 as the starting index makes the first leaf question number 1.
                        // The returned value is the total number of leaf questions accepted across
                        // all nesting levels.
                        int sum=jsonQuestionParams(context,questionsJson,0,imagePath,
                                paperId,paperTitle,false,null);

                        // Second pass: every question gets the same total. For example, three leaf
                        // questions give each one setSum(3) while keeping its own number of 1, 2
                        // or 3. The model's list is present here because the successful top-level
                        // jsonQuestionParams call set it.
                        for (int i=0;i<model.getQuesetions().size();i++){
                            TKQuestionInterface questionInterface=model.getQuesetions().get(i);

                            if (questionInterface!=null){
                                questionInterface.setSum(sum);
                            }
                        }
                    }
                }
            }catch (Exception e){
                // Guards against a model that never received a list. This happens when parsing
                // fails before any jsonQuestionParams call reaches setQuesetions.
                if (model.getQuesetions()!=null&&model.getQuesetions().size()>0){
                    model.getQuesetions().clear();
                }
            }
        }

        /**
         * data must be a JSON array of question objects. index is the number of leaf questions
         * already accepted before this call, and the method returns the updated count. isComolex
         * and content describe the enclosing group for nested calls; the top level passes false
         * and null.
         */
        private int jsonQuestionParams(Context context, String data, int index, String imagePath,
                                   String paperId, String paperTitle, boolean isComolex, String content){
            // Running counter that becomes each accepted question's number. It is threaded through
            // the recursion so numbering continues across groups instead of restarting.
            int sum=index;

            try {
                if (data!=null&&data.trim().length()!=0){
                    JSONArray jsonArray=new JSONArray(data);

                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject questionObject=jsonArray.getJSONObject(i);

                        if (questionObject!=null) {
                            // An object with its own "questions" array is a group, not a question;
                            // only its children are counted and added.
                            if (questionObject.has("questions") && !questionObject.isNull("questions")) {
                                String questions = questionObject.getString("questions");
                                Log.e("isComolex", "true");

                                String questionContent = null;

                                // org.json's isNull is also true for an absent key, so this alone
                                // covers a missing "content".
                                if (!questionObject.isNull("content")) {
                                    questionContent = questionObject.getString("content");
                                }


                                // Children inherit the group's content and are flagged as part of
                                // a group. For example, with sum at 2 and a group of two leaves,
                                // the children become numbers 3 and 4, and sum returns as 4.
                                sum = jsonQuestionParams(context, questions, sum, imagePath, paperId,
                                        paperTitle, true, questionContent);
                            } else {
                                Log.e("isComolex", "false");

                                String questionId = null;

                                if (questionObject.has("questionId") && !questionObject.isNull("questionId")) {
                                    questionId = questionObject.getString("questionId");
                                }

                                String questionContent = null;

                                if (questionObject.has("content") && !questionObject.isNull("content")) {
                                    questionContent = questionObject.getString("content");
                                }

                                String explanation = null;

                                if (questionObject.has("explanation") && !questionObject.isNull("explanation")) {
                                    explanation = questionObject.getString("explanation");
                                }

                                int difficulty = 0;

                                // Unlike the other fields, this has no isNull check. A JSON null
                                // here makes getInt throw, which ends parsing of the whole paper.
                                if (questionObject.has("difficulty")) {
                                    difficulty = questionObject.getInt("difficulty");
                                }

                                String question_type = null;

                                if (questionObject.has("type") && !questionObject.isNull("type")) {
                                    question_type = questionObject.getString("type");
                                }

                                // Objects with a missing, blank or unrecognised type are skipped
                                // without increasing sum. They leave no gap in the numbering.
                                if (question_type != null && question_type.trim().length() != 0) {
                                    if (question_type.equals("radio") || question_type.equals("checkbox")) {
                                        // Incremented before construction, so the question
                                        // receives its 1-based position among accepted leaf
                                        // questions.
                                        sum++;

                                        ArrayList<String> optionList = new ArrayList<>();

                                        if (questionObject.has("answer") && !questionObject.isNull("answer")) {
                                            JSONArray answers = questionObject.getJSONArray("answer");

                                            if (answers != null) {
                                                for (int j = 0; j < answers.length(); j++) {
                                                    String answer = answers.getString(j);

                                                    if (answer != null) {
                                                        optionList.add(answer);
                                                    }
                                                }
                                            }
                                        }

                                        ArrayList<Integer> answerList = new ArrayList<>();

                                        if (questionObject.has("correctAnswer") && !questionObject.isNull("correctAnswer")) {
                                            JSONArray correctAnswers = questionObject.getJSONArray("correctAnswer");

                                            if (correctAnswers != null) {
                                                for (int j = 0; j < correctAnswers.length(); j++) {
                                                    String correctAnswer = correctAnswers.getString(j);

                                                    if (correctAnswer != null) {
                                                        // Each correct-answer letter is upper-cased and
                                                        // converted to its position in
                                                        // Constants.Letter.RADIO_OPTIONS_LIST. Letters not
                                                        // found there are dropped rather than stored as -1.
                                                        if (Constants.Letter.RADIO_OPTIONS_LIST.indexOf(correctAnswer.toUpperCase()) != -1) {
                                                            answerList.add(Constants.Letter.RADIO_OPTIONS_LIST.indexOf(correctAnswer.toUpperCase()));
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // radio and checkbox share the same parsing. Only the
                                        // constructed class differs: single-choice or
                                        // multiple-choice.
                                        if (question_type.equals("radio")) {
                                            questionList.add(new TKSinpleChoice(context, paperTitle, paperId, questionId,
                                                    sum, 0, questionContent, optionList, answerList, explanation,
                                                    "" + difficulty, null, null, isComolex, content, imagePath, true));
                                        } else {
                                            questionList.add(new TKMultipleChoice(context, paperTitle, paperId, questionId,
                                                    sum, 0, questionContent, optionList, answerList, explanation,
                                                    "" + difficulty, null, null, isComolex, content, imagePath, true));
                                        }
                                    } else if (question_type.equals("blank") || question_type.equals("word")) {
                                        sum++;

                                        ArrayList<String> optionList = new ArrayList<>();

                                        if (questionObject.has("answer") && !questionObject.isNull("answer")) {
                                            JSONArray answers = questionObject.getJSONArray("answer");

                                            if (answers != null) {
                                                for (int j = 0; j < answers.length(); j++) {
                                                    String answer = answers.getString(j);

                                                    if (answer != null) {
                                                        optionList.add(answer);
                                                    }
                                                }
                                            }
                                        }

                                        // Fill-in and "word" answers stay as raw strings, not
                                        // option indexes. Here, unlike for options, entries are
                                        // added without a null check.
                                        ArrayList<String> answerList = new ArrayList<>();

                                        if (questionObject.has("correctAnswer") && !questionObject.isNull("correctAnswer")) {
                                            JSONArray correctAnswers = questionObject.getJSONArray("correctAnswer");

                                            if (correctAnswers != null) {
                                                for (int j = 0; j < correctAnswers.length(); j++) {
                                                    String correctAnswer = correctAnswers.getString(j);

                                                    answerList.add(correctAnswer);
                                                }
                                            }
                                        }

                                        // blank and word share parsing and differ only in the
                                        // class built.
                                        if (question_type.equals("blank")) {
                                            questionList.add(new TKBlank(context, paperTitle, paperId, questionId,
                                                    sum, 0, questionContent, optionList, answerList, explanation,
                                                    "" + difficulty, null, null, isComolex, content, imagePath));
                                        } else if (question_type.equals("word")) {
                                            questionList.add(new TKLetter(context, paperTitle, paperId, questionId,
                                                    sum, 0, questionContent, optionList, answerList, explanation,
                                                    "" + difficulty, null, null, isComolex, content, imagePath));
                                        }

                                    } else if (question_type.equals("trueOrFalse")) {
                                        sum++;

                                        ArrayList<String> optionList = new ArrayList<>();

                                        if (questionObject.has("answer") && !questionObject.isNull("answer")) {
                                            JSONArray answers = questionObject.getJSONArray("answer");

                                            if (answers != null) {
                                                for (int j = 0; j < answers.length(); j++) {
                                                    String answer = answers.getString(j);

                                                    if (answer != null) {
                                                        optionList.add(answer);
                                                    }
                                                }
                                            }
                                        }

                                        ArrayList<Integer> answerList = new ArrayList<>();

                                        if (questionObject.has("correctAnswer") && !questionObject.isNull("correctAnswer")) {
                                            JSONArray correctAnswers = questionObject.getJSONArray("correctAnswer");

                                            // True/false answers are matched against this
                                            // question's own options, not a letter table. For
                                            // example, options ["T","F"] with correctAnswer ["F"]
                                            // give [1]. With no options, answerList stays empty.
                                            if (correctAnswers != null && correctAnswers.length() > 0 && optionList.size() > 0) {
                                                for (int j = 0; j < correctAnswers.length(); j++) {
                                                    String correctAnswer = correctAnswers.getString(j);

                                                    if (correctAnswer != null && optionList.contains(correctAnswer)) {
                                                        answerList.add(optionList.indexOf(correctAnswer));
                                                    }
                                                }
                                            }
                                        }

                                        questionList.add(new TKJudge(context, paperTitle, paperId, questionId,
                                                sum, 0, questionContent, optionList, answerList, explanation,
                                                "" + difficulty, null, null, isComolex, content, imagePath, true));
                                    }
                                }
                            }
                        }
                    }

                    // Reached by every call, including nested ones, whose loop finishes. Each
                    // stores the same shared list, so the last call leaves the model holding all
                    // questions collected so far.
                    model.setQuesetions(questionList);
                }
            }catch (Exception e){
                // The paper-level handler drops the questions parsed so far.
                throw new RuntimeException(e);
            }

            // Equals the index passed in plus the number of leaf questions accepted in this
            // subtree.
            return sum;
        }
    }

    /**
     * Must be called from a thread that can run AsyncTask callbacks; the listener methods then run
     * on that thread. The limit time is stored on the model as given, without checks.
     */
    public static void handleXepData(Context context, OpenXepDataListener listener,
                                     String xepDocumentPath,String xepImageFolderPath,int litmitTime){
        XepDataTask task=new XepDataTask(context,listener,litmitTime);
        task.execute(xepDocumentPath,xepImageFolderPath);
    }

    /**
     * onStart fires before parsing begins. onFinish receives the model, or null when the paths are
     * unusable or the document file is missing.
     */
    public interface OpenXepDataListener{
        void onStart();
        void onFinish(LDBTKDocumentModel data);
    }
}
