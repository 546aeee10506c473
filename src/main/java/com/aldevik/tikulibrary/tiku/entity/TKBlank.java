package com.aldevik.tikulibrary.tiku.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.util.TKDBUtil;

import java.util.ArrayList;

/**
 * 填空题 (fill in the blank). It shows its stem and its resolution but takes no typed answer: the
 * answer is written on paper and sent as a picture. So it has no user answer and its answer state
 * is 3 (no auto-marking). It shows and keeps everything as a single choice does, without options;
 * its correct answers are texts, shown as they are.
 */
public class TKBlank extends TKSinpleChoice {
    /**
     * These are kept here because the parent gets no option or correct-answer lists. These are the
     * values the collect methods store.
     */
    private String topic;
    private ArrayList<String> answerList;
    private ArrayList<String> correctAnswerList;
    private String explanation;
    private String difficulty;
    private String comment;
    private ArrayList<String> examPoints;
    private boolean isComplex;
    private String complexTopic;
    private String imageFolderPath;
    private boolean isCorrectAnswerSet = false;

    public TKBlank(Context context, String paperName, String paperId, String questionId, int questionIndex, int questionSum, String topic, ArrayList<String> answerList, ArrayList<String> correctAnswerList, String explanation, String difficulty, String comment, ArrayList<String> examPoints, boolean isComplex, String complexTopic, String imageFolderPath) {
        // The parent gets null in place of the options and the correct answers, so it draws no
        // options.
        super(context, paperName, paperId, questionId, questionIndex, questionSum, topic, null, null, explanation, difficulty, comment, examPoints, isComplex, complexTopic, imageFolderPath, false);
        this.topic = topic;
        this.answerList = answerList;
        this.correctAnswerList = correctAnswerList;
        this.explanation = explanation;
        this.difficulty = difficulty;
        this.comment = comment;
        this.examPoints = examPoints;
        this.isComplex = isComplex;
        this.complexTopic = complexTopic;
        this.imageFolderPath = imageFolderPath;
    }

    @Override
    public int getType() {
        // Although this class inherits from the single choice, it reports its own type. TKLetter
        // overrides this again.
        return TKConstant.Question.QUESTION_TYPE_BLANK;
    }

    /**
     * The correct answers are joined by "，" in place of the "no correct answer" hint.
     */
    @Override
    public View getResolutionView(Context context) {
        View resolutionView = super.getResolutionView(context);
        // The flag keeps the text from being set again on later calls. It is set only when there
        // is at least one correct answer, so an empty or null list keeps the hint.
        if (!isCorrectAnswerSet && correctAnswerList != null && correctAnswerList.size() > 0) {
            // For example, ["A", "B"] gives "A，B" with a full-width comma.
            String correctAnswers = TextUtils.join("，", correctAnswerList);
            UbbView correctAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_view);
            // The answers go through the UBB parser, so markup and images in them are shown, with
            // images cached under imageFolderPath.
            correctAnswerView.setText(UbbHtml.fromHtml(correctAnswers, new UbbImageGetter(context, correctAnswers, correctAnswerView, imageFolderPath), null));
            isCorrectAnswerSet = true;
        }
        return resolutionView;
    }

    @Override
    public void collectExam(Context context) {
        // The three collect methods store the same fields through different TKDBUtil calls. The
        // answer lists are the string lists kept here.
        TKDBUtil.insertExamCollect(context, getPaperName(), getPaperId(), getQuestionId(), getType(), getQuestionIndex(), getSum(), topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, correctAnswerList, examPoints, imageFolderPath);
    }

    @Override
    public void collectResolution(Context context) {
        TKDBUtil.insertResolutionCollect(context, getPaperName(), getPaperId(), getQuestionId(), getType(), getQuestionIndex(), getSum(), topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, correctAnswerList, examPoints, imageFolderPath);
    }

    @Override
    public void collectError(Context context) {
        TKDBUtil.insertErrorCollect(context, getPaperName(), getPaperId(), getQuestionId(), getType(), getQuestionIndex(), getSum(), topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, correctAnswerList, examPoints, imageFolderPath);
    }
}
