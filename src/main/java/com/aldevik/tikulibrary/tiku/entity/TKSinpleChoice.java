/*
 * Builds and runs the two screens of one single-choice question. The answering view lets the user
 * pick one option. The resolution view shows the correct answer, the user's answer and its
 * verdict, plus difficulty, exam points, explanation and comment. Both views are inflated on first
 * request and filled only once, with text rendered through UbbHtml and an image getter rooted at
 * the question's image folder. The chosen option lives in userAnswerList: the click listener
 * overwrites it, TKDBUtil stores it as a comma-separated string, and the resolution view and
 * answer-state check read it back. Font size and day/night state are shared fields that the
 * setters re-apply by walking each view tree.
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
import com.aldevik.tikulibrary.tiku.adapter.TKSinpleChoiceAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKSinpleChoiceResolutionAdapter;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKDBUtil;
import com.aldevik.tikulibrary.tiku.view.ListLinearlayout;
import com.aldevik.tikulibrary.tiku.view.MeasureLinearLayout;
import com.aldevik.tikulibrary.tiku.view.TKDraftView;

import java.util.ArrayList;

/**
 * One instance per question that owns its inflated views, so repeated getExamView or
 * getResolutionView calls return the same View objects instead of building new ones.
 */
public class TKSinpleChoice implements TKQuestionInterface {

    /**
     * Fixed at the single-choice constant; getType returns it and every collect call stores it
     * with the question.
     */
    private final int type = TKConstant.Question.QUESTION_TYPE_SINPLECHOICE;//题目类型
    private String paperName;//所属试卷名称
    private String paperId;//所属试卷ID
    private String questionId;//题目ID
    private int questionIndex = 0;//题目序号
    private int sum = 0;//本试卷题目总数
    private String topic;//题干
    private String complexTopic;//复合题题干
    private boolean isComplex = false;//是否是复合题
    private ArrayList<String> answerList;//答案选项
    /**
     * Holds option indexes, not labels. The click listener keeps at most one entry here, but
     * getCacheAnswer can load several from storage.
     */
    private ArrayList<Integer> userAnswerList;//用户答案
    /**
     * Holds option indexes. An empty or null list means the question has no key: getAnswerState
     * then reports NEEDNTANSWER and the resolution view shows the no-correct-answer hint.
     */
    private ArrayList<Integer> correctAnswerList;//正确答案
    private boolean isLoadUserData;//是否加载用户提交的数据
    private String explanation;//题目解析
    private String difficulty;//难度
    private String comment;//点评
    private ArrayList<String> examPoints;//考点

    /**
     * Null until initExamView runs. The plain or complex layout is picked by isComplex, and only
     * the complex one has the drag and change views; those stay null otherwise.
     */
    private ViewGroup examView;//试题View
    private MeasureLinearLayout examComplexContentView;
    private UbbView examComplexTopicView;//复合题题干
    private UbbView examTopicView;//题干
    private ListLinearlayout examListLayout;//答案选项
    private MeasureLinearLayout examDragView;//复合题题目与答案之间的分隔条
    private View examChangeView;//改变试题高度的控件
    private View examIndexBarDividelineView;
    private TextView examTitleTextView;
    private TextView examIndexTextView;
    private TextView examSumTextView;

    /**
     * Null until the first getResolutionView call, then built from the plain or complex resolution
     * layout.
     */
    private ViewGroup resolutionView;//解析View
    private View resolutionIndexBarDividelineView;
    private View resolutionDivider1;
    private View resolutionDivider2;
    private View resolutionDivider3;
    private TextView resolutionTitleTextView;
    private TextView resolutionIndexTextView;
    private TextView resolutionSumTextView;
    private MeasureLinearLayout resolutionComplexContentView;
    private UbbView resolutionComplexTopicView;//复合题题干
    private UbbView resolutionTopicView;//题干
    private ListLinearlayout resolutionListLayout;//答案选项
    private MeasureLinearLayout resolutionDragView;//复合题题目与答案之间的分隔条
    private View resolutionChangeView;//改变试题高度的控件
    private UbbView resolutionCorrectAnswerHiniView;
    private UbbView resolutionCorrectAnswerView;
    private UbbView resolutionUserAnswerHiniView;
    private UbbView resolutionUserAnswerView;
    private UbbView resolutionUserAnswerStateView;
    private UbbView resolutionHiniUbbView;
    private UbbView resolutionUbbView;
    private UbbView commentHiniUbbView;
    private UbbView commentUbbView;
    private UbbView difficultyHiniUbbView;
    private UbbView difficultyUbbView;
    private UbbView examPointsHiniUbbView;
    private UbbView examPointsUbbView;

