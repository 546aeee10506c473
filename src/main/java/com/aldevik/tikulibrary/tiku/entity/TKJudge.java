/*
 * Shows a single-choice judgment question on two lazily built pages: an exam page where the user
 * picks one option, and a resolution page that shows the options with right or wrong marks, the
 * correct answer, the user's answer and its verdict, difficulty, exam points, explanation and
 * comment. The user's answer is kept as a list of option indices, persisted through TKDBUtil as a
 * comma-joined string keyed by questionId. Both pages share the font size in mFontSize and the day
 * or night state in mState, and are styled by walking their view trees. Each page is inflated and
 * filled once and then reused. Complex questions get a draggable split between the shared topic
 * and the question, and a popup draft window can be laid over a given root view.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.adapter.TKJudgeAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKJudgeResolutionAdapter;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKDBUtil;
import com.aldevik.tikulibrary.tiku.view.ListLinearlayout;
import com.aldevik.tikulibrary.tiku.view.MeasureLinearLayout;
import com.aldevik.tikulibrary.tiku.view.TKDraftView;

import java.util.ArrayList;

/**
 * Implements TKQuestionInterface for the judge question type. Each instance owns its inflated
 * views and the flags that mark them as filled, so repeated calls to getExamView or
 * getResolutionView return the same View objects instead of inflating new ones.
 */
public class TKJudge implements TKQuestionInterface {

    /**
     * Returned by getType and written with the question when it is saved to the exam, error or
     * resolution collections.
     */
    private final int type = TKConstant.Question.QUESTION_TYPE_JUDGE;

    /**
     * Created on the first fill of the exam page and bound to the Context passed to that call; it
     * is the only code that changes userAnswerList while the exam page is in use.
     */
    private JudgeItemClickListener mJudgeItemClickListener;

    // 请求加载数据标记
    private boolean isLoadUserData = false;   // 加载用户答案

    // 数据内容
    private String paperName;
    private String paperId;
    private String questionId;
    /**
     * Shown as the index text when a page is filled; setIndex changes only this field, so a page
     * that is already filled keeps the number it was built with.
     */
    private int questionIndex = 0;
    private int sum = 0;
    private String topic;
    private ArrayList<String> answerList;    // 选项内容
    private ArrayList<Integer> correctAnswerList;   // 正确答案
    /**
     * Holds indices into answerList. Clicks keep at most one entry, but getCacheAnswer can load
     * several from storage. It starts empty and is never replaced, only cleared and refilled, so
     * the null checks on it in other methods always pass.
     */
    private ArrayList<Integer> userAnswerList = new ArrayList<>();   // 用户答案
    private String difficulty;  // 难度
    private String explanation; //解析内容
    private String comment;     // 评论
    private ArrayList<String> examPoints;   // 考点
    private String imageFolderPath;
    /**
     * Chooses the complex layouts in both init methods and decides whether the complex topic view
     * and the drag listener are set up.
     */
    private boolean isComplex = false;
    private String complexTopic;

    // 考试页面控件
    private ViewGroup examView;
    /**
     * Set only at the end of getExamView and never reset, so the exam page is filled at most once
     * per instance.
     */
    private boolean isExamSetContent = false;   // true表示已经设置过内容
    private View examIndexBarDividelineView;
    private TextView examTitleTextView, examIndexTextView, examSumTextView;
    private UbbView examComplexTopicView, examTopicView;
    private ListLinearlayout examListLayout;
    // 考试页面控件(大题)
    private MeasureLinearLayout examComplexContentView,
            examDragView;
    /**
     * The view whose fixed height ComplexTouchListener changes while dragging; it sets how much
     * room the complex topic area gets.
     */
    private View examChangeView;

    // 解析页面控件
    private ViewGroup resolutionView;
    /**
     * Same one-time fill flag as isExamSetContent, but for the resolution page.
     */
    private boolean isResolutionSetContent = false; // true表示已经设置过内容
    /**
     * The three divider views are looked up only so setResolutionStateStyle can recolor them for
     * day or night.
     */
    private View resolutionIndexBarDividelineView, resolutionDivider1, resolutionDivider2, resolutionDivider3;
    private TextView resolutionTitleTextView, resolutionIndexTextView, resolutionSumTextView;
    private UbbView resolutionComplexTopicView;
    private UbbView resolutionTopicView, resolutionUbbView, resolutionHiniUbbView, commentHiniUbbView, commentUbbView, difficultyHiniUbbView, difficultyUbbView, examPointsUbbView, examPointsHiniUbbView;
    private UbbView resolutionCorrectAnswerHiniView,resolutionCorrectAnswerView;  // 共同的部分
    private UbbView resolutionUserAnswerHiniView, resolutionUserAnswerView; // 登录状态的部分
    private UbbView resolutionUserAnswerStateView;  //登陆共同的部分
    private ListLinearlayout resolutionListLayout;
    // 解析页面控件(大题)
    private MeasureLinearLayout resolutionComplexContentView, resolutionDragView;
    private View resolutionChangeView;

    // 绘制控件
    private int draftState = -1;    // 纪录当前draftView的状态0表示正常状态、1表示夜间模式
    /**
     * Created on the first showDraftWindow call with a non-null root and reused afterwards,
     * keeping the size it was given then.
     */
    private PopupWindow draftWindow;
    private View draftWindowView, draftToolbar;
    private TKDraftView draftView;
    private Button draftWindowCloseButton, draftWindowCleanButton, draftWindowUndoButton, draftWindowRedoButton;

