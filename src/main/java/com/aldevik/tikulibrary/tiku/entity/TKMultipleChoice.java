/*
 * Models one multiple-choice question and builds two screens for it: an answering view and a
 * resolution view that shows the correct answer, the user's answer, difficulty, exam points,
 * explanation and comment. Each screen is inflated once and filled once, on first request, and
 * later calls return the same view. The user's picks are kept in userAnswerList as option
 * positions written as decimal strings. The click listener changes that list, getAnswerState
 * compares it with correctAnswerList, and TKDBUtil stores it as a comma-joined string. A shared
 * day/night state and a shared font size drive restyling of both screens and of the draft popup,
 * which is also created once and reused.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.annotation.SuppressLint;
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
import com.aldevik.tikulibrary.tiku.adapter.TKMultipleChoiceAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKMultipleChoiceResolutionAdapter;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKDBUtil;
import com.aldevik.tikulibrary.tiku.view.ListLinearlayout;
import com.aldevik.tikulibrary.tiku.view.MeasureLinearLayout;
import com.aldevik.tikulibrary.tiku.view.TKDraftView;

import java.util.ArrayList;

/**
 *
 * 多选题
 *
 */
public class TKMultipleChoice implements TKQuestionInterface {
    /**
     * Font size for every UbbView on both screens; zero means not set yet, so the init methods
     * fall back to the tk_low_font_size dimension, while a size given earlier through either
     * text-size setter is kept and used when the views are built.
     */
    private float mFontSize;
    // 题目类型(多选题)
    private final int type = TKConstant.Question.QUESTION_TYPE_MULTIPLECHOICE;
    // 试卷名称
    private String paperName;
    // 试卷id
    private String paperId;
    // 题目id
    private String questionId;
    // 题目索引(第几道)
    private int questionIndex = 0;
    // 题目总数
    private int sum = 0;
    // 题目内容
    private String topic;
    // 答案选项列表
    private ArrayList<String> answerList;
    // 正确答案列表
    private ArrayList<Integer> correctAnswerList;
    // 自己的答案列表
    private ArrayList<String> userAnswerList = new ArrayList<String>();
    // 题目解析
    private String explanation;
    // 题目难度
    private String difficulty;
    // 题目点评
    private String comment;
    // 考点
    private ArrayList<String> examPoints;
    // 是否为复合题
    private boolean isComplex = false;
    // 复合题干
    private String complexTopic;
    // 题干图片的文件夹路径
    private String imageFolderPath;
    //--------------------------------Views-------------------------------------------
    // 做题页面View
    private ViewGroup examView;
    // 做题页面View是否已经填充了内容
    private boolean isExamSetContent = false;
    // 解析页面View
    private ViewGroup resolutionView;
    // 解析页面View是否已经填充了内容
    private boolean isResolutionSetContent = false;
    // 该题是否加载了以前的考试信息（解析页调用）
    private boolean isLoadUserData;
    // question标题view
    private TextView examTitleTextView;
    /**
     * Paper-name view of the resolution screen; filled once from paperName in getResolutionView
     * and left empty when paperName is null.
     */
    private TextView resolutionTitleTextView;
    // question index
    private TextView examIndexTextView;
    /**
     * Resolution-screen index view; like its exam twin it is skipped by setColorByState, so it
     * keeps its own colour in both day and night mode.
     */
    private TextView resolutionIndexTextView;
    // question sum
    private TextView examSumTextView;
    /**
     * Resolution-screen total view, shown with a leading slash, so a sum of 20 appears as "/20".
     */
    private TextView resolutionSumTextView;
    // index bar divide line
    private View examIndexBarDividelineView;
    /**
     * Divider under the resolution index bar; its background colour is swapped between the day and
     * night divider colours by setResolutionStateStyle.
     */
    private View resolutionIndexBarDividelineView;
    // 解析页分隔线
    private View resolutionDivider1;
    /**
     * The three resolution dividers are found by id during fill and recoloured with the index-bar
     * divider colour on each state change.
     */
    private View resolutionDivider2;
    /**
     * Stays null until the resolution view is filled, so it is only recoloured once
     * getResolutionView has run.
     */
    private View resolutionDivider3;
    // 复合题目
    private UbbView resolutionComplexTopicView;
    // 题目主体
    private UbbView resolutionTopicView;
    // 答案列表
    private ListLinearlayout resolutionListLayout;
    // 正确答案hini
    private UbbView resolutionCorrectAnswerHiniView;
    // 正确答案
    private UbbView resolutionCorrectAnswerView;
    // 用户答案hini
    private UbbView resolutionUserAnswerHiniView;
    // 用户答案
    private UbbView resolutionUserAnswerView;
    // 解析hini
    private UbbView resolutionHiniUbbView;
    // 解析
    private UbbView resolutionUbbView;
    // 答案状态
    private UbbView resolutionUserAnswerStateView;
    // 难度hini
    private UbbView difficultyHiniUbbView;
    // 难度
    private UbbView difficultyUbbView;
    // 点评hini
    private UbbView commentHiniUbbView;
    // 点评
    private UbbView commentUbbView;
    // 考点提示
    private UbbView examPointsHiniUbbView;
    // 考点
    private UbbView examPointsUbbView;

    // 所有试题视图
    // 简单题主体
    private UbbView examTopicView;
    // 复合题主体
    private UbbView examComplexTopicView;
    // 答案列表
    private ListLinearlayout examListLayout;
    // 复合题exam容器
    private MeasureLinearLayout examComplexContentView;
    // 复合题resolution容器
    private MeasureLinearLayout resolutionComplexContentView;
    // 复合题exam拖动按钮
    private MeasureLinearLayout examDragView;
    // 复合题exam拖动被覆盖的效果视图
    private View examChangeView;
    // 复合题resolution拖动按钮
    private MeasureLinearLayout resolutionDragView;
    // 复合题resolution拖动被覆盖的效果视图
    private View resolutionChangeView;
    // 答案列表点击监听器接口
    private MultipleItemClickListener mMultipleItemClickListener;

    /**
     * Current day/night state, shared by both screens and the click listener; the public state
     * setters update it before restyling, and getExamView and getResolutionView apply it when they
     * first fill their views.
     */
    private int mState = TKConstant.State.STATE_DAY;