    /**
     * Zero until a setter stores a size or a view is first built; at that point the
     * tk_low_font_size dimension is used. Both views read this one value.
     */
    private float mFontSize;
    private int mState = TKConstant.State.STATE_DAY;//0代表白天，1代表黑夜
    private SinpleItemClickListener mSinpleItemClickListener;
    /**
     * Set once the exam view's content has been bound, so later getExamView calls skip binding.
     * Index, sum or text changes made afterwards are not written into the view already built.
     */
    private boolean isExamSetContent = false;
    /**
     * The same guard for the resolution view. The user-answer and verdict texts there are written
     * once, when it is first built, so a choice made later does not change those texts.
     */
    private boolean isResolutionSetContent = false;

    /**
     * Passed to every UbbImageGetter so images referenced in the text are resolved against this
     * folder; it is also stored with each collected question.
     */
    private String imageFolderPath;
    /**
     * Created on first use by showDraftWindow and reused for the object's lifetime, together with
     * the draft view, toolbar and button fields below.
     */
    private PopupWindow draftWindow;
    private View draftWindowView;
    private TKDraftView draftView;
    private View draftToolbar;
    private Button draftWindowCloseButton;
    private Button draftWindowCleanButton;
    private Button draftWindowUndoButton;
    private Button draftWindowRedoButton;
    /**
     * Last theme applied to the draft toolbar; -1 means none yet, so the first showDraftWindow
     * call always styles it.
     */
    private int draftState = -1;

    /**
     * Stores the question data in fields; the lists are kept by reference, not copied. When
     * isLoadUserData is true, the stored answer is read from TKDBUtil here, so the object starts
     * with the user's previous choice.
     */
    public TKSinpleChoice(Context context, String paperName, String paperId, String questionId, int questionIndex, int questionSum, String topic, ArrayList<String> answerList, ArrayList<Integer> correctAnswerList, String explanation, String difficulty, String comment, ArrayList<String> examPoints, boolean isComplex, String complexTopic, String ImageFolderPath, boolean isLoadUserData) {
        this.paperName = paperName;
        this.paperId = paperId;
        this.questionId = questionId;
        this.sum = questionSum;
        this.questionIndex = questionIndex;
        this.topic = topic;
        this.answerList = answerList;
        this.correctAnswerList = correctAnswerList;
        this.explanation = explanation;
        this.difficulty = difficulty;
        this.comment = comment;
        this.examPoints = examPoints;
        this.isComplex = isComplex;
        this.complexTopic = complexTopic;
        this.imageFolderPath = ImageFolderPath;
        this.isLoadUserData = isLoadUserData;
        // Must exist before getCacheAnswer runs just below, since that method clears and refills
        // this list.
        userAnswerList = new ArrayList<Integer>();
        if (isLoadUserData) {
            getCacheAnswer(context);
        }
    }