    // 状态
    private float mFontSize;
    /**
     * Shared by both pages and by the click listener, which reads it to pick the day or night
     * option drawables.
     */
    private int mState = TKConstant.State.STATE_DAY;

    /**
     * Stores each list by reference, without copying. When isLoadUserData is true, the stored
     * answer is read at once so that answer checks and the resolution page can use it before any
     * click.
     */
    public TKJudge(Context context, String paperName, String paperId, String questionId, int questionIndex, int questionSum, String topic, ArrayList<String> answers,
                   ArrayList<Integer> correctAnswers, String explanation, String difficulty, String comment, ArrayList<String> examPoints, boolean isComplex, String complexTopic, String imageFolderPath, boolean isLoadUserData) {
        super();
        this.paperName = paperName;
        this.paperId = paperId;
        this.questionId = questionId;
        this.sum = questionSum;
        this.questionIndex = questionIndex;
        this.topic = topic;
        this.answerList = answers;
        this.correctAnswerList = correctAnswers;
        this.explanation = explanation;
        this.difficulty = difficulty;
        this.comment = comment;
        this.examPoints = examPoints;
        this.isComplex = isComplex;
        this.complexTopic = complexTopic;
        this.imageFolderPath = imageFolderPath;
        this.isLoadUserData = isLoadUserData;
        // Loading here, before any view exists, lets getAnswerState and the resolution adapter see
        // a saved answer even if the exam page is never opened.
        if (isLoadUserData) {
            getCacheAnswer(context);
        }
    }