    // ----------------------------------------------------------------------
    // Drafts(草稿箱)
    // ----------------------------------------------------------------------
    // 草稿箱工具栏
    private View draftToolbar;
    // 草稿笔记视图
    private TKDraftView draftView;
    // 作草笔记的浮窗
    private PopupWindow draftWindow;
    /**
     * The four draft toolbar buttons are found once when the popup is first built, and all of them
     * share one click listener that dispatches on view id.
     */
    private Button draftWindowCloseButton;
    private Button draftWindowCleanButton;
    private Button draftWindowUndoButton;
    private Button draftWindowRedoButton;
    /**
     * Root of the inflated draft layout, used as the popup's content view and kept for the popup's
     * whole life.
     */
    private View draftWindowView;
    // 草稿箱状态
    private int draftState = -1;

    /**
     * 带参构造函数
     *
     * @param paperName        试卷名称
     * @param paperId          试卷Id
     * @param questionId       题目Id
     * @param questionIndex    题目序号
     * @param questionSum      题目总数
     * @param topic            题目标题
     * @param answers          答案列表
     * @param correctAnswers   正确答案列表
     * @param explanation      题目解析
     * @param difficulty       题目难度
     * @param comment          题目点评
     * @param examPoints       考点
     * @param isComplex        是否为复合题
     * @param complexTopic     复合题题干
     * @param imageFolderPath  图片文件夹路径
     * @param isLoadUserData   是否加载用户信息
     */
    public TKMultipleChoice(Context context, String paperName, String paperId, String questionId, int questionIndex, int questionSum,
                            String topic, ArrayList<String> answers, ArrayList<Integer> correctAnswers, String explanation, String difficulty, String comment,
                            ArrayList<String> examPoints, boolean isComplex, String complexTopic, String imageFolderPath, boolean isLoadUserData) {
        // The constructor stores the given references as they are; the lists are not copied here,
        // so later changes made by the caller to these lists show through in this object.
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
        // When user data is requested, the stored answer is loaded at once into userAnswerList, so
        // the resolution screen and getAnswerState see it; questionId must already be assigned
        // above, because the database lookup is keyed by it.
        if (isLoadUserData) {
            getCacheAnswer(context);
        }
    }