    /**
     * Inflates the plain or complex layout with no parent, so the caller decides where it is
     * attached. For complex questions it also wires the drag handle: touches on the content view
     * resize the change view between the stem and the options.
     */
    private void initExamView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fills in the default only when no size was stored yet, so a size set through
        // setExamTextSize before the view exists is kept.
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
        }
        if (!isComplex) {
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_sinplechoice_common_layout, null);
        } else {
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_sinplechoice_complex_layout, null);
            examComplexContentView = (MeasureLinearLayout) examView.findViewById(R.id.tk_content_view);
            examDragView = (MeasureLinearLayout) examView.findViewById(R.id.tk_drag_view);
            examChangeView = examView.findViewById(R.id.tk_change_view);
            examComplexContentView.setOnTouchListener(new ComplexTouchListener(examComplexContentView, examDragView, examChangeView));
        }
    }

    /**
     * Works like initExamView for the resolution layouts, with its own ComplexTouchListener
     * instance and therefore its own drag offset.
     */
    private void initResolutionView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
        }
        if (!isComplex) {
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_sinplechoice_resolution_commom_layout, null);
        } else {
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_sinplechoice_resolution_complex_layout, null);
            resolutionComplexContentView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_content_view);
            resolutionDragView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_drag_view);
            resolutionChangeView = resolutionView.findViewById(R.id.tk_resolution_change_view);
            resolutionComplexContentView.setOnTouchListener(new ComplexTouchListener(resolutionComplexContentView, resolutionDragView, resolutionChangeView));
        }
    }

    /**
     * Builds on the first call and binds content once. setExamStateStyle runs last because it
     * reads examListLayout and the index-bar divider, which are only looked up earlier in this
     * block.
     */
    @Override
    public View getExamView(Context context) {
        if (examView == null) {
            initExamView(context);
        }
        // The flag is set only at the end of this block, after every view has been looked up and
        // filled.
        if (!isExamSetContent) {
            // The listener keeps this context for sending its broadcast, so it is created together
            // with the first binding.
            mSinpleItemClickListener = new SinpleItemClickListener(context);
            examIndexBarDividelineView = examView.findViewById(R.id.tk_index_bar_dividerline_view);
            examTitleTextView = (TextView) examView.findViewById(R.id.tk_paper_name_textview);
            examIndexTextView = (TextView) examView.findViewById(R.id.tk_index_textview);
            examSumTextView = (TextView) examView.findViewById(R.id.tk_sum_textview);
            if (paperName != null) {
                examTitleTextView.setText(paperName);
            }
            // Shows the numbers as plain text, e.g. index 3 of a 20-question paper displays "3"
            // and "/20".
            examIndexTextView.setText(questionIndex + "");
            examSumTextView.setText("/" + sum);
            // The complex-stem view exists only in the complex layout; a null complexTopic hides
            // it instead of leaving an empty block.
            if (isComplex) {
                examComplexTopicView = (UbbView) examView.findViewById(R.id.tk_complex_topic_view);
                if (complexTopic != null) {
                    UbbImageGetter complexTopicImageGetter = new UbbImageGetter(context, complexTopic, examComplexTopicView, imageFolderPath);
                    examComplexTopicView.setFontSize(mFontSize);
                    examComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, complexTopicImageGetter, null));
                } else {
                    examComplexTopicView.setVisibility(View.GONE);
                }
            }
            examTopicView = (UbbView) examView.findViewById(R.id.tk_topic_view);
            if (topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context, topic, examTopicView, imageFolderPath);
                examTopicView.setFontSize(mFontSize);
                examTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                examTopicView.setVisibility(View.GONE);
            }
            // With no options the list layout is never looked up, so examListLayout stays null and
            // the style code skips the option backgrounds.
            if (answerList != null && answerList.size() > 0) {
                examListLayout = (ListLinearlayout) examView.findViewById(R.id.tk_answer_contrain);
                // The adapter receives userAnswerList itself, so the choice the click listener
                // writes later lands in the same list the adapter was built with.
                examListLayout.setAdapter(new TKSinpleChoiceAdapter(context, mFontSize, answerList, userAnswerList, imageFolderPath));
                examListLayout.setOnItemClickListener(mSinpleItemClickListener);
            }
            // Walks the whole tree so that every UbbView, including those inside the adapter's
            // rows, gets mFontSize.
            setFontSize(examView, mFontSize);
            setExamStateStyle(context, examView, mState);
            isExamSetContent = true;
        }
        return examView;
    }

    /**
     * Builds the resolution view once. Unlike the exam view it attaches no click listener, so the
     * options are display only. The answer state is computed at this moment for the adapter and
     * the verdict text.
     */
    @Override
    public View getResolutionView(Context context) {
        if (resolutionView == null) {
            initResolutionView(context);
        }
        if (!isResolutionSetContent) {
            resolutionIndexBarDividelineView = resolutionView.findViewById(R.id.tk_index_bar_dividerline_view);
            resolutionTitleTextView = (TextView) resolutionView.findViewById(R.id.tk_paper_name_textview);
            resolutionIndexTextView = (TextView) resolutionView.findViewById(R.id.tk_index_textview);
            resolutionSumTextView = (TextView) resolutionView.findViewById(R.id.tk_sum_textview);
            if (paperName != null) {
                resolutionTitleTextView.setText(paperName);
            }
            resolutionIndexTextView.setText(questionIndex + "");
            resolutionSumTextView.setText("/" + sum);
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
            resolutionDivider1 = resolutionView.findViewById(R.id.tk_resolution_divideline_view1);
            resolutionDivider2 = resolutionView.findViewById(R.id.tk_resolution_divideline_view2);
            resolutionDivider3 = resolutionView.findViewById(R.id.tk_resolution_divideline_view3);
            resolutionTopicView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_topic_view);
            if (topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context, topic, resolutionTopicView, imageFolderPath);
                resolutionTopicView.setFontSize(mFontSize);
                resolutionTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                resolutionTopicView.setVisibility(View.GONE);
            }
            if (answerList != null && answerList.size() > 0) {
                resolutionListLayout = (ListLinearlayout) resolutionView.findViewById(R.id.tk_resolution_answer_contrain);
                // The adapter gets references to both answer lists plus the answer state as
                // computed right now.
                resolutionListLayout.setAdapter(new TKSinpleChoiceResolutionAdapter(context, mFontSize, answerList, userAnswerList, correctAnswerList, getAnswerState(), imageFolderPath));
            }
            resolutionCorrectAnswerHiniView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_hini_view);
            resolutionCorrectAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_view);
            resolutionCorrectAnswerHiniView.setFontSize(mFontSize);
            resolutionCorrectAnswerView.setFontSize(mFontSize);
            // Turns option indexes into labels from RADIO_OPTIONS_LIST, e.g. [0, 2] yields the
            // labels at positions 0 and 2 joined by a full-width comma. Indexes outside that list
            // are skipped.
            if (correctAnswerList != null && correctAnswerList.size() > 0) {
                StringBuilder answerSb = new StringBuilder();
                for (int i = 0; i < correctAnswerList.size(); i++) {
                    int index = correctAnswerList.get(i);
                    if (index >= 0 && index < TKConstant.Letter.RADIO_OPTIONS_LIST.size()) {
                        if (i == (correctAnswerList.size() - 1)) {
                            answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(index));
                        } else {
                            answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(index) + "，");
                        }
                    }
                }
                resolutionCorrectAnswerView.setText(answerSb.toString());
            } else {
                resolutionCorrectAnswerView.setText(context.getResources().getString(R.string.tk_have_not_correct_answer_hini));
            }
            resolutionUserAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_view);
            resolutionUserAnswerHiniView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_hini_view);
            resolutionUserAnswerView.setFontSize(mFontSize);
            resolutionUserAnswerHiniView.setFontSize(mFontSize);
            // The user-answer rows appear only when user data was loaded; otherwise both the hint
            // and the value are hidden.
            if (isLoadUserData) {
                resolutionUserAnswerView.setVisibility(View.VISIBLE);
                resolutionUserAnswerHiniView.setVisibility(View.VISIBLE);
                // Uses the same index-to-label conversion as the correct answer; an empty list
                // shows the not-answered hint.
                if (userAnswerList != null && userAnswerList.size() > 0) {
                    StringBuilder answerSb = new StringBuilder();
                    for (int i = 0; i < userAnswerList.size(); i++) {
                        int index = userAnswerList.get(i);
                        if (index >= 0 && index < TKConstant.Letter.RADIO_OPTIONS_LIST.size()) {
                            if (i == (userAnswerList.size() - 1)) {
                                answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(index));
                            } else {
                                answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(index) + "，");
                            }
                        }
                    }
                    resolutionUserAnswerView.setText(answerSb.toString());
                } else {
                    resolutionUserAnswerView.setText(context.getResources().getString(R.string.tk_have_not_user_answer_hini));
                }
            } else {
                resolutionUserAnswerView.setVisibility(View.GONE);
                resolutionUserAnswerHiniView.setVisibility(View.GONE);
            }
            resolutionUserAnswerStateView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_state_view);
            resolutionUserAnswerStateView.setFontSize(mFontSize);
            if (isLoadUserData) {
                resolutionUserAnswerStateView.setVisibility(View.VISIBLE);
                // A wrong answer and no answer share the wrong-answer text. Having no correct
                // answer, and any state not listed, both show the no-need-to-answer text.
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
            } else {
                resolutionUserAnswerStateView.setVisibility(View.GONE);
            }
            difficultyHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_difficulty_hini_view);
            difficultyHiniUbbView.setFontSize(mFontSize);
            difficultyUbbView = (UbbView) resolutionView.findViewById(R.id.tk_difficulty_view);
            difficultyUbbView.setFontSize(mFontSize);
            // A null or empty difficulty, explanation or comment each falls back to a fixed hint
            // string instead of an empty view.
            if (difficulty != null && !TextUtils.isEmpty(difficulty)) {
                UbbImageGetter difficultyImageGetter = new UbbImageGetter(context, difficulty, difficultyUbbView, imageFolderPath);
                difficultyUbbView.setText(UbbHtml.fromHtml(difficulty, difficultyImageGetter, null));
            } else {
                difficultyUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_difficulty_hini));
            }
            examPointsHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_hini_view);
            examPointsHiniUbbView.setFontSize(mFontSize);
            examPointsUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_view);
            examPointsUbbView.setFontSize(mFontSize);
            // Joins the exam points with single spaces, e.g. ["a", "b", "c"] becomes "a b c". A
            // one-item list is appended as is and the loop ends.
            if (examPoints != null && examPoints.size() > 0) {
                StringBuilder pointsSb = new StringBuilder();
                for (int pointIndex = 0; pointIndex < examPoints.size(); pointIndex++) {
                    if (examPoints.size() == 1) {
                        pointsSb.append(examPoints.get(pointIndex));
                        break;
                    } else {
                        if (pointIndex == (examPoints.size() - 1)) {
                            pointsSb.append(examPoints.get(pointIndex));
                        } else {
                            pointsSb.append(examPoints.get(pointIndex) + " ");
                        }
                    }
                }
                UbbImageGetter examPointsImageGetter = new UbbImageGetter(context, pointsSb.toString(), examPointsUbbView, imageFolderPath);
                examPointsUbbView.setText(UbbHtml.fromHtml(pointsSb.toString(), examPointsImageGetter, null));
            } else {
                examPointsUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_exam_points_hini));
            }
            resolutionHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_hini_view);
            resolutionHiniUbbView.setFontSize(mFontSize);
            resolutionUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_view);
            resolutionUbbView.setFontSize(mFontSize);
            if (explanation != null && !TextUtils.isEmpty(explanation)) {
                UbbImageGetter resolutionImageGetter = new UbbImageGetter(context, explanation, resolutionUbbView, imageFolderPath);
                resolutionUbbView.setText(UbbHtml.fromHtml(explanation, resolutionImageGetter, null));
            } else {
                resolutionUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_resolution_hini));
            }
            commentHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_hini_view);
            commentHiniUbbView.setFontSize(mFontSize);
            commentUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_view);
            commentUbbView.setFontSize(mFontSize);
            if (comment != null && !TextUtils.isEmpty(comment)) {
                UbbImageGetter commentImageGetter = new UbbImageGetter(context, comment, commentUbbView, imageFolderPath);
                commentUbbView.setText(UbbHtml.fromHtml(comment, commentImageGetter, null));
            } else {
                commentUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_comment_hini));
            }
            // Colours are applied after every view above has been looked up, because the style
            // code reads the list layout, divider and drag-view fields.
            setResolutionStateStyle(context, resolutionView, mState);
            isResolutionSetContent = true;
        }
        return resolutionView;
    }

    /**
     * Reads the stored string for this question, splits it on commas and replaces userAnswerList
     * with the parsed integers, e.g. "1,3" gives [1, 3]. With nothing stored, the list is left as
     * it was and null is returned. Every part must parse as an integer, or Integer.valueOf throws
     * NumberFormatException.
     */
    @Override
    public String getCacheAnswer(Context context) {
        String userAnswers = TKDBUtil.getUserAnswers(context, questionId);
        if (userAnswers != null) {
            // Splitting on commas matches the format that cacheAnswer and getUserAnswer build.
            String[] answersIndex = userAnswers.split(",");
            userAnswerList.clear();
            for (String itemString : answersIndex) {
                userAnswerList.add(Integer.valueOf(itemString));
            }
        }
        return userAnswers;
    }

    /**
     * Queries storage on every call; the in-memory answer list is not consulted.
     */
    @Override
    public boolean isCacheAnswer(Context context) {
        String userAnswers = TKDBUtil.getUserAnswers(context, questionId);
        return (userAnswers != null);
    }

    /**
     * Writes the answer in the same comma format that getCacheAnswer parses. An empty list writes
     * nothing, so a previously stored answer stays in place.
     */
    @Override
    public void cacheAnswer(Context context) {
        if (userAnswerList.size() > 0) {
            String userAnswerString = "";
            for (int i = 0; i < userAnswerList.size(); i++) {
                int answerIndex = userAnswerList.get(i);
                if (i != (userAnswerList.size() - 1)) {
                    userAnswerString = userAnswerString + answerIndex + ",";
                } else {
                    userAnswerString = userAnswerString + answerIndex;
                }
            }
            TKDBUtil.pushUserAnswer(context, questionId, userAnswerString);
        }
    }

    /**
     * Returns null when nothing is chosen, otherwise the indexes joined by commas, e.g. [2] gives
     * "2" and [1, 3] gives "1,3".
     */
    @Override
    public String getUserAnswer() {
        String userAnswerString = null;
        if (userAnswerList.size() > 0) {
            userAnswerString = "";
            for (int i = 0; i < userAnswerList.size(); i++) {
                int answerIndex = userAnswerList.get(i);
                if (i != (userAnswerList.size() - 1)) {
                    userAnswerString = userAnswerString + answerIndex + ",";
                } else {
                    userAnswerString = userAnswerString + answerIndex;
                }
            }
        }
        return userAnswerString;
    }

    @Override
    public boolean isUserAnswered() {
        return userAnswerList.size() > 0;
    }

    @Override
    public void setWatchMode(boolean isWatchMode) {

    }

    /**
     * Creates the popup on the first call with a non-null parent, sized to that parent's measured
     * width and height at that moment. Later calls reuse it without resizing. A null parent makes
     * the call do nothing.
     */
    @Override
    public void showDraftWindow(Context context, int state, View parent, int gravity, int x, int y) {
        if (parent != null) {
            // The inflated toolbar, buttons and draft view are looked up once and kept in fields,
            // so the theme code below can restyle them on later calls.
            if (draftWindow == null) {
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
                draftWindow.setWidth(parent.getMeasuredWidth());
                draftWindow.setHeight(parent.getMeasuredHeight());
                draftWindow.setAnimationStyle(R.style.tk_census_window_anim_style);
                draftWindow.setBackgroundDrawable(new ColorDrawable(0));
                // One listener serves all four toolbar buttons and dispatches on the clicked
                // view's id. Close dismisses only when the window is showing.
                View.OnClickListener draftClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int clickId = view.getId();
                        if (clickId == R.id.tk_draftbar_close_btn) {
                            if (draftWindow.isShowing()) {
                                draftWindow.dismiss();
                            }
                        } else if (clickId == R.id.tk_draftbar_clean_btn) {
                            draftView.cleanContent();
                        } else if (clickId == R.id.tk_draftbar_undo_btn) {
                            draftView.undo();
                        } else if (clickId == R.id.tk_draftbar_redo_btn) {
                            draftView.redo();
                        }
                    }
                };
                draftWindowCloseButton.setOnClickListener(draftClickListener);
                draftWindowCleanButton.setOnClickListener(draftClickListener);
                draftWindowUndoButton.setOnClickListener(draftClickListener);
                draftWindowRedoButton.setOnClickListener(draftClickListener);
            }
            // Re-themes the toolbar and its four buttons only when the requested state differs
            // from the last one applied. Any state other than night gets the day resources.
            if (draftState == -1 || draftState != state) {
                draftState = state;
                if (draftState == TKConstant.State.STATE_NIGHT) {
                    TKCommonUtil.resetBackgroundColor(draftToolbar, context.getResources().getColor(R.color.tk_toolbar_night_bg_color));
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton, R.drawable.tk_toolbar_close_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton, R.drawable.tk_clean_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton, R.drawable.tk_undo_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton, R.drawable.tk_redo_icon_night);
                } else {
                    TKCommonUtil.resetBackgroundColor(draftToolbar, context.getResources().getColor(R.color.tk_toolbar_day_bg_color));
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton, R.drawable.tk_toolbar_close_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton, R.drawable.tk_clean_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton, R.drawable.tk_undo_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton, R.drawable.tk_redo_icon);
                }
            }
            // Shown on every call at the given gravity and offsets, relative to the parent's
            // window.
            draftWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * Skips the dismiss when no window has been created or it is not showing.
     */
    @Override
    public void dismissDraftWindow() {
        if (draftWindow != null && draftWindow.isShowing()) {
            draftWindow.dismiss();
        }
    }

    /**
     * Returns false until the popup has been created.
     */
    @Override
    public boolean isDraftShowing() {
        return (draftWindow != null) ? draftWindow.isShowing() : false;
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
     * The exam and resolution views share mFontSize, so each setter resizes its own view even when
     * the other setter has already stored the same value.
     */
    @Override
    public void setExamTextSize(float textSize) {
        mFontSize = textSize;
        setFontSize(examView, mFontSize);
    }

    /**
     * The exam and resolution views also share mState, so each setter restyles its own view even
     * when the other setter has already stored the same state.
     */
    @Override
    public void setExamState(Context context, int state) {
        mState = state;
        setExamStateStyle(context, examView, mState);
    }

    /**
     * Stores the shared size and resizes only the resolution tree. If that view is not built yet,
     * only the size is recorded, and it is used when the view is built.
     */
    @Override
    public void setResolutionTextSize(float textSize) {
        mFontSize = textSize;
        setFontSize(resolutionView, mFontSize);
    }

    /**
     * Stores the shared state and restyles the resolution view. Before the view is built, the call
     * only records the state.
     */
    @Override
    public void setResolutionState(Context context, int state) {
        mState = state;
        setResolutionStateStyle(context, resolutionView, mState);
    }

    /**
     * Judges by the first entry of each list only. No correct answer gives NEEDNTANSWER. A correct
     * answer with no choice gives NOANSWER. Otherwise the result is RIGHT when the first choice
     * matches the first correct index and WRONG when it does not.
     */
    @Override
    public int getAnswerState() {
        int userAnswerState;
        if (correctAnswerList != null && correctAnswerList.size() > 0) {
            if (userAnswerList != null && userAnswerList.size() > 0) {
                if (userAnswerList.get(0) == correctAnswerList.get(0)) {
                    userAnswerState = TKConstant.AnswerState.ANSWERSTATE_RIGHT;
                } else {
                    userAnswerState = TKConstant.AnswerState.ANSWERSTATE_WRONG;
                }
            } else {
                userAnswerState = TKConstant.AnswerState.ANSWERSTATE_NOANSWER;
            }
        } else {
            userAnswerState = TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER;
        }
        return userAnswerState;
    }

    @Override
    public boolean isCollectExam(Context context) {
        return TKDBUtil.isExamCollect(context, questionId);
    }

    /**
     * Stores the question's data with its correct indexes converted to strings, e.g. [1] becomes
     * ["1"]; a null list is stored as an empty list. The user's own answer is not part of the
     * stored record.
     */
    @Override
    public void collectExam(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<String>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertExamCollect(context, paperName, paperId, questionId, type, questionIndex, sum, topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, iCorrectAnswers, examPoints, imageFolderPath);
    }

    /**
     * Removal is by question id only; the result is whatever TKDBUtil reports.
     */
    @Override
    public boolean cancelCollectExam(Context context) {
        return TKDBUtil.deleteExamCollect(context, questionId);
    }

    @Override
    public boolean isCollectResolution(Context context) {
        return TKDBUtil.isResolutionCollect(context, questionId);
    }

    /**
     * Uses the same index-to-string conversion as collectExam, but stores the question in the
     * resolution collection.
     */
    @Override
    public void collectResolution(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<String>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertResolutionCollect(context, paperName, paperId, questionId, type, questionIndex, sum, topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, iCorrectAnswers, examPoints, imageFolderPath);
    }

    @Override
    public boolean cancelCollectResolution(Context context) {
        return TKDBUtil.deleteResolutionCollect(context, questionId);
    }

    @Override
    public boolean isCollectError(Context context) {
        return TKDBUtil.isErrorCollect(context, questionId);
    }

    /**
     * Uses the same conversion again, storing the question in the error collection.
     */
    @Override
    public void collectError(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<String>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertErrorCollect(context, paperName, paperId, questionId, type, questionIndex, sum, topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, iCorrectAnswers, examPoints, imageFolderPath);
    }

    @Override
    public boolean cancelCollectError(Context context) {
        return TKDBUtil.deleteErrorCollect(context, questionId);
    }

    /**
     * Recurses through the tree. A UbbView is resized and not descended into, other ViewGroups are
     * searched, and plain TextViews are left alone, so headers such as the paper name keep their
     * layout size. A null root does nothing.
     */
    private void setFontSize(ViewGroup contentView, float textsize) {
        if (contentView != null) {
            View itemView;
            int viweCount = contentView.getChildCount();
            for (int viweIndex = 0; viweIndex < viweCount; viweIndex++) {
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
     * Colours all text first, then the option backgrounds, then the page background and index
     * divider. The drag bar exists only in the complex layout, hence the null checks.
     */
    private void setExamStateStyle(Context context, ViewGroup contentView, int state) {
        if (contentView != null) {
            // Because contentView is typed as ViewGroup, this call picks the recursive overload,
            // not the single-view one.
            setColorByState(context, contentView, state);
            changeExamAnswerStyleByState(examListLayout, state);
            if (state == TKConstant.State.STATE_NIGHT) {
                TKCommonUtil.resetBackgroundColor(examView, context.getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(examView, context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }

    private void setResolutionStateStyle(Context context, ViewGroup contentView, int state) {
        if (contentView != null) {
            setColorByState(context, contentView, state);
            changeResolutionAnswerStyleByState(resolutionListLayout, state);
            if (state == TKConstant.State.STATE_NIGHT) {
                TKCommonUtil.resetBackgroundColor(resolutionView, context.getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider1, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider2, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider3, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                if (resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(resolutionView, context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider1, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider2, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider3, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                if (resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }

    /**
     * When an answer exists, the child at the first chosen index gets the selected drawable and
     * every other child the unselected one. With no answer, every child is set to unselected.
     * Child positions are treated as option indexes.
     */
    private void changeExamAnswerStyleByState(ListLinearlayout answerContrain, int state) {
        if (answerContrain != null) {
            if (userAnswerList.size() > 0) {
                int userAnswerIndex = userAnswerList.get(0);
                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    if (i == userAnswerIndex) {
                        if (mState == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_selected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_selected_night);
                        }
                    } else {
                        if (state == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_unselected_night);
                        }
                    }
                }
            } else {
                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    if (state == TKConstant.State.STATE_DAY) {
                        TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_unselected);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_unselected_night);
                    }
                }
            }
        }
    }

    /**
     * Marks each option from the current verdict. Correct options always get the right drawable.
     * With a WRONG verdict, the user's choice that is not correct gets the wrong drawable.
     * Everything else is unselected, and the theme picks the day or night variant.
     */
    private void changeResolutionAnswerStyleByState(ListLinearlayout answerContrain, int state) {
        if (answerContrain != null) {
            int answerState = getAnswerState();
            for (int i = 0; i < answerContrain.getChildCount(); i++) {
                View itemView = answerContrain.getChildAt(i);
                switch (answerState) {
                    case TKConstant.AnswerState.ANSWERSTATE_RIGHT:
                        if (correctAnswerList != null && correctAnswerList.contains(i)) {
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right_night);
                            }
                        } else {
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
                            }
                        }
                        break;
                    // For example, correct [1] and user [3] make child 1 right, child 3 wrong and
                    // the rest unselected.
                    case TKConstant.AnswerState.ANSWERSTATE_WRONG:
                        if (correctAnswerList != null && correctAnswerList.contains(i)) {
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right_night);
                            }
                        } else if (userAnswerList != null && userAnswerList.contains(i)) {
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_wrong);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_wrong_night);
                            }
                        } else {
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
                            }
                        }
                        break;
                    // With no choice, or no key, only the correct options are marked; with no key,
                    // every option ends up unselected.
                    case TKConstant.AnswerState.ANSWERSTATE_NOANSWER:
                    case TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER:
                        if (correctAnswerList != null && correctAnswerList.contains(i)) {
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right_night);
                            }
                        } else {
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
                            }
                        }
                        break;
                    default:
                        if (state == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
                        }
                        break;
                }
            }
        }
    }

    /**
     * UbbView is tested before TextView, so a UbbView gets its own setFontColor; other view types
     * and null are ignored.
     */
    private void setFontColor(View view, int color) {
        if (view != null) {
            if (view instanceof UbbView) {
                ((UbbView) view).setFontColor(color);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    /**
     * The leaf version skips the question-index text, so it keeps the colour its layout gives it;
     * all other text gets the day or night font colour.
     */
    private void setColorByState(Context context, View view, int state) {
        if (view.getId() != R.id.tk_index_textview) {
            if (state == TKConstant.State.STATE_NIGHT) {
                setFontColor(view, context.getResources().getColor(R.color.tk_night_font_color));
            } else {
                setFontColor(view, context.getResources().getColor(R.color.tk_day_font_color));
            }
        }
    }

    /**
     * Recurses into every nested group and passes leaves to the single-view overload; unlike
     * setFontSize it does not check its root for null.
     */
    private void setColorByState(Context context, ViewGroup viewGroup, int state) {
        View itemView;
        int viweCount = viewGroup.getChildCount();
        for (int viweIndex = 0; viweIndex < viweCount; viweIndex++) {
            itemView = viewGroup.getChildAt(viweIndex);
            if (itemView instanceof ViewGroup) {
                setColorByState(context, (ViewGroup) itemView, state);
            } else {
                setColorByState(context, itemView, state);
            }
        }
    }

    /**
     * Handles taps in the exam option list and keeps it single choice by replacing the whole
     * answer with the tapped position.
     */
    private class SinpleItemClickListener implements ListLinearlayout.OnItemClickListener {
        private Context mContext;

        public SinpleItemClickListener(Context context) {
            this.mContext = context;
        }

        @Override
        public void onclick(ViewGroup parentview, View clickView, int position) {
            // Tapping the option that is already chosen does nothing: no repaint and no broadcast.
            if (!userAnswerList.contains(position)) {
                int childCount = parentview.getChildCount();
                View itemView;
                for (int i = 0; i < childCount; i++) {
                    itemView = parentview.getChildAt(i);
                    if (position == i) {
                        if (mState == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_selected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_selected_night);
                        }
                    } else {
                        if (mState == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
                        }
                    }
                }
                // The list is cleared before the add, so it holds only the tapped index. The
                // repaint above uses mState as it is at tap time.
                userAnswerList.clear();
                userAnswerList.add(position);
                // Sends the "CENSUS_REFLESH" action after every change of choice, through the
                // context captured at first binding.
                mContext.sendBroadcast(new Intent("CENSUS_REFLESH"));
            }
        }
    }

    /**
     * Lets a finger drag resize the change view in a complex layout. The height follows the finger
     * and is clamped so the change view never pushes the drag bar out of the container.
     */
    private class ComplexTouchListener implements View.OnTouchListener {
        private MeasureLinearLayout mainContrain;
        private MeasureLinearLayout moveBar;
        private View mChangeView;
        /**
         * Offset between the touch y and the change view's height, captured at ACTION_DOWN; -1
         * until the first press.
         */
        private int deviation = -1;

        public ComplexTouchListener(MeasureLinearLayout contrain, MeasureLinearLayout bar, View changeView) {
            this.mainContrain = contrain;
            this.moveBar = bar;
            this.mChangeView = changeView;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int moveY = (int) event.getY();
            switch (event.getAction()) {
                // Fixes the change view at its current pixel height and drops its weight, so later
                // height changes are absolute instead of weight-shared. For example, a height of
                // 300 and a touch at y 320 give a deviation of 20.
                case MotionEvent.ACTION_DOWN:
                    int mChangeViewHeight = mChangeView.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                    params.height = mChangeViewHeight;
                    params.weight = 0.0f;
                    deviation = (moveY - mChangeViewHeight);
                    mChangeView.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int contrainHeight = mainContrain.getViewHeight();
                    int moveBarHeight = moveBar.getViewHeight();
                    int maxMoveHeight = contrainHeight - moveBarHeight;
                    int minMoveHeight = 0;
                    // The new height is the finger's y minus the press offset, e.g. a deviation of
                    // 20 and y 400 give 380. With a container of 600 and a drag bar of 40 the
                    // height is capped at 560, and anything below 0 is set to 0.
                    int moveLength = (moveY - deviation);
                    if (moveLength < minMoveHeight) {
                        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = minMoveHeight;
                        mParams.weight = 0.0f;
                        mChangeView.setLayoutParams(mParams);
                    } else if (moveLength >= maxMoveHeight) {
                        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = maxMoveHeight;
                        mParams.weight = 0.0f;
                        mChangeView.setLayoutParams(mParams);
                    } else {
                        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = moveLength;
                        mParams.weight = 0.0f;
                        mChangeView.setLayoutParams(mParams);
                    }
                    break;
                default:
                    break;
            }
            // Consumes every event, which keeps MOVE events coming to this listener after DOWN.
            return true;
        }
    }

    /**
     * Reads the same field as getQuestionIndex.
     */
    @Override
    public int getIndex() {
        return questionIndex;
    }

    @Override
    public int getSum() {
        return sum;
    }

    /**
     * Changes what getIndex and getQuestionIndex return, but a view that is already bound keeps
     * showing the old number.
     */
    @Override
    public void setIndex(int index) {
        this.questionIndex = index;
    }

    /**
     * Likewise for the total: the "/sum" text already shown is not updated.
     */
    @Override
    public void setSum(int sum) {
        this.sum = sum;
    }
}