    /**
     * 初始化考试页面
     */
    private void initExamView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only fills in a default when no size was set, so a size passed to setExamTextSize before
        // the first view is kept.
        if (mFontSize == 0) {
            mFontSize = context
                    .getResources()
                    .getDimension(R.dimen.tk_low_font_size);
        }
        if (!isComplex) {
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_judge_common_layout, null);
        } else {
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_judge_complex_layout, null);
            examComplexContentView = (MeasureLinearLayout) examView.findViewById(R.id.tk_content_view);
            examDragView = (MeasureLinearLayout) examView.findViewById(R.id.tk_drag_view);
            examChangeView = examView.findViewById(R.id.tk_change_view);
            // The listener sits on the content container, not on the drag bar, so its getY values
            // are measured from the top of the container.
            examComplexContentView.setOnTouchListener(new ComplexTouchListener(examComplexContentView,
                    examDragView, examChangeView));
        }
    }

    /**
     * 初始化解析页面
     */
    private void initResolutionView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
        }
        if (!isComplex) {
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_judge_resolution_commom_layout, null);
        } else {
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_judge_resolution_complex_layout, null);
            resolutionComplexContentView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_content_view);
            resolutionDragView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_drag_view);
            resolutionChangeView = resolutionView.findViewById(R.id.tk_resolution_change_view);
            resolutionComplexContentView.setOnTouchListener(new ComplexTouchListener(resolutionComplexContentView,
                    resolutionDragView, resolutionChangeView));
        }
    }

    @Override
    public View getExamView(Context context) {
        if (examView == null) {
            initExamView(context);
        }

        if (!isExamSetContent) {
            // 实例化事件
            mJudgeItemClickListener = new JudgeItemClickListener(context);

            examIndexBarDividelineView = examView.findViewById(R.id.tk_index_bar_dividerline_view);
            examTitleTextView = (TextView) examView.findViewById(R.id.tk_paper_name_textview);
            examIndexTextView = (TextView) examView.findViewById(R.id.tk_index_textview);
            examSumTextView = (TextView) examView.findViewById(R.id.tk_sum_textview);

            if (paperName != null) {
                examTitleTextView.setText(paperName);
            }
            // Converts the numbers to text: an index of 3 with a sum of 20 shows "3" and "/20".
            examIndexTextView.setText(questionIndex + "");
            examSumTextView.setText("/" + sum + "");

            // 设置大题题干
            if (isComplex) {
                // Looked up only for complex questions; a null complexTopic hides the view instead
                // of showing empty text.
                examComplexTopicView = (UbbView) examView.findViewById(R.id.tk_complex_topic_view);
                if (complexTopic != null) {
                    UbbImageGetter complexTopicImageGetter = new UbbImageGetter(context, complexTopic, examComplexTopicView, imageFolderPath);
                    examComplexTopicView.setFontSize(mFontSize);
                    examComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, complexTopicImageGetter, null));
                } else {
                    examComplexTopicView.setVisibility(View.GONE);
                }
            }
            // 设置题干
            examTopicView = (UbbView) examView.findViewById(R.id.tk_topic_view);
            // The topic goes through UbbHtml.fromHtml with an image getter bound to the same text,
            // target view and imageFolderPath; a null topic hides the view.
            if (topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context, topic, examTopicView, imageFolderPath);
                examTopicView.setFontSize(mFontSize);
                examTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                examTopicView.setVisibility(View.GONE);
            }

            // 答案列表
            if (answerList != null && answerList.size() > 0) {
                examListLayout = (ListLinearlayout) examView.findViewById(R.id.tk_answer_contrain);
                examListLayout.setAdapter(new TKJudgeAdapter(context, mFontSize, answerList, userAnswerList, imageFolderPath));
                examListLayout.setOnItemClickListener(mJudgeItemClickListener);
            }

            // Colors are applied after every view is found and filled, because the styling walks
            // the tree and uses examIndexBarDividelineView and examListLayout; the flag is set
            // only after the whole fill.
            setExamState(context, examView, mState);
            isExamSetContent = true;
        }

        return examView;
    }

    @Override
    public View getResolutionView(Context context) {
        if (resolutionView == null) {
            initResolutionView(context);
        }


        if (!isResolutionSetContent) {
            // These ids match the exam layout ids, so setColorByState skips the index text on this
            // page too.
            resolutionIndexBarDividelineView = resolutionView.findViewById(R.id.tk_index_bar_dividerline_view);
            resolutionTitleTextView = (TextView) resolutionView.findViewById(R.id.tk_paper_name_textview);
            resolutionIndexTextView = (TextView) resolutionView.findViewById(R.id.tk_index_textview);
            resolutionSumTextView = (TextView) resolutionView.findViewById(R.id.tk_sum_textview);

            if (paperName != null) {
                resolutionTitleTextView.setText(paperName);
            }
            resolutionIndexTextView.setText(questionIndex + "");
            resolutionSumTextView.setText("/" + sum + "");

            // 设置大题题干
            if (isComplex) {
                resolutionComplexTopicView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_complex_topic_view);
                if (complexTopic != null) {
                    UbbImageGetter complexTopicImageGetter = new UbbImageGetter(context, complexTopic, resolutionComplexTopicView, imageFolderPath);
                    resolutionComplexTopicView.setFontSize(mFontSize);
                    resolutionComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, complexTopicImageGetter, null));
                } else {
                    resolutionComplexTopicView.setVisibility(View.GONE);
                }
            }
            // Found before styling because setResolutionStateStyle recolors them; for a page that
            // was never filled they are null.
            resolutionDivider1 = resolutionView.findViewById(R.id.tk_resolution_divideline_view1);
            resolutionDivider2 = resolutionView.findViewById(R.id.tk_resolution_divideline_view2);
            resolutionDivider3 = resolutionView.findViewById(R.id.tk_resolution_divideline_view3);

            // 设置题干
            resolutionTopicView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_topic_view);
            if (topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context, topic, resolutionTopicView, imageFolderPath);
                resolutionTopicView.setFontSize(mFontSize);
                resolutionTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                resolutionTopicView.setVisibility(View.GONE);
            }

            // 答案列表
            if (answerList != null && answerList.size() > 0) {
                resolutionListLayout = (ListLinearlayout) resolutionView.findViewById(R.id.tk_resolution_answer_contrain);
                resolutionListLayout.setAdapter(new TKJudgeResolutionAdapter(context, mFontSize, answerList, userAnswerList, correctAnswerList, getAnswerState(), imageFolderPath));
            }
            // 正确答案
            resolutionCorrectAnswerHiniView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_hini_view);
            resolutionCorrectAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_view);
            resolutionCorrectAnswerHiniView.setFontSize(mFontSize);
            resolutionCorrectAnswerView.setFontSize(mFontSize);
            // Turns each correct index into its option text and joins the results with a
            // full-width comma. With options ["True","False"] and correct indices [1,5], index 1
            // gives "False" and index 5 is out of range, so the shown text is "False，" followed by
            // the unknown-answer hint.
            if (correctAnswerList != null && correctAnswerList.size() > 0 && answerList != null && answerList.size() > 0) {
                StringBuilder answerSb = new StringBuilder();
                String unknowAnswerHini = context.getResources().getString(R.string.tk_unknow_answer_hini);
                String itemAnswer;
                int letterIndex;
                for (int i = 0; i < correctAnswerList.size(); i++) {
                    letterIndex = correctAnswerList.get(i);
                    itemAnswer = null;
                    // An index below 0 or at or past the end of answerList is not read, which
                    // avoids an IndexOutOfBoundsException and falls through to the hint.
                    if (letterIndex >= 0 && letterIndex < answerList.size()) {
                        itemAnswer = answerList.get(letterIndex);
                    }
                    if (itemAnswer == null || TextUtils.isEmpty(itemAnswer)) {
                        itemAnswer = unknowAnswerHini;
                    }
                    // Only the last item has no separator, so a single index shows just its option
                    // text.
                    if (i == correctAnswerList.size() - 1) { // 最后一个
                        answerSb.append(itemAnswer);
                    }else {
                        answerSb.append(itemAnswer + "，");
                    }
                }
                resolutionCorrectAnswerView.setText(answerSb.toString());
            }else {
                // Also shown when there are correct indices but no options, because the loop needs
                // answerList to look them up.
                resolutionCorrectAnswerView.setText(context.getResources().getString(R.string.tk_have_not_correct_answer_hini));
            }
            resolutionUserAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_view);
            resolutionUserAnswerHiniView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_hini_view);
            resolutionUserAnswerView.setFontSize(mFontSize);
            resolutionUserAnswerHiniView.setFontSize(mFontSize);
            // 初始化用户答案
            if (isLoadUserData) {
                resolutionUserAnswerView.setVisibility(View.VISIBLE);
                resolutionUserAnswerHiniView.setVisibility(View.VISIBLE);
                // Uses the same index-to-text and join rules as the correct answer, so a stored
                // index of 2 with two options shows the unknown-answer hint.
                if (userAnswerList != null && userAnswerList.size() > 0 && answerList != null && answerList.size() > 0) {
                    StringBuilder answerSb = new StringBuilder();
                    String unknowAnswerHini = context.getResources().getString(R.string.tk_unknow_answer_hini);
                    String itemAnswer;
                    int letterIndex;
                    for (int i = 0; i < userAnswerList.size(); i++) {
                        letterIndex = userAnswerList.get(i);
                        itemAnswer = null;
                        if (letterIndex >= 0 && letterIndex < answerList.size()) {
                            itemAnswer = answerList.get(letterIndex);
                        }
                        if (itemAnswer == null || TextUtils.isEmpty(itemAnswer)) {
                            itemAnswer = unknowAnswerHini;
                        }
                        if (i == userAnswerList.size() - 1) { // 最后一个
                            answerSb.append(itemAnswer);
                        }else {
                            answerSb.append(itemAnswer + "，");
                        }
                    }
                    resolutionUserAnswerView.setText(answerSb.toString());
                }else {
                    // Shown when user data is enabled but nothing is stored or selected, or there
                    // are no options.
                    resolutionUserAnswerView.setText(context.getResources().getString(R.string.tk_have_not_user_answer_hini));
                }
            }else {
                resolutionUserAnswerView.setVisibility(View.GONE);
                resolutionUserAnswerHiniView.setVisibility(View.GONE);
            }

            resolutionUserAnswerStateView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_state_view);
            resolutionUserAnswerStateView.setFontSize(mFontSize);
            // A wrong answer and no answer share the wrong message; not needing an answer and any
            // unknown state share the needn't-answer message.
            if (isLoadUserData) {
                resolutionUserAnswerStateView.setVisibility(View.VISIBLE);
                switch (getAnswerState()) {
                    case TKConstant.AnswerState.ANSWERSTATE_WRONG:
                    case TKConstant.AnswerState.ANSWERSTATE_NOANSWER:
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_answer_wrong_hini));
                        break;
                    case TKConstant.AnswerState.ANSWERSTATE_RIGHT:
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_answer_right_hini));
                        break;
                    case TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER:
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_neednt_answer_hini));
                        break;
                    default:
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_neednt_answer_hini));
                        break;
                }
            }else {
                resolutionUserAnswerStateView.setVisibility(View.GONE);
            }

            // 难度
            difficultyHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_difficulty_hini_view);
            difficultyHiniUbbView.setFontSize(mFontSize);
            difficultyUbbView = (UbbView) resolutionView.findViewById(R.id.tk_difficulty_view);
            difficultyUbbView.setFontSize(mFontSize);
            if (difficulty != null && !TextUtils.isEmpty(difficulty)) {
                UbbImageGetter difficultyImageGetter = new UbbImageGetter(context, difficulty, difficultyUbbView, imageFolderPath);
                difficultyUbbView.setText(UbbHtml.fromHtml(difficulty, difficultyImageGetter, null));
            }else {
                difficultyUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_difficulty_hini));
            }

            // 考点
            examPointsHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_hini_view);
            examPointsHiniUbbView.setFontSize(mFontSize);
            examPointsUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_view);
            examPointsUbbView.setFontSize(mFontSize);
            if (examPoints != null && examPoints.size() > 0) {
                StringBuilder pointsSb = new StringBuilder();
                for (int i = 0; i < examPoints.size(); i++) {
                    // With one element the last-element branch would give the same result; this
                    // check just leaves the loop early.
                    if (examPoints.size() == 1) { // 只有一个元素
                        pointsSb.append(examPoints.get(i));
                        break;
                    }
                    if (i == examPoints.size() -1 ) {  // 最后一个元素
                        pointsSb.append(examPoints.get(i));
                    }else {
                        pointsSb.append(examPoints.get(i) + " ");
                    }
                }
                // The image getter is built on the joined string, so image references anywhere in
                // the points resolve against imageFolderPath.
                UbbImageGetter examPointsImageGetter = new UbbImageGetter(context, pointsSb.toString(), examPointsUbbView, imageFolderPath);
                examPointsUbbView.setText(UbbHtml.fromHtml(pointsSb.toString(), examPointsImageGetter, null));
            }else {
                examPointsUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_exam_points_hini));
            }

            // 解析
            resolutionUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_view);
            resolutionHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_hini_view);
            resolutionUbbView.setFontSize(mFontSize);
            resolutionHiniUbbView.setFontSize(mFontSize);
            if (explanation != null && !TextUtils.isEmpty(explanation)) {
                UbbImageGetter resolutionImageGetter = new UbbImageGetter(context, explanation, resolutionUbbView, imageFolderPath);
                resolutionUbbView.setText(UbbHtml.fromHtml(explanation, resolutionImageGetter, null));
            }else {
                resolutionUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_resolution_hini));
            }
            // 评论内容
            commentHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_hini_view);
            commentHiniUbbView.setFontSize(mFontSize);
            commentUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_view);
            commentUbbView.setFontSize(mFontSize);
            if (comment != null && !TextUtils.isEmpty(comment)) {
                UbbImageGetter commentImageGetter = new UbbImageGetter(context, comment, commentUbbView, imageFolderPath);
                commentUbbView.setText(UbbHtml.fromHtml(comment, commentImageGetter, null));
            }else {
                commentUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_comment_hini));
            }
            // Styling comes last because it recolors the divider fields and resolutionListLayout,
            // which are set only above.
            setResolutionStateStyle(context, resolutionView, mState);
            isResolutionSetContent = true;
        }

        return resolutionView;
    }

    /**
     * 获取缓存中的答案
     */
    @Override
    public String getCacheAnswer(Context context) {
        // 判断是否有答案了
        String userAnswers = TKDBUtil.getUserAnswers(context, questionId);
        if (userAnswers != null) {
            String[] answersIndex = userAnswers.split(",");
            userAnswerList.clear();
            for (String itemString : answersIndex) {
                userAnswerList.add(Integer.valueOf(itemString));
            }
        }
        return userAnswers;
    }

    /**
     * 判断是否有缓存答案
     */
    @Override
    public boolean isCacheAnswer(Context context) {
        return TKDBUtil.getUserAnswers(context, questionId) != null;
    }

    /**
     * 缓存当前试题的答案
     */
    @Override
    public void cacheAnswer(Context context) {
        if (userAnswerList.size() > 0) {
            String userAnswerString = "";
            int answerIndex;
            for (int i = 0; i < userAnswerList.size(); i++) {
                answerIndex = userAnswerList.get(i);
                if (i != userAnswerList.size() - 1) {
                    userAnswerString += answerIndex + ",";
                } else {
                    userAnswerString += answerIndex;
                }
            }
            TKDBUtil.pushUserAnswer(context, questionId, userAnswerString);
        }
    }

    /**
     * 获取当前试题的答案(如果没有答案将会返回null)
     */
    @Override
    public String getUserAnswer() {
        String userAnswerString = null;
        if (userAnswerList.size() > 0) {
            userAnswerString = "";
            int answerIndex;
            for (int i = 0; i < userAnswerList.size(); i++) {
                answerIndex = userAnswerList.get(i);
                if (i != userAnswerList.size() - 1) {
                    userAnswerString += answerIndex + ",";
                } else {
                    userAnswerString += answerIndex;
                }
            }
        }
        return userAnswerString;
    }

    /**
     * 是否存在答案
     */
    @Override
    public boolean isUserAnswered() {
        return userAnswerList.size() > 0;
    }

    /**
     * Handles clicks on the exam option list. The click position is taken to be the child index in
     * the parent, which the background loop below depends on.
     */
    private class JudgeItemClickListener implements ListLinearlayout.OnItemClickListener {

        private Context mContext;

        public JudgeItemClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onclick(ViewGroup parentview, View clickView, int position) {
            if (!userAnswerList.contains(position)) {
                // 根据选择项更换背景图片
                int childCount = parentview.getChildCount();
                View itemView;
                for (int i = 0; i < childCount; i++) {
                    itemView = parentview.getChildAt(i);
                    if (position == i) { // 点击选项
                        if (mState == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(itemView,
                                    R.drawable.tk_radio_selected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView,
                                    R.drawable.tk_radio_selected_night);
                        }
                    } else {
                        if (mState == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(itemView,
                                    R.drawable.tk_radio_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView,
                                    R.drawable.tk_radio_unselected_night);
                        }
                    }
                }
                // Clearing first makes the choice exclusive, so even several indices loaded from
                // storage collapse to the one just clicked.
                userAnswerList.clear();
                userAnswerList.add(position);
                // Sent after the list is updated, so any receiver that asks this question for its
                // answer gets the new index.
                mContext.sendBroadcast(new Intent("CENSUS_REFLESH"));
            }
        }

    }

    @Override
    public void setWatchMode(boolean isWatchMode) {
    }

    @Override
    public void showDraftWindow(final Context context, int state, View root,
                                int gravity, int x, int y) {
        if (root != null) {
            if (draftWindow == null) { // 如果不存在，创建绘制工具窗口
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                draftWindowView = mInflater.inflate(R.layout.tk_draft_layout, null);

                draftToolbar = draftWindowView.findViewById(R.id.tk_draft_toolbar);
                draftWindowCloseButton = (Button) draftWindowView.findViewById(R.id.tk_draftbar_close_btn);
                draftWindowCleanButton = (Button) draftWindowView.findViewById(R.id.tk_draftbar_clean_btn);
                draftWindowUndoButton = (Button) draftWindowView.findViewById(R.id.tk_draftbar_undo_btn);
                draftWindowRedoButton = (Button) draftWindowView.findViewById(R.id.tk_draftbar_redo_btn);
                draftView = (TKDraftView) draftWindowView.findViewById(R.id.tk_draft_view);

                draftWindow = new PopupWindow(context);
                draftWindow.setContentView(draftWindowView);
                // Measured sizes are 0 if root has not been measured yet, and these sizes are not
                // updated on later calls.
                draftWindow.setWidth(root.getMeasuredWidth());
                draftWindow.setHeight(root.getMeasuredHeight());
                draftWindow.setAnimationStyle(R.style.tk_census_window_anim_style);// 设置动画
                // Gives the popup a transparent color drawable as its background.
                draftWindow.setBackgroundDrawable(new ColorDrawable(0));

                // 为按钮添加点击事件
                View.OnClickListener draftClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int draftBtnId = v.getId();
                        if (draftBtnId == R.id.tk_draftbar_close_btn) {// 关闭图层
                            if (draftWindow.isShowing()) {
                                draftWindow.dismiss();
                            }
                        } else if (draftBtnId == R.id.tk_draftbar_clean_btn) { // 清除
                            draftView.cleanContent();
                        } else if (draftBtnId == R.id.tk_draftbar_undo_btn) { // 撤销
                            draftView.undo();
                        } else if (draftBtnId == R.id.tk_draftbar_redo_btn) { // 重做
                            draftView.redo();
                        }
                    }
                };
                draftWindowCloseButton.setOnClickListener(draftClickListener);
                draftWindowCleanButton.setOnClickListener(draftClickListener);
                draftWindowUndoButton.setOnClickListener(draftClickListener);
                draftWindowRedoButton.setOnClickListener(draftClickListener);
            }

            // Skipping the restyle when the state is unchanged avoids resetting the same drawables
            // each time the window is shown.
            if (draftState == -1 || draftState != state) {
                draftState = state;
                // Any state other than night gets the day colors and icons.
                if (draftState == TKConstant.State.STATE_NIGHT) { // 夜间模式
                    TKCommonUtil.resetBackgroundColor(draftToolbar,context.getResources().getColor(R.color.tk_toolbar_night_bg_color));
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton,R.drawable.tk_toolbar_close_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton,R.drawable.tk_clean_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton,R.drawable.tk_undo_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton, R.drawable.tk_redo_icon_night);
                } else { // 日间模式
                    TKCommonUtil.resetBackgroundColor(draftToolbar,context.getResources().getColor(R.color.tk_toolbar_day_bg_color));
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton,R.drawable.tk_toolbar_close_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton,R.drawable.tk_clean_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton,R.drawable.tk_undo_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton,R.drawable.tk_redo_icon);
                }
            }
            draftWindow.showAtLocation(root, gravity, x, y);//设置layout在PopupWindow中显示的位置
        }
    }

    @Override
    public void dismissDraftWindow() {
        if (draftWindow != null && draftWindow.isShowing()) {
            draftWindow.dismiss();
        }
    }

    @Override
    public boolean isDraftShowing() {
        return draftWindow != null ? draftWindow.isShowing() : false;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getPaperName() {
        return paperName;
    }

    @Override
    public String getPaperId() {
        return paperId;
    }

    @Override
    public String getQuestionId() {
        return questionId;
    }

    @Override
    public int getQuestionIndex() {
        return questionIndex;
    }

    /**
     * 设置字体大小
     *
     * @param textsize 字体大小（单位：px）
     */
    @Override
    public void setExamTextSize(float textsize) {
        // examView may still be null before the first getExamView, and setFontSize then does
        // nothing while the size is still remembered.
        mFontSize = textsize;
        // Only the exam tree is resized, but mFontSize is shared, so a resolution page filled
        // later also uses this size.
        setFontSize(examView, mFontSize);
    }

    @Override
    public void setExamState(Context context, int state) {
        // The exam and resolution pages also share mState, so each setter restyles its own page
        // even when the other setter has already stored the same state.
        mState = state;
        // Does nothing to the views while examView is null; the stored mState is then used by the
        // first getExamView fill.
        setExamState(context, examView, state);
    }

    @Override
    public void setResolutionTextSize(float textsize) {
        mFontSize = textsize;
        setFontSize(resolutionView, mFontSize);
    }

    @Override
    public void setResolutionState(Context context, int state) {
        // Restyles only the resolution page, including its option marks, which are worked out
        // again from the current answer state.
        mState = state;
        setResolutionStateStyle(context, resolutionView, mState);
    }

    @Override
    public int getAnswerState() {
        int result = 0;
        if (correctAnswerList != null && correctAnswerList.size() > 0) {
            if (userAnswerList != null && userAnswerList.size() > 0) {// 判断答案是否合法
                if(userAnswerList.get(0) == correctAnswerList.get(0)){
                    result = TKConstant.AnswerState.ANSWERSTATE_RIGHT;// 用户答案正确
                }else {
                    result = TKConstant.AnswerState.ANSWERSTATE_WRONG;// 用户答案错误
                }
            }else {
                result = TKConstant.AnswerState.ANSWERSTATE_NOANSWER;// 未答题
            }
        }else {
            result = TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER;// 无需作答
        }
        return result;
    }

    @Override
    public boolean isCollectExam(Context context) {
        return TKDBUtil.isExamCollect(context, questionId);
    }

    @Override
    public void collectExam(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertExamCollect(context, paperName, paperId, questionId,
                type, questionIndex, sum, topic, explanation,
                difficulty, comment, isComplex, complexTopic, answerList,
                iCorrectAnswers, examPoints, imageFolderPath);
    }

    @Override
    public boolean cancelCollectExam(Context context) {
        return TKDBUtil.deleteExamCollect(context, questionId);
    }

    @Override
    public boolean isCollectResolution(Context context) {
        return TKDBUtil.isResolutionCollect(context, questionId);
    }

    @Override
    public boolean isCollectError(Context context) {
        return TKDBUtil.isErrorCollect(context, questionId);
    }

    @Override
    public void collectError(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertErrorCollect(context, paperName, paperId, questionId,
                type, questionIndex, sum, topic, explanation,
                difficulty, comment, isComplex, complexTopic, answerList,
                iCorrectAnswers, examPoints, imageFolderPath);
    }

    @Override
    public boolean cancelCollectError(Context context) {
        return TKDBUtil.deleteErrorCollect(context, questionId);
    }

    @Override
    public void collectResolution(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertResolutionCollect(context, paperName, paperId, questionId,
                type, questionIndex, sum, topic, explanation,
                difficulty, comment, isComplex, complexTopic, answerList,
                iCorrectAnswers, examPoints, imageFolderPath);
    }

    @Override
    public boolean cancelCollectResolution(Context context) {
        return  TKDBUtil.deleteResolutionCollect(context, questionId);
    }

    /**
     * Walks the view tree depth first: each UbbView gets the size and any other ViewGroup is
     * searched again. Plain TextViews are left as they are, and a null root, as before the first
     * fill, does nothing.
     */
    private void setFontSize(ViewGroup contentView, float textsize) {
        if (contentView != null) {
            int childCount = contentView.getChildCount();
            View itemView;
            for (int viweIndex = 0; viweIndex < childCount; viweIndex++) {
                itemView = contentView.getChildAt(viweIndex);
                if (itemView instanceof UbbView) {
                    ((UbbView) itemView).setFontSize(textsize);
                } else if (itemView instanceof ViewGroup) {
                    setFontSize((ViewGroup) itemView, textsize);
                }
            }
        }
    }

    /**
     * Recolors all leaf texts, restyles the option backgrounds, and sets the page background,
     * index divider and, for complex questions, the drag bar. Any state other than night is
     * treated as day.
     */
    private void setExamState(Context context, ViewGroup contentView, int state) {
        if (contentView != null) {
            setColorByState(context, contentView, state);
            // examListLayout is null when the question has no options; the helper checks for this.
            changeExamAnswerStyleByState(examListLayout, state);
            if (state == TKConstant.State.STATE_NIGHT) {
                TKCommonUtil.resetBackgroundColor(examView, context
                        .getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil
                        .resetBackgroundColor(examIndexBarDividelineView, context
                                .getResources().getColor(
                                        R.color.tk_indexbar_night_divideline_color));
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView,
                            R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(examView, context
                        .getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, context
                        .getResources().getColor(
                                R.color.tk_indexbar_divideline_color));
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView,
                            R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }

    /**
     * The resolution version of setExamState, which also recolors the three dividers; those must
     * have been found already, which getResolutionView does before calling it.
     */
    private void setResolutionStateStyle(Context context, ViewGroup contentView,
                                        int state) {
        if (contentView != null) {
            setColorByState(context, contentView, state);
            // Works out the right and wrong marks again from getAnswerState, so a resolution page
            // restyled after the answer changed shows the new verdict.
            changeResolutionAnswerStyleByState(resolutionListLayout, state);
            if (state == TKConstant.State.STATE_NIGHT) {
                TKCommonUtil.resetBackgroundColor(resolutionView,
                        context.getResources().getColor(
                                R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(
                        resolutionIndexBarDividelineView,
                        context.getResources()
                                .getColor(
                                        R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(
                        resolutionDivider1,
                        context.getResources()
                                .getColor(
                                        R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(
                        resolutionDivider2,
                        context.getResources()
                                .getColor(
                                        R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(
                        resolutionDivider3,
                        context.getResources()
                                .getColor(
                                        R.color.tk_indexbar_night_divideline_color));
                if (resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(resolutionDragView,
                            R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(resolutionView,
                        context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(
                        resolutionIndexBarDividelineView,
                        context.getResources().getColor(
                                R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(
                        resolutionDivider1,
                        context.getResources().getColor(
                                R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(
                        resolutionDivider2,
                        context.getResources().getColor(
                                R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(
                        resolutionDivider3,
                        context.getResources().getColor(
                                R.color.tk_indexbar_divideline_color));
                if (resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(resolutionDragView,
                            R.drawable.tk_tap_btn_bg);
                }
            }
        }

    }

    // 改变选择项目的颜色(考试界面)
    private void changeExamAnswerStyleByState(
            ListLinearlayout answerContrain, int state) {
        if (answerContrain != null) {
            if (userAnswerList.size() > 0) {
                int userAnswerIndex = userAnswerList.get(0);

                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    if (i == userAnswerIndex) {// 用户答案
                        if (mState == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(
                                    answerContrain.getChildAt(i),
                                    R.drawable.tk_radio_selected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(
                                    answerContrain.getChildAt(i),
                                    R.drawable.tk_radio_selected_night);
                        }
                    } else {// 没有被选择到的答案
                        if (state == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(
                                    answerContrain.getChildAt(i),
                                    R.drawable.tk_radio_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(
                                    answerContrain.getChildAt(i),
                                    R.drawable.tk_radio_unselected_night);
                        }
                    }
                }
            } else {
                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    if (state == TKConstant.State.STATE_DAY) {
                        TKCommonUtil.resetBackgroundDrawable(
                                answerContrain.getChildAt(i),
                                R.drawable.tk_radio_unselected);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(
                                answerContrain.getChildAt(i),
                                R.drawable.tk_radio_unselected_night);
                    }
                }
            }
        }
    }

    /**
     * 改变选择项目的颜色(解析界面) 1、正确的选择项目：一定是不带选项 2、当存在答案时如果与正确答案不同则是错误 3、当不存在答案时则是未答题（不必带选项）
     * answerContrain必须是一个linearlayoutt
     */
    private void changeResolutionAnswerStyleByState(
            ListLinearlayout answerContrain, int state) {
        if (answerContrain != null) {
            // Worked out once before the loop so every child is judged against the same verdict.
            int answerState = getAnswerState();

            View itemView;
            for (int i = 0; i < answerContrain.getChildCount(); i++) {
                itemView = answerContrain.getChildAt(i);
                switch (answerState) {
                    case TKConstant.AnswerState.ANSWERSTATE_WRONG:// 用户答案错误
                        if (correctAnswerList != null
                                && correctAnswerList.contains(i)) { // 说明当前是正确选项
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_right_night);
                            }
                        } else if (userAnswerList != null
                                && userAnswerList.contains(i)) {// 用户的错误答案 // 选中了此选项
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_wrong);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_wrong_night);
                            }
                        } else {
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_unselected_night);
                            }
                        }
                        break;
                    case TKConstant.AnswerState.ANSWERSTATE_RIGHT: // 答对
                    case TKConstant.AnswerState.ANSWERSTATE_NOANSWER: // 未答题
                    case TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER: // 无需作答
                        if (correctAnswerList != null
                                && correctAnswerList.contains(i)) { // 说明当前是正确选项
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_right_night);
                            }
                        } else {
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_radio_unselected_night);
                            }
                        }
                        break;
                    default:
                        if (state == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(itemView,
                                    R.drawable.tk_radio_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView,
                                    R.drawable.tk_radio_unselected_night);
                        }
                        break;
                }

            }
        }
    }

    /**
     * UbbView is checked before TextView, so a view that passes both checks gets the UbbView color
     * setter; views of any other type are left as they are.
     */
    private void setFontColor(View view, int color) {
        if (view != null) {
            // 设置Textview的颜色
            if (view instanceof UbbView) {
                ((UbbView) view).setFontColor(color);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    /**
     * Colors one leaf view. Both pages use tk_index_textview for their index, so neither page's
     * index number takes the day or night font color.
     */
    private void setColorByState(Context context, View view, int state) {
        if (view.getId() != R.id.tk_index_textview) {// 排除索引的颜色
            if (state == TKConstant.State.STATE_NIGHT) {
                setFontColor(view,
                        context.getResources().getColor(R.color.tk_night_font_color));
            } else {
                setFontColor(view,
                        context.getResources().getColor(R.color.tk_day_font_color));
            }
        }
    }

    /**
     * Java picks the overload from the static type, so the cast sends nested containers back here
     * and leaves go to the View overload; containers themselves never get a font color, only their
     * leaves.
     */
    private void setColorByState(Context context, ViewGroup viewGroup, int state) {
        int childCount = viewGroup.getChildCount();
        View itemView;
        for (int viweIndex = 0; viweIndex < childCount; viweIndex++) {
            itemView = viewGroup.getChildAt(viweIndex);
            if (itemView instanceof ViewGroup) { // 容器
                setColorByState(context, (ViewGroup) itemView, state);
            } else { // 非容器
                setColorByState(context, itemView, state);
            }
        }
    }

    /**
     * 拖动
     *
     */
    private class ComplexTouchListener implements View.OnTouchListener {

        /**
         * The gap between the touch point and the change view's bottom edge at touch-down, so the
         * edge keeps the same distance from the finger while moving. Starts at -1 until the first
         * down event.
         */
        private int deviation = -1;// 偏移量
        private MeasureLinearLayout mainContrain, moveBar;
        private View mChangeView;

        public ComplexTouchListener(MeasureLinearLayout contrain, MeasureLinearLayout bar,
                                    View changeView) {
            mainContrain = contrain;
            moveBar = bar;
            mChangeView = changeView;
        }

        @Override
        public boolean onTouch(View touchView, MotionEvent event) {
            // getY is measured from the top of the content container that received the event,
            // which is the same frame the change view's height grows from.
            int moveY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 使用mChangeView的高度计算deviation
                    int mChangeViewHeight = mChangeView.getHeight();
                    // Replaces any weight-based height with the current pixel height and weight 0,
                    // so later height changes take effect instead of being overridden by weight
                    // sharing.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                    params.height = mChangeViewHeight;
                    params.weight = 0;
                    // With a change view 300 px tall and a touch at y = 320, the deviation is 20;
                    // moving to y = 400 then gives a height of 380.
                    deviation = moveY - mChangeViewHeight;
                    mChangeView.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int contrainHeight = mainContrain.getViewHeight();
                    int moveBarHeight = moveBar.getViewHeight();
                    // With a container 600 px high and a bar 40 px high, the change view can grow
                    // to at most 560 px, which keeps the bar inside the container.
                    int maxMoveHeight = contrainHeight - moveBarHeight;
                    int minMoveHeight = 0;// 手指能移动的最小高度
                    int moveLength = moveY - deviation;
                    LinearLayout.LayoutParams mParams;
                    if (moveLength < minMoveHeight) {// 当小于最小长度时
                        mParams = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = minMoveHeight;
                        mParams.weight = 0;
                        mChangeView.setLayoutParams(mParams);
                    } else if (moveLength >= maxMoveHeight) {// 当大于最大长度时
                        mParams = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = maxMoveHeight;
                        mParams.weight = 0;
                        mChangeView.setLayoutParams(mParams);
                    } else {
                        mParams = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = moveLength;
                        mParams.weight = 0;
                        mChangeView.setLayoutParams(mParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning true for every event, including the down event, keeps the move events of
            // the gesture coming to this listener.
            return true;
        }

    }

    @Override
    public int getIndex() {
        return questionIndex;
    }

    @Override
    public int getSum() {
        return sum;
    }

    @Override
    public void setIndex(int index) {
        this.questionIndex = index;
    }

    @Override
    public void setSum(int sum) {
        this.sum = sum;
    }
}