    /**
     * 初始化做题页面View
     *
     * @param context 上下文
     */
    private void initExamView(Context context) {
        // Builds only the bare layout and the drag wiring; texts, adapters and colours are applied
        // later by getExamView.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A size set earlier through setExamTextSize is kept; only an unset (zero) size is
        // replaced by the dimension resource.
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(
                    R.dimen.tk_low_font_size);
        }
        // A plain question uses the common layout, and a complex question uses the layout with a
        // resizable shared-stem area and a drag bar.
        if (!this.isComplex) {
            this.examView = (ViewGroup) mInflater.inflate(
                    R.layout.tk_item_multiplechoice_common_layout, null);
        } else {
            this.examView = (ViewGroup) mInflater.inflate(
                    R.layout.tk_item_multiplechoice_complex_layout, null);
            this.examComplexContentView = (MeasureLinearLayout) examView.findViewById(R.id.tk_content_view);
            this.examDragView = (MeasureLinearLayout) examView.findViewById(R.id.tk_drag_view);
            this.examChangeView = examView.findViewById(R.id.tk_change_view);
            // Touches on the content container resize the change view, so dragging changes how
            // much height the shared complex stem area takes.
            examComplexContentView.setOnTouchListener(new ComplexTouchListener(examComplexContentView, examDragView, examChangeView));
        }
    }

    /**
     * 初始化解析页面View
     *
     * @param context 上下文
     */
    private void initResolutionView(Context context) {
        // Mirrors initExamView for the resolution screen, using the resolution layouts and their
        // own content, drag and change view ids.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The zero check keeps a size already set through either text-size setter instead of
        // overwriting it.
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(
                    R.dimen.tk_low_font_size);
        }
        if (!this.isComplex) {
            this.resolutionView = (ViewGroup) mInflater.inflate(
                    R.layout.tk_item_multiplechoice_resolution_common_layout, null);
        } else {
            this.resolutionView = (ViewGroup) mInflater.inflate(
                    R.layout.tk_item_multiplechoice_resolution_complex_layout, null);
            this.resolutionComplexContentView = (MeasureLinearLayout) resolutionView
                    .findViewById(R.id.tk_resolution_content_view);
            this.resolutionDragView = (MeasureLinearLayout) resolutionView
                    .findViewById(R.id.tk_resolution_drag_view);
            this.resolutionChangeView = resolutionView
                    .findViewById(R.id.tk_resolution_change_view);
            // Gives the resolution screen its own ComplexTouchListener, so each screen keeps its
            // own drag offset.
            resolutionComplexContentView.setOnTouchListener(new ComplexTouchListener(resolutionComplexContentView,
                    resolutionDragView, resolutionChangeView));
        }
    }

    /**
     * Fills the exam view only on the first call after inflating; isExamSetContent stops later
     * calls from resetting texts, the adapter or the listener, so the same view with its current
     * selections is returned.
     */
    @Override
    public View getExamView(Context context) {
        // Inflation is lazy, so no exam layout exists until a caller first asks for this screen.
        if (this.examView == null) {
            initExamView(context);
        }
        if (!isExamSetContent) {
            // The listener keeps this context and uses it to send a broadcast after each option
            // tap.
            this.mMultipleItemClickListener = new MultipleItemClickListener(
                    context);

            examIndexBarDividelineView = examView
                    .findViewById(R.id.tk_index_bar_dividerline_view);
            // 试卷名
            this.examTitleTextView = (TextView) examView
                    .findViewById(R.id.tk_paper_name_textview);
            // 题号
            this.examIndexTextView = (TextView) examView
                    .findViewById(R.id.tk_index_textview);
            this.examSumTextView = (TextView) examView
                    .findViewById(R.id.tk_sum_textview);
            if (this.paperName != null) {
                this.examTitleTextView.setText(this.paperName);
            }
            // String concatenation turns the int into text, because setText with an int would be
            // read as a resource id.
            this.examIndexTextView.setText("" + this.questionIndex);
            // The total is shown as "/" plus the number; with index 3 and sum 20 the bar reads 3
            // and /20.
            this.examSumTextView.setText("/" + this.sum);

            // 复合题干
            if (this.isComplex) {
                // The complex stem view is only looked up for complex questions, because the
                // common layout is not expected to contain it.
                this.examComplexTopicView = (UbbView) examView
                        .findViewById(R.id.tk_complex_topic_view);
                if (this.complexTopic != null) {
                    // The image getter gets the text, the target view and the image folder, so
                    // images referenced in the UBB/HTML text are loaded from imageFolderPath into
                    // that view.
                    UbbImageGetter complexTopicImageGetter = new UbbImageGetter(
                            context, this.complexTopic, examComplexTopicView, this.imageFolderPath);
                    examComplexTopicView.setFontSize(mFontSize);
                    examComplexTopicView.setText(UbbHtml.fromHtml(
                            this.complexTopic, complexTopicImageGetter, null));
                } else {
                    // A complex question without a stem text hides the stem view instead of
                    // showing it empty.
                    examComplexTopicView.setVisibility(View.GONE);
                }
            }

            // 题目题干
            this.examTopicView = (UbbView) examView.findViewById(R.id.tk_topic_view);
            // A null topic hides the topic view; a non-null one is parsed with UbbHtml.fromHtml
            // and given the current font size before its text is set.
            if (this.topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context,
                        this.topic, examTopicView, this.imageFolderPath);
                examTopicView.setFontSize(mFontSize);
                examTopicView.setText(UbbHtml.fromHtml(this.topic,
                        topicImageGetter, null));
            } else {
                examTopicView.setVisibility(View.GONE);
            }

            // 答案选项
            if (this.answerList != null && answerList.size() > 0) {
                // The adapter gets the same userAnswerList object the click listener changes, and
                // the listener is attached only when options exist, so a question with no options
                // never touches the list.
                this.examListLayout = (ListLinearlayout) examView.findViewById(R.id.tk_answer_contrain);
                this.examListLayout.setAdapter(new TKMultipleChoiceAdapter(context, mFontSize, answerList, userAnswerList, false, this.imageFolderPath));
                this.examListLayout.setOnItemClickListener(this.mMultipleItemClickListener);
            }
            // Styling comes after examListLayout is assigned, so changeExamAnswerStyleByState can
            // paint the option backgrounds; if it ran earlier the option list would still be null
            // and skipped.
            setExamState(context, this.examView, this.mState);
            // Set last, so a second call returns the filled view without adding another adapter or
            // listener.
            isExamSetContent = true;
        }
        return this.examView;
    }

    /**
     * Fills the resolution view once, in the same lazy way as getExamView, and adds answer
     * comparisons and the explanation sections.
     */
    @Override
    public View getResolutionView(Context context) {
        if (this.resolutionView == null) {
            initResolutionView(context);
        }
        // isResolutionSetContent makes the answer state and texts reflect userAnswerList as it was
        // at the first call; later answer changes do not refresh this screen.
        if (!isResolutionSetContent) {
            resolutionIndexBarDividelineView = resolutionView
                    .findViewById(R.id.tk_index_bar_dividerline_view);
            // 试卷名
            this.resolutionTitleTextView = (TextView) resolutionView
                    .findViewById(R.id.tk_paper_name_textview);
            // 题号
            this.resolutionIndexTextView = (TextView) resolutionView
                    .findViewById(R.id.tk_index_textview);
            this.resolutionSumTextView = (TextView) resolutionView
                    .findViewById(R.id.tk_sum_textview);
            if (this.paperName != null) {
                this.resolutionTitleTextView.setText(this.paperName);
            }
            // Index and total are written in the same format as on the exam screen.
            this.resolutionIndexTextView.setText("" + this.questionIndex);
            this.resolutionSumTextView.setText("/" + this.sum);

            // 复合题干
            if (this.isComplex) {
                this.resolutionComplexTopicView = (UbbView) resolutionView
                        .findViewById(R.id.tk_resolution_complex_topic_view);
                if (this.complexTopic != null) {
                    UbbImageGetter complexTopicImageGetter = new UbbImageGetter(
                            context, this.complexTopic, resolutionComplexTopicView, this.imageFolderPath);
                    resolutionComplexTopicView.setFontSize(mFontSize);
                    resolutionComplexTopicView.setText(UbbHtml.fromHtml(
                            this.complexTopic, complexTopicImageGetter, null));
                } else {
                    resolutionComplexTopicView.setVisibility(View.GONE);
                }
            }

            // The dividers are kept in fields so setResolutionStateStyle can recolour them on
            // later state changes.
            resolutionDivider1 = resolutionView.findViewById(R.id.tk_resolution_divideline_view1);
            resolutionDivider2 = resolutionView.findViewById(R.id.tk_resolution_divideline_view2);
            resolutionDivider3 = resolutionView.findViewById(R.id.tk_resolution_divideline_view3);

            // 题目题干
            this.resolutionTopicView = (UbbView) resolutionView
                    .findViewById(R.id.tk_resolution_topic_view);
            if (this.topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context,
                        this.topic, resolutionTopicView, this.imageFolderPath);
                resolutionTopicView.setFontSize(mFontSize);
                resolutionTopicView.setText(UbbHtml.fromHtml(this.topic,
                        topicImageGetter, null));
            } else {
                resolutionTopicView.setVisibility(View.GONE);
            }

            // 答案选项
            if (this.answerList != null && answerList.size() > 0) {
                this.resolutionListLayout = (ListLinearlayout) resolutionView
                        .findViewById(R.id.tk_resolution_answer_contrain);
                // The adapter gets the answer state computed now by getAnswerState, along with
                // both answer lists, to mark options for review.
                TKMultipleChoiceResolutionAdapter mResolutionAdapter = new TKMultipleChoiceResolutionAdapter(
                        context, mFontSize, answerList, userAnswerList, correctAnswerList,
                        this.getAnswerState(), this.imageFolderPath);
                resolutionListLayout.setAdapter(mResolutionAdapter);
            }

            // 正确答案hini
            resolutionCorrectAnswerHiniView = (UbbView) resolutionView
                    .findViewById(R.id.tk_resolution_correct_answer_hini_view);
            // 正确答案
            resolutionCorrectAnswerView = (UbbView) resolutionView
                    .findViewById(R.id.tk_resolution_correct_answer_view);
            resolutionCorrectAnswerHiniView.setFontSize(mFontSize);
            resolutionCorrectAnswerView.setFontSize(mFontSize);
            // Each correct option position is turned into the entry at that position in
            // RADIO_OPTIONS_LIST, and entries are joined with a full-width comma; for [0, 2] the
            // text is entry 0, "，", then entry 2. Positions outside the list are skipped.
            if (correctAnswerList != null && correctAnswerList.size() > 0) {
                StringBuilder answerSb = new StringBuilder();
                for (int i = 0; i < correctAnswerList.size(); i++) {
                    int letterIndex = correctAnswerList.get(i);
                    if (letterIndex >= 0
                            && letterIndex < TKConstant.Letter.RADIO_OPTIONS_LIST
                                            .size()) {
                        if (i == correctAnswerList.size() - 1) {
                            answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST
                                    .get(letterIndex));
                        } else {
                            answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST
                                    .get(letterIndex) + "，");
                        }
                    }
                }
                resolutionCorrectAnswerView.setText(answerSb.toString());
            } else {
                // With no correct answers, a placeholder string resource is shown instead.
                resolutionCorrectAnswerView.setText(context.getResources()
                        .getString(R.string.tk_have_not_correct_answer_hini));
            }

            // 用户答案
            resolutionUserAnswerView = (UbbView) resolutionView
                    .findViewById(R.id.tk_resolution_user_answer_view);
            // 用户答案hini
            resolutionUserAnswerHiniView = (UbbView) resolutionView
                    .findViewById(R.id.tk_resolution_user_answer_hini_view);
            resolutionUserAnswerView.setFontSize(mFontSize);
            resolutionUserAnswerHiniView.setFontSize(mFontSize);
            // The user-answer rows are shown only when this object was built to load user data;
            // otherwise both the label and the value are hidden.
            if (isLoadUserData) {
                resolutionUserAnswerView.setVisibility(View.VISIBLE);
                resolutionUserAnswerHiniView.setVisibility(View.VISIBLE);
                // 有用户答案
                if (this.userAnswerList != null && this.userAnswerList.size() > 0) {
                    StringBuilder answerSb = new StringBuilder();
                    for (int i = 0; i < this.userAnswerList.size(); i++) {
                        // Stored answers are decimal strings, so each one is parsed back to a
                        // position; a value that is not an integer makes parseInt throw
                        // NumberFormatException.
                        int letterIndex = Integer.parseInt(this.userAnswerList.get(i));
                        if (letterIndex >= 0 && letterIndex < TKConstant.Letter.RADIO_OPTIONS_LIST.size()) {
                            if (i == userAnswerList.size() - 1) {
                                answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(letterIndex));
                            } else {
                                answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(letterIndex) + "，");
                            }
                        }
                    }
                    resolutionUserAnswerView.setText(answerSb.toString());
                } else {
                    // Loaded data with no picks shows the no-user-answer placeholder instead of an
                    // empty value.
                    resolutionUserAnswerView.setText(context.getResources()
                            .getString(R.string.tk_have_not_user_answer_hini));
                }
            } else {
                resolutionUserAnswerView.setVisibility(View.GONE);
                resolutionUserAnswerHiniView.setVisibility(View.GONE);
            }

            // 用户答案状态
            resolutionUserAnswerStateView = (UbbView) resolutionView
                    .findViewById(R.id.tk_resolution_user_answer_state_view);
            resolutionUserAnswerStateView.setFontSize(mFontSize);
            if (isLoadUserData) {
                resolutionUserAnswerStateView.setVisibility(View.VISIBLE);
                // WRONG and NOANSWER share the wrong-answer text, RIGHT has its own, and
                // NEEDNTANSWER and any other value share the not-needed text.
                switch (this.getAnswerState()) {
                    case TKConstant.AnswerState.ANSWERSTATE_WRONG:
                    case TKConstant.AnswerState.ANSWERSTATE_NOANSWER:
                        resolutionUserAnswerStateView.setText(context
                                .getResources().getString(
                                        R.string.tk_user_answer_wrong_hini));
                        break;

                    case TKConstant.AnswerState.ANSWERSTATE_RIGHT:
                        resolutionUserAnswerStateView.setText(context
                                .getResources().getString(
                                        R.string.tk_user_answer_right_hini));
                        break;

                    case TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER:
                        resolutionUserAnswerStateView.setText(context
                                .getResources().getString(
                                        R.string.tk_user_neednt_answer_hini));
                        break;

                    default:
                        resolutionUserAnswerStateView.setText(context.getResources()
                                .getString(R.string.tk_user_neednt_answer_hini));
                        break;
                }
            } else {
                // Without loaded user data the verdict row is hidden, since no user answer exists
                // to judge.
                resolutionUserAnswerStateView.setVisibility(View.GONE);
            }

            // 难度hini
            difficultyHiniUbbView = (UbbView) resolutionView
                    .findViewById(R.id.tk_difficulty_hini_view);
            difficultyHiniUbbView.setFontSize(mFontSize);
            // 难度
            difficultyUbbView = (UbbView) resolutionView
                    .findViewById(R.id.tk_difficulty_view);
            difficultyUbbView.setFontSize(mFontSize);
            // Difficulty shows as UBB/HTML when it is non-empty; null or empty falls back to a
            // placeholder string.
            if (this.difficulty != null
                    && !TextUtils.isEmpty(this.difficulty)) {
                UbbImageGetter difficultyImageGetter = new UbbImageGetter(
                        context, this.difficulty, difficultyUbbView, this.imageFolderPath);
                difficultyUbbView.setText(UbbHtml.fromHtml(this.difficulty,
                        difficultyImageGetter, null));
            } else {
                difficultyUbbView.setText(context.getResources()
                        .getString(R.string.tk_have_not_user_difficulty_hini));
            }

            // 考点提示
            examPointsHiniUbbView = (UbbView) resolutionView
                    .findViewById(R.id.tk_exam_points_hini_view);
            examPointsHiniUbbView.setFontSize(mFontSize);
            examPointsUbbView = (UbbView) resolutionView
                    .findViewById(R.id.tk_exam_points_view);
            examPointsUbbView.setFontSize(mFontSize);
            // Exam points are joined with single spaces, so ["a", "b", "c"] becomes "a b c"; a
            // single point is appended alone, and the result is parsed as UBB/HTML with image
            // support.
            if (examPoints != null && examPoints.size() > 0) {
                StringBuilder pointsSb = new StringBuilder();
                for (int pointIndex = 0; pointIndex < examPoints.size(); pointIndex++) {
                    // The one-element case stops after appending, which gives the same text as the
                    // general loop without a separator.
                    if (examPoints.size() == 1) {
                        pointsSb.append(examPoints.get(pointIndex));
                        break;
                    }
                    if (pointIndex == examPoints.size() - 1) {
                        pointsSb.append(examPoints.get(pointIndex));
                    } else {
                        pointsSb.append(examPoints.get(pointIndex) + " ");
                    }
                }
                UbbImageGetter examPointsImageGetter = new UbbImageGetter(context, pointsSb.toString(), examPointsUbbView, this.imageFolderPath);
                examPointsUbbView.setText(UbbHtml.fromHtml(pointsSb.toString(), examPointsImageGetter, null));
            } else {
                // An absent or empty list of exam points shows a placeholder string.
                examPointsUbbView.setText(context.getResources().getString(
                        R.string.tk_have_not_user_exam_points_hini));
            }

            // 解析
            resolutionUbbView = (UbbView) resolutionView
                    .findViewById(R.id.tk_resolution_view);
            // 解析hini
            resolutionHiniUbbView = (UbbView) resolutionView
                    .findViewById(R.id.tk_resolution_hini_view);
            resolutionUbbView.setFontSize(mFontSize);
            resolutionHiniUbbView.setFontSize(mFontSize);
            // The explanation is rendered the same way as difficulty: parsed when non-empty,
            // otherwise replaced by a placeholder.
            if (this.explanation != null
                    && !TextUtils.isEmpty(this.explanation)) {
                UbbImageGetter resolutionImageGetter = new UbbImageGetter(
                        context, this.explanation, resolutionUbbView, this.imageFolderPath);
                resolutionUbbView.setText(UbbHtml.fromHtml(
                        this.explanation, resolutionImageGetter,
                        null));
            } else {
                resolutionUbbView.setText(context.getResources()
                        .getString(R.string.tk_have_not_user_resolution_hini));
            }

            // 点评hini
            commentHiniUbbView = (UbbView) resolutionView
                    .findViewById(R.id.tk_comment_hini_view);
            commentHiniUbbView.setFontSize(mFontSize);
            // 点评
            commentUbbView = (UbbView) resolutionView
                    .findViewById(R.id.tk_comment_view);
            commentUbbView.setFontSize(mFontSize);
            // The comment follows the same non-empty check and placeholder fallback as the
            // explanation and difficulty.
            if (this.comment != null && !TextUtils.isEmpty(this.comment)) {
                UbbImageGetter commentImageGetter = new UbbImageGetter(context,
                        this.comment, commentUbbView, this.imageFolderPath);
                commentUbbView.setText(UbbHtml.fromHtml(this.comment,
                        commentImageGetter, null));
            } else {
                commentUbbView.setText(context.getResources().getString(
                        R.string.tk_have_not_user_comment_hini));
            }
            // Styling runs after resolutionListLayout and the dividers are assigned, so option
            // backgrounds and divider colours are painted on first display.
            setResolutionStateStyle(context, this.resolutionView, this.mState);
            // Marks the screen filled only after every section above is set.
            isResolutionSetContent = true;
        }
        return resolutionView;
    }

    /**
     * 做题页面答案选项照点击监听器
     *
     *
     */
    @SuppressLint("UseValueOf")
    private class MultipleItemClickListener implements ListLinearlayout.OnItemClickListener {
        /**
         * Context kept to send the refresh broadcast after every tap.
         */
        private Context mContext;

        public MultipleItemClickListener(Context context) {
            this.mContext = context;
        }

        /**
         * Toggles the tapped option: a position not in userAnswerList is added and painted
         * selected, and one already in it is removed and painted unselected, using the day or
         * night drawable set by mState.
         */
        @Override
        public void onclick(ViewGroup parentview, View clickView, int position) {
            // The child at the reported position is the option row; if it is null, no selection
            // changes, but the broadcast below is still sent.
            View itemView = parentview.getChildAt(position);
            if (itemView != null) {
                if (!userAnswerList.contains(String.valueOf(position))) {
                    // 选中
                    if (mState == TKConstant.State.STATE_DAY) {
                        TKCommonUtil.resetBackgroundDrawable(itemView,
                                R.drawable.tk_checkbox_selected);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(itemView,
                                R.drawable.tk_checkbox_selected_night);
                    }
                    // Positions are stored as strings, so option 2 becomes "2"; this matches the
                    // comma-joined format used by cacheAnswer and getCacheAnswer.
                    userAnswerList.add(String.valueOf(position));
                } else {
                    // 取消选中
                    if (mState == TKConstant.State.STATE_DAY) {
                        TKCommonUtil.resetBackgroundDrawable(itemView,
                                R.drawable.tk_checkbox_unselected);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(itemView,
                                R.drawable.tk_checkbox_unselected_night);
                    }
                    // Because the argument is a String, this calls remove(Object) and deletes the
                    // matching entry, not the element at index position.
                    userAnswerList.remove(String.valueOf(position));
                }
            }
            // Sends a "CENSUS_REFLESH" broadcast after every tap, including taps on a missing row,
            // so receivers can recount answered questions.
            mContext.sendBroadcast(new Intent("CENSUS_REFLESH"));
        }
    }

    /**
     * 复合拖动条覆盖监听器
     */
    private class ComplexTouchListener implements View.OnTouchListener {
        /**
         * The container whose measured height sets the drag range, the drag bar whose height is
         * taken off that range, and the view whose fixed height is changed by the drag.
         */
        private MeasureLinearLayout mainContrain;
        private MeasureLinearLayout moveBar;
        private View mChangeView;

        /**
         * Distance between the touch point and the change view's bottom edge, recorded on
         * ACTION_DOWN; -1 only until the first press.
         */
        private int deviation = -1;

        /**
         * The three views are given in by the caller, so the same listener class works for both
         * the exam screen and the resolution screen.
         */
        public ComplexTouchListener(MeasureLinearLayout contrain, MeasureLinearLayout bar, View changeView) {
            this.mainContrain = contrain;
            this.moveBar = bar;
            this.mChangeView = changeView;
        }

        @Override
        public boolean onTouch(View touchView, MotionEvent event) {
            // Y is relative to the view that received the touch, which is the content container
            // the listener is attached to.
            final int moveY = (int) event.getY();
            switch (event.getAction()) {
                // On press, the change view's current height is fixed in pixels with weight 0, so
                // later moves set its height directly instead of sharing space by weight.
                case MotionEvent.ACTION_DOWN: {
                    // 固定当前高度并记录按下点与其的偏移
                    int mChangeViewHeight = mChangeView.getHeight();
                    LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                    params.height = mChangeViewHeight;
                    params.weight = 0;
                    // Storing touch Y minus height keeps the drag smooth: with height 300 and a
                    // press at y 310, deviation is 10, so the height does not jump on the first
                    // move.
                    deviation = moveY - mChangeViewHeight;
                    mChangeView.setLayoutParams(params);
                }
                break;

                // The new height is touch Y minus deviation, kept between 0 and container height
                // minus bar height, so the bar never leaves the container.
                case MotionEvent.ACTION_MOVE: {
                    int contrainHeight = mainContrain.getViewHeight();
                    int moveBarHeight = moveBar.getViewHeight();
                    int maxMoveHeight = contrainHeight - moveBarHeight;
                    int minMoveHeight = 0;
                    // Example: with deviation 10, a container of 800 and a bar of 60, y 500 gives
                    // 490; y 900 gives 890, which is capped at 740; y 5 gives -5, which is raised
                    // to 0.
                    int moveLength = moveY - deviation;
                    if (moveLength < minMoveHeight) {
                        LinearLayout.LayoutParams mParams = (android.widget.LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = minMoveHeight;
                        mParams.weight = 0;
                        mChangeView.setLayoutParams(mParams);
                    } else if (moveLength >= maxMoveHeight) {
                        LinearLayout.LayoutParams mParams = (android.widget.LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = maxMoveHeight;
                        mParams.weight = 0;
                        mChangeView.setLayoutParams(mParams);
                    } else {
                        LinearLayout.LayoutParams mParams = (android.widget.LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = moveLength;
                        mParams.weight = 0;
                        mChangeView.setLayoutParams(mParams);
                    }
                }
                break;

                default:
                    break;
            }
            // Returning true consumes every event, including ACTION_DOWN, so the view keeps
            // receiving the move events that follow.
            return true;
        }

    }

    /**
     * Replaces userAnswerList with the stored comma-separated string, so "0,2" becomes ["0", "2"];
     * when nothing is stored the list is left unchanged. The raw stored string, or null, is
     * returned.
     */
    @Override
    public String getCacheAnswer(Context context) {
        String originalAnswer = TKDBUtil.getUserAnswers(context, questionId);
        if (originalAnswer != null) {
            String[] answersIndex = originalAnswer.split(",");
            // The list is cleared before refilling, so loading twice does not duplicate entries.
            userAnswerList.clear();
            for (String itemString : answersIndex) {
                userAnswerList.add(itemString);
            }
        }
        return originalAnswer;
    }

    /**
     * True exactly when the database holds an answer string for this questionId.
     */
    @Override
    public boolean isCacheAnswer(Context context) {
        return TKDBUtil.getUserAnswers(context, questionId) == null ? false
                : true;
    }

    /**
     * Saves the picks in the order they were tapped, joined with commas, so taps on 2 then 0 store
     * "2,0"; with no picks the stored row is deleted instead, so isCacheAnswer then returns false.
     */
    @Override
    public void cacheAnswer(Context context) {
        if (this.userAnswerList.size() > 0) {
            String userAnswerString = "";
            for (int i = 0; i < userAnswerList.size(); i++) {
                if (i != userAnswerList.size() - 1) {
                    userAnswerString += userAnswerList.get(i) + ",";
                } else {
                    userAnswerString += userAnswerList.get(i);
                }
            }
            TKDBUtil.pushUserAnswer(context, questionId, userAnswerString);
        } else {
            TKDBUtil.deleteUserAnswers(context, questionId);
        }
    }

    /**
     * Builds the same comma-joined string as cacheAnswer without storing it; returns null, not an
     * empty string, when nothing is picked.
     */
    @Override
    public String getUserAnswer() {
        String userAnswerString = null;
        if (this.userAnswerList != null && this.userAnswerList.size() > 0) {
            userAnswerString = "";
            for (int i = 0; i < userAnswerList.size(); i++) {
                if (i != userAnswerList.size() - 1) {
                    userAnswerString += userAnswerList.get(i) + ",";
                } else {
                    userAnswerString += userAnswerList.get(i);
                }
            }
        }
        return userAnswerString;
    }

    /**
     * True only when at least one option is picked.
     */
    @Override
    public boolean isUserAnswered() {
        if (this.userAnswerList != null && this.userAnswerList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Accepted and ignored for this question type.
     */
    @Override
    public void setWatchMode(boolean isWatchMode) {
        // 多选题暂无护眼模式
    }

    /**
     * Shows the draft popup over parent; a null parent makes the call do nothing. The popup, its
     * views and listeners are built only on the first call, and later calls reuse them.
     */
    @Override
    public void showDraftWindow(Context context, int state, View parent, int gravity, int x, int y) {
        if (parent != null) {
            // The popup takes the parent's measured size at creation time, so a parent that
            // changes size later does not resize the already-built popup.
            if (draftWindow == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                draftWindowView = mInflater.inflate(
                        R.layout.tk_draft_layout, null);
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
                // A zero colour gives the popup a transparent background drawable.
                draftWindow.setBackgroundDrawable(new ColorDrawable(0));

                // One listener dispatches on view id: close dismisses the popup if it is showing,
                // and clean, undo and redo are passed to the draft view.
                View.OnClickListener draftClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View clickView) {
                        int clickId = clickView.getId();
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

            // 改变草稿箱的背景颜色以重载资源
            if (draftState == -1 || draftState != state) {
                draftState = state;
                // STATE_NIGHT picks the night resources; any other state value gets the day
                // resources.
                if (draftState == TKConstant.State.STATE_NIGHT) {
                    TKCommonUtil.resetBackgroundColor(draftToolbar,
                            context.getResources().getColor(R.color.tk_toolbar_night_bg_color));
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton,
                            R.drawable.tk_toolbar_close_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton,
                            R.drawable.tk_clean_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton,
                            R.drawable.tk_undo_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton,
                            R.drawable.tk_redo_icon_night);

                } else {
                    TKCommonUtil.resetBackgroundColor(draftToolbar,
                            context.getResources().getColor(R.color.tk_toolbar_day_bg_color));
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton,
                            R.drawable.tk_toolbar_close_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton,
                            R.drawable.tk_clean_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton,
                            R.drawable.tk_undo_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton,
                            R.drawable.tk_redo_icon);
                }
            }

            // Shown on every call, including calls where no restyling was needed.
            draftWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * Safe to call before the popup exists: the null check makes it do nothing then.
     */
    @Override
    public void dismissDraftWindow() {
        if (draftWindow != null && draftWindow.isShowing()) {
            draftWindow.dismiss();
        }
    }

    /**
     * False when the popup has never been created.
     */
    @Override
    public boolean isDraftShowing() {
        return draftWindow != null ? draftWindow.isShowing() : false;
    }

    /**
     * Always the multiple-choice constant set in the field initializer.
     */
    @Override
    public int getType() {
        return this.type;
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

    @Override
    public void setExamTextSize(float textsize) {
        // The size is applied even when it is unchanged, because the resolution setter shares
        // mFontSize and may already have stored it.
        this.mFontSize = textsize;
        // Walks the whole exam view tree; before the view exists nothing is changed, but the
        // stored size is used when getExamView later builds it.
        setFontSize(examView, this.mFontSize);
    }

    /**
     * Stores the state first, so an exam view built later, and the click listener, use it, then
     * restyles the existing view; a null view is skipped inside.
     */
    @Override
    public void setExamState(Context context, int state) {
        this.mState = state;
        setExamState(context, this.examView, this.mState);
    }

    @Override
    public void setResolutionTextSize(float textsize) {
        // Shares mFontSize with the exam screen, so the most recent call of either setter decides
        // the size used by the next view built.
        this.mFontSize = textsize;
        setFontSize(resolutionView, this.mFontSize);
    }

    @Override
    public void setResolutionState(Context context, int state) {
        // Like setExamState, the stored state is updated even if the resolution view does not
        // exist yet.
        this.mState = state;
        setResolutionStateStyle(context, this.resolutionView, this.mState);
    }

    /**
     * 设置控件字体大小
     *
     * @param contentView 内容view
     * @param textsize 字体大小
     */
    private void setFontSize(ViewGroup contentView, float textsize) {
        // Recursively sets the size on every UbbView in the tree; other views are not changed, and
        // a null root does nothing.
        if (contentView != null) {
            int childCount = contentView.getChildCount();
            for (int viweIndex = 0; viweIndex < childCount; viweIndex++) {
                View itemView = contentView.getChildAt(viweIndex);
                // The UbbView check comes before the ViewGroup check, so a matching view gets the
                // size directly and its children are not walked.
                if (itemView instanceof UbbView) {
                    ((UbbView) itemView).setFontSize(textsize);
                } else if (itemView instanceof ViewGroup) {
                    setFontSize((ViewGroup) itemView, textsize);
                }
            }
        }
    }

    /**
     * Order: text colours for all leaf views, then option backgrounds, then the page and divider
     * backgrounds; the drag bar is restyled only for complex questions, where it exists.
     */
    private void setExamState(Context context, ViewGroup contentView, int state) {
        if (contentView != null) {
            setColorByState(context, contentView, state);
            changeExamAnswerStyleByState(this.examListLayout, state);
            // Only STATE_NIGHT picks night colours; every other state value is treated as day.
            if (state == TKConstant.State.STATE_NIGHT) {
                TKCommonUtil.resetBackgroundColor(this.examView, context.getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(this.examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                if (this.examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(this.examDragView, R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(this.examView, context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(this.examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                if (this.examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(this.examDragView, R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }

    /**
     * 设置解析状态样式
     *
     * @param contentView 内容视图
     */
    private void setResolutionStateStyle(Context context, ViewGroup contentView, int state) {
        // Same order as setExamState, plus the three resolution dividers, which get the divider
        // colour for the current state.
        if (contentView != null) {
            setColorByState(context, contentView, state);
            changeResolutionAnswerStyleByState(this.resolutionListLayout, state);
            if (state == TKConstant.State.STATE_NIGHT) {
                TKCommonUtil.resetBackgroundColor(this.resolutionView, context.getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(this.resolutionIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(this.resolutionDivider1, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(this.resolutionDivider2, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(this.resolutionDivider3, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                if (this.resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(this.resolutionDragView,
                            R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(this.resolutionView, context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(this.resolutionIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(this.resolutionDivider1, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(this.resolutionDivider2, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(this.resolutionDivider3, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                if (this.resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(this.resolutionDragView,
                            R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }

    /**
     * 根据状态换做题页面答案选项背景
     *
     * @param answerContrain  答案选项列表
     * @param state 状态
     */
    private void changeExamAnswerStyleByState(ListLinearlayout answerContrain, int state) {
        // Paints each option row as selected when its position is in userAnswerList and as
        // unselected otherwise; with no picks, every row is painted unselected. Callers store the
        // new state in mState before calling, so the selected branch, which reads mState, agrees
        // with the state argument.
        if (answerContrain != null) {
            if (this.userAnswerList.size() > 0) {
                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    // Rows are matched by child position converted to a string, the same form the
                    // click listener stores.
                    if (this.userAnswerList.contains(String.valueOf(i))) {
                        if (this.mState == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(
                                    answerContrain.getChildAt(i), R.drawable.tk_checkbox_selected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(
                                    answerContrain.getChildAt(i), R.drawable.tk_checkbox_selected_night);
                        }
                    } else {
                        if (state == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(
                                    answerContrain.getChildAt(i),
                                    R.drawable.tk_checkbox_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(
                                    answerContrain.getChildAt(i),
                                    R.drawable.tk_checkbox_unselected_night);
                        }
                    }
                }
            } else {
                // With no picks, no membership test is needed, so each row simply gets the
                // unselected drawable for the state.
                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    if (state == TKConstant.State.STATE_DAY) {
                        TKCommonUtil.resetBackgroundDrawable(
                                answerContrain.getChildAt(i), R.drawable.tk_checkbox_unselected);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(
                                answerContrain.getChildAt(i), R.drawable.tk_checkbox_unselected_night);
                    }
                }
            }
        }
    }

    /**
     * 根据状态换解析页面答案选项背景
     *
     * @param answerContrain  答案选项列表
     * @param state 状态
     */
    private void changeResolutionAnswerStyleByState(ListLinearlayout answerContrain, int state) {
        // Marks the options for review from the current answer state. When the answer is wrong,
        // correct options are marked right, the user's other picks are marked wrong, and the rest
        // are plain; in every other known state only the correct options are marked.
        if (answerContrain != null) {
            int answerState = this.getAnswerState();
            for (int i = 0; i < answerContrain.getChildCount(); i++) {
                View itemView = answerContrain.getChildAt(i);
                switch (answerState) {
                    // 错误
                    case TKConstant.AnswerState.ANSWERSTATE_WRONG: {
                        // Correct options are checked first, so a correct option the user also
                        // picked shows as right, not wrong; with correct [0, 2] and picks ["0",
                        // "1"], row 0 is right, row 1 is wrong and row 2 is right.
                        if (correctAnswerList != null
                                && correctAnswerList.contains(i)) {
                            // 正确答案
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_right_night);
                            }
                        } else if (userAnswerList != null
                                && userAnswerList.contains(String.valueOf(i))) {
                            // 用户答案
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_wrong);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_wrong_night);
                            }
                        } else {
                            // 正常
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_unselected_night);
                            }
                        }
                    }
                    break;
                    // 正确
                    // 未答题
                    // 答案数据缺失
                    case TKConstant.AnswerState.ANSWERSTATE_RIGHT:
                    // An unanswered question still shows which options are correct, with nothing
                    // marked wrong.
                    case TKConstant.AnswerState.ANSWERSTATE_NOANSWER:
                    case TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER: {
                        if (correctAnswerList != null
                                && correctAnswerList.contains(i)) {
                            // 正确答案
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_right_night);
                            }
                        } else {
                            // 正常
                            if (state == TKConstant.State.STATE_DAY) {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView,
                                        R.drawable.tk_checkbox_unselected_night);
                            }
                        }
                    }
                    break;
                    // Any answer state not listed above paints every row plain.
                    default: {
                        if (state == TKConstant.State.STATE_DAY) {
                            TKCommonUtil.resetBackgroundDrawable(itemView,
                                    R.drawable.tk_checkbox_unselected);
                        } else {
                            TKCommonUtil
                                    .resetBackgroundDrawable(itemView,
                                            R.drawable.tk_checkbox_unselected_night);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 设置字体颜色
     *
     * @param view 子控件
     * @param Color 字体颜色值
     */
    private void setFontColor(View view, int color) {
        // UbbView is tested before TextView, so a UbbView gets its own font-colour setter; views
        // of any other type are ignored.
        if (view != null) {
            if (view instanceof UbbView) {
                ((UbbView) view).setFontColor(color);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    /**
     * 根据状态，修改字体颜色
     *
     * @param view 视图
     * @param state 状态
     */
    private void setColorByState(Context context, View view, int state) {
        // The question index view is skipped, so it keeps the colour from its layout in both day
        // and night mode.
        if(view.getId() != R.id.tk_index_textview) {
            if (state == TKConstant.State.STATE_NIGHT) {
                setFontColor(view, context.getResources().getColor(R.color.tk_night_font_color));
            } else {
                setFontColor(view, context.getResources().getColor(R.color.tk_day_font_color));
            }
        }
    }

    /**
     * 根据状态，修改字体颜色
     *
     * @param viewGroup 视图
     * @param state 状态
     */
    private void setColorByState(Context context, ViewGroup viewGroup, int state) {
        // Recurses through the tree and colours only the leaf views; the cast chooses the
        // ViewGroup overload for nested groups, and the View overload handles leaves.
        int childCount = viewGroup.getChildCount();
        for(int viweIndex = 0; viweIndex < childCount; viweIndex++) {
            View itemView = viewGroup.getChildAt(viweIndex);
            if(itemView instanceof ViewGroup) {
                setColorByState(context, (ViewGroup) itemView, state);
            } else {
                setColorByState(context, itemView, state);
            }
        }
    }

    /**
     * RIGHT needs the same number of picks as correct answers, with every pick among the correct
     * positions: correct [0, 2] with ["2", "0"] is RIGHT, ["0"] or ["0", "1"] is WRONG, no picks
     * is NOANSWER, and a missing or empty correct list gives NEEDNTANSWER.
     */
    @Override
    public int getAnswerState() {
        // The starting zero is always overwritten by one of the branches below.
        int state = 0;
        if (correctAnswerList != null && correctAnswerList.size() > 0) {
            if (userAnswerList != null && userAnswerList.size() > 0) {
                if (userAnswerList.size() == correctAnswerList.size()) {
                    state = TKConstant.AnswerState.ANSWERSTATE_RIGHT;
                    // Starts as RIGHT and drops to WRONG at the first pick not found among the
                    // correct positions; each pick is parsed from its string form so it can be
                    // compared with the Integer list.
                    for (int index = 0; index < userAnswerList.size(); index++) {
                        if (!correctAnswerList.contains(Integer
                                .parseInt(userAnswerList.get(index)))) {
                            state = TKConstant.AnswerState.ANSWERSTATE_WRONG;
                            break;
                        }
                    }
                } else {
                    // 错误,多选或少选
                    state = TKConstant.AnswerState.ANSWERSTATE_WRONG;
                }
            } else {
                // 未答题
                state = TKConstant.AnswerState.ANSWERSTATE_NOANSWER;
            }
        } else {
            // 答案数据缺失
            state = TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER;
        }

        return state;
    }

    @Override
    public boolean isCollectExam(Context context) {
        // Looks up the collection record keyed by questionId only.
        return TKDBUtil.isExamCollect(context, questionId);
    }

    /**
     * Saves the full question data, converting correct-answer positions to strings for storage; a
     * null correct list is stored as an empty list. User answers are not part of the record.
     */
    @Override
    public void collectExam(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<String>();
        if (this.correctAnswerList != null) {
            for (Integer iAnswerIndex : this.correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertExamCollect(context, paperName, paperId, questionId,
                this.type, questionIndex, sum, topic, explanation, difficulty,
                comment, isComplex, complexTopic, answerList, iCorrectAnswers,
                examPoints, this.imageFolderPath);
    }

    @Override
    public boolean cancelCollectExam(Context context) {
        // Deletes the collection record for this questionId and returns the database helper's
        // result.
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
        // The same string conversion as collectExam is applied before writing to the error
        // collection.
        ArrayList<String> iCorrectAnswers = new ArrayList<String>();
        if (this.correctAnswerList != null) {
            for (Integer iAnswerIndex : this.correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertErrorCollect(context, paperName, paperId, questionId,
                type, questionIndex, sum, topic, explanation, difficulty,
                comment, isComplex, complexTopic, answerList, iCorrectAnswers,
                examPoints, this.imageFolderPath);
    }

    @Override
    public boolean cancelCollectError(Context context) {
        // Deletes this questionId from the error collection and returns the helper's result.
        return TKDBUtil.deleteErrorCollect(context, questionId);
    }

    @Override
    public void collectResolution(Context context) {
        // Same conversion again, then writes to the resolution collection with the same set of
        // fields.
        ArrayList<String> iCorrectAnswers = new ArrayList<String>();
        if (this.correctAnswerList != null) {
            for (Integer iAnswerIndex : this.correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertResolutionCollect(context, paperName, paperId,
                questionId, this.type, questionIndex, sum, topic, explanation,
                difficulty, comment, isComplex, complexTopic, answerList,
                iCorrectAnswers, examPoints, this.imageFolderPath);
    }

    @Override
    public boolean cancelCollectResolution(Context context) {
        // Deletes this questionId from the resolution collection and returns the helper's result.
        return TKDBUtil.deleteResolutionCollect(context, questionId);
    }

    @Override
    public int getIndex() {
        // Returns the same value as getQuestionIndex.
        return this.questionIndex;
    }

    @Override
    public int getSum() {
        return this.sum;
    }

    @Override
    public void setIndex(int index) {
        // Only the stored number changes; views that are already filled keep the index text
        // written when they were filled.
        this.questionIndex = index;
    }

    @Override
    public void setSum(int sum) {
        // Like setIndex, a view that is already filled keeps showing the old "/sum" text.
        this.sum = sum;
    }
}
