/*
 * Shows a student's study files in a pull-to-refresh expandable list with two views: a paged list
 * grouped by time and filtered by subject code, and a chapter catalog for one textbook, fetched by
 * textbook id. Tapping a tab view changes listType, swaps the adapter and starts the matching
 * request. The subject view opens a picker, and onActivityResult applies its result to subjectCode
 * or textBookId and reloads. Both request methods post through HttpUtil, fill the shared group
 * lists and adapters in their callbacks, then send a status code to the handler, which updates the
 * screen. isRefresh and pageNumber carry paging state from onRefresh or onLoadMore into the
 * time-list callback, so they are set before getStudyFiles runs.
 */
package com.aldevik.qystudent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.activity.SectionContentListActivity;
import com.aldevik.qystudent.activity.SelectSubjectActivity;
import com.aldevik.qystudent.activity.StudyFileContentListActivity;
import com.aldevik.qystudent.adapter.StudyFileChapterListAdapter;
import com.aldevik.qystudent.adapter.StudyFileTimeListAdapter;
import com.aldevik.qystudent.base.BaseFragment;
import com.aldevik.qystudent.model.ConditionIndex;
import com.aldevik.qystudent.model.StudyFileCatalogChild;
import com.aldevik.qystudent.model.StudyFileCatalogGroup;
import com.aldevik.qystudent.model.StudyFileChild;
import com.aldevik.qystudent.model.StudyFileGroup;
import com.aldevik.qystudent.model.TextBookInfo;
import com.aldevik.qystudent.model.TextBookSubject;
import com.aldevik.qystudent.model.TextBookVersion;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.User;
import com.aldevik.qystudent.view.CMProgressDialog;
import com.aldevik.qystudent.view.CommonPromptDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The fragment is its own listener for tab and subject clicks, pulls in both directions, and group
 * and child clicks, so most callbacks branch on listType to know which list is on screen.
 */
public class StudyFileFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Values of listType; TIME is 0, so the field's initial 0 starts the fragment on the time
     * list, matching the adapter attached in initView.
     */
    public static final int TIME = 0;                       //列表按时间显示
    public static final int CHAPTER = 1;                    //列表按章节显示

    /**
     * Request codes for the subject picker; onActivityResult uses them to tell a subject pick made
     * on the time tab from a textbook pick made on the chapter tab.
     */
    private static final int TIME_REQUEST_CODE = 2001;      //时间Tab页筛选
    private static final int CHAPTER_REQUEST_CODE = 2002;   //章节Tab页筛选

    /**
     * Request code for the content screen; its result carries a study_state that is written back
     * into selectedChild.
     */
    public static final int START_EXAM_REQUEST_CODE = 1001; //打开学案内容

    private View contentView;                               //fragment内容页
    private LinearLayout llList;                            //列表ExpandableListView所在的内容布局
    private PullToRefreshExpandableListView list;           //下拉列表
    private TextView tvTime;                                //按时间顺序排列
    private TextView tvChapter;                             //按章节排列
    private TextView tvSubject;                             //科目或教材选择框

    /**
     * Warning area shown in place of llList when a request fails or returns nothing; warmText
     * holds its message and reconnectBtn repeats the request for the current list type.
     */
    private View warmView;
    private TextView warmText;
    private LinearLayout reconnectBtn;

    /**
     * Shown by the callers before each request and dismissed by the handler for every result code.
     */
    private CMProgressDialog waitingDialog;                         //请求数据等待框
    private CMProgressDialog xepWaitingDialog;                     //XEP加载框
    private CommonPromptDialog warningDialog;

    /**
     * Message codes the HTTP callbacks send to handler; GET_MORE_DATA_NULL is sent only for an
     * empty load-more page and keeps the current list visible instead of switching to the warning
     * view.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int GET_DATA_FAILED = 2;
    private final int GET_DATA_NULL = 3;
    private final int GET_MORE_DATA_NULL = 4;
    /**
     * Last page merged into the time list. onRefresh resets it to 1, and it advances only after a
     * non-empty load-more page, so a failed or empty load asks for the same next page again. E.g.
     * once pages 1 and 2 are loaded it is 2, and the next pull-up asks for page 3.
     */
    private int pageNumber = 1;
    private int pageSize = 10;

    /**
     * Set by onRefresh or onLoadMore before the request; the time-list callback reads it to decide
     * between replacing studyFileGroups and appending to it.
     */
    private boolean isRefresh = true;                           //是否是刷新标志位
    private int listType = 0;                   //该页面目前所对应的列表显示方式
    private StudyFileTimeListAdapter timeAdapter;
    private StudyFileChapterListAdapter chapterAdapter;
    /**
     * Accumulated groups for the time list: cleared on refresh, extended on load more, and handed
     * to timeAdapter after each change.
     */
    private ArrayList<StudyFileGroup> studyFileGroups = new ArrayList<>();
    /**
     * Replaced as a whole by each catalog response, since the chapter list has no paging.
     */
    private ArrayList<StudyFileCatalogGroup> studyFileCatalogGroups = new ArrayList<>();

    /**
     * Null until the subject picker is first opened; after that it is passed to and returned from
     * SelectSubjectActivity. The tab handlers shift its subject index by one because the time tab
     * looks subjects up with an extra 全部科目 entry at position 0.
     */
    private ConditionIndex selectedIndex;                          //控制类型更改时的选择器索引
    private String subjectCode = null;                             //科目code,默认请求全部科目
    /**
     * Stays -1 until a textbook is taken from the user's subject data or from the picker;
     * getStudyFilesCatalog sends whatever value it holds.
     */
    private int textBookId = -1;

    /**
     * Set on a time-list child click just before the content screen opens, so the START_EXAM
     * result can update that same item.
     */
    private StudyFileChild selectedChild;                         //学案数据实体


    /**
     * Builds the view only once: contentView is kept, so later calls return the same inflated tree
     * with its listeners, dialogs and adapters as they were.
     */
    @Override
    protected View initView(LayoutInflater inflater) {
        Resources res = getContext().getResources();

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_study_file, null);

            llList = (LinearLayout) contentView.findViewById(R.id.llList);
            list = (PullToRefreshExpandableListView) contentView.findViewById(R.id.list);
            tvTime = (TextView) contentView.findViewById(R.id.tvTime);
            tvChapter = (TextView) contentView.findViewById(R.id.tvChapter);
            tvSubject = (TextView) contentView.findViewById(R.id.tvSubject);

            // Binds the warning views that the handler shows and hides on failed or empty results.
            initWarmView(contentView);

            waitingDialog = new CMProgressDialog(getContext());
            waitingDialog.setCanceledOnTouchOutside(false);
            waitingDialog.setCancelable(false);

            xepWaitingDialog = new CMProgressDialog(getContext());
            xepWaitingDialog.setCancelable(false);
            xepWaitingDialog.setCanceledOnTouchOutside(false);
            xepWaitingDialog.setPrompt(res.getString(R.string.xep_open_hini));      //初始化XEP加载框

            warningDialog = new CommonPromptDialog(getContext());
            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.setCancelable(false);
            warningDialog.setPromptText(res.getString(R.string.warning_text));
            warningDialog.setPromptDescription(res.getString(R.string.not_start_tips));
            warningDialog.setConfirmBtnText(res.getString(R.string.back));
            warningDialog.setPromptTextColor(res.getColor(R.color.color_ee4e46));

            // Both pull directions are on for the time list: pull down calls onRefresh and pull up
            // calls onLoadMore.
            list.setMode(PullToRefreshBase.Mode.BOTH);
            list.getRefreshableView().setGroupIndicator(null);                  //设置不要箭头
            //添加列表头部
            View header = LayoutInflater.from(getContext()).inflate(R.layout.main_question_list_header_view, null);
            list.getRefreshableView().addHeaderView(header);
            list.setOnRefreshListener(this);                                    //下拉列表注册刷新监听器
            list.getRefreshableView().setOnGroupClickListener(this);                 //ExpandableListView注册点击监听器
            list.getRefreshableView().setOnChildClickListener(this);
            // Disables both tab views in every pull state except RESET, so the list type cannot
            // change while a pull or refresh is running; they are enabled again when the view
            // returns to RESET.
            list.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ExpandableListView>() {
                @Override
                public void onPullEvent(PullToRefreshBase<ExpandableListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                    // These branches only log the pull state; they change nothing.
                    if (state == PullToRefreshBase.State.RESET) {
                        Log.d("output", "PullToRefreshBase == RESET");
                    } else if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                        Log.d("output", "PullToRefreshBase == PULL_TO_REFRESH");
                    } else if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                        Log.d("output", "PullToRefreshBase == RELEASE_TO_REFRESH");
                    } else if (state == PullToRefreshBase.State.REFRESHING) {
                        Log.d("output", "PullToRefreshBase == REFRESHING");
                    } else if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
                        Log.d("output", "PullToRefreshBase == MANUAL_REFRESHING");
                    } else if (state == PullToRefreshBase.State.OVERSCROLLING) {
                        Log.d("output", "PullToRefreshBase == OVERSCROLLING");
                    }

                    if (state == PullToRefreshBase.State.RESET) {
                        tvTime.setEnabled(true);
                        tvChapter.setEnabled(true);
                    } else {
                        tvTime.setEnabled(false);
                        tvChapter.setEnabled(false);
                    }
                }
            });

            // Both adapters are created once and swapped on the same list view by the tab
            // handlers; the time adapter goes first to match listType TIME.
            timeAdapter = new StudyFileTimeListAdapter(getContext());
            chapterAdapter = new StudyFileChapterListAdapter(getContext());
            list.getRefreshableView().setAdapter(timeAdapter);
            tvTime.setSelected(true);                                           //默认是按时间显示界面
            tvChapter.setSelected(false);
            tvTime.setOnClickListener(this);
            tvChapter.setOnClickListener(this);
            tvSubject.setOnClickListener(this);
        }
        return contentView;
    }

    /**
     * Each dialog is dismissed only if it exists and is showing, so a pause before initView built
     * them does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != waitingDialog && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }

        if (null != xepWaitingDialog && xepWaitingDialog.isShowing()) {
            xepWaitingDialog.dismiss();
        }

        if (null != warningDialog && warningDialog.isShowing()) {
            warningDialog.dismiss();
        }
    }

    /**
     * Shows the waiting dialog and loads page 1; onRefresh requests the time list only while
     * listType is TIME, its initial value.
     */
    @Override
    protected void initData() {
        if (null != waitingDialog && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        onRefresh();
    }

    /**
     * The reconnect button repeats the request for the current tab: onRefresh from page 1 for the
     * time list, or the catalog request for the chapter list.
     */
    private void initWarmView(View contentView) {
        if (contentView != null) {
            warmView = contentView.findViewById(R.id.warm_view);
            warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
            reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
            reconnectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != waitingDialog && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    if (listType == TIME)
                        onRefresh();
                    else if (listType == CHAPTER)
                        getStudyFilesCatalog();
                }
            });
        }
    }

    /**
     * Resets paging to page 1 and marks the next response as a replacement. Nothing is requested
     * for CHAPTER, since the chapter list has no refresh; for a listType that is neither value, a
     * running pull indicator is closed here because no request will close it.
     */
    public void onRefresh() {
        isRefresh = true;
        pageNumber = 1;
        if (listType == TIME)
            getStudyFiles(pageNumber, pageSize);
        else if (listType == CHAPTER) {
            //章节列表不支持下拉刷新和加载更多
        } else if (null != list && list.isRefreshing()) {
            list.onRefreshComplete();
        }
    }

    /**
     * Asks for the page after pageNumber without changing it; pageNumber advances only when that
     * page arrives non-empty. E.g. with pageNumber 1 this requests page 2, and if page 2 is empty
     * it stays 1.
     */
    public void onLoadMore() {
        isRefresh = false;
        if (listType == TIME)
            getStudyFiles(pageNumber + 1, pageSize);
        else if (listType == CHAPTER) {
            //章节列表不支持下拉刷新和加载更多
        } else if (null != list && list.isRefreshing()) {
            list.onRefreshComplete();
        }
    }

    /**
     * Each tab branch runs only when its tab is not yet selected, so tapping the active tab does
     * nothing; the subject branch opens the picker in the mode of the active tab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTime://按时间顺序排列
                if (!tvTime.isSelected()) {
                    listType = TIME;
                    list.setMode(PullToRefreshBase.Mode.BOTH);
                    list.getRefreshableView().setAdapter(timeAdapter);
                    tvTime.setSelected(true);
                    if (tvChapter.isSelected()) {
                        tvChapter.setSelected(false);
                    }
                    // If a pull was still running for the other list, its indicator is closed and
                    // pending requests for this context are cancelled through HttpUtil before the
                    // new request starts.
                    if (null != list && list.isRefreshing()) {
                        list.onRefreshComplete();
                        HttpUtil.cancelRequests(getContext());
                    }
                    // With no prior pick the time list falls back to all subjects, sent as a null
                    // subject code.
                    if (null == selectedIndex) {
                        tvSubject.setText("全部科目");
                        subjectCode = null;                               //默认为空，请求全部科目
                    } else {
                        // A 全部科目 entry with a null code is put at position 0 of the user's subject
                        // list for this lookup, unless one is already there.
                        ArrayList<TextBookSubject> textBookSubjects = User.getInstance().getTextBookSubject();
                        if (!textBookSubjects.get(0).getSubjectName().equals("全部科目")) {
                            TextBookSubject allSubjects = new TextBookSubject();
                            allSubjects.setSubjectCode(null);
                            allSubjects.setSubjectName("全部科目");
                            textBookSubjects.add(0, allSubjects);
                        }
                        // Chapter indexes count subjects without the 全部科目 entry, so an index above
                        // 0 is raised by one. E.g. 2 becomes 3, which is the same subject after
                        // the insert; 0 stays 0 and now means all subjects.
                        if (selectedIndex.getSubjectIndex() < textBookSubjects.size()
                                && selectedIndex.getSubjectIndex() > 0) {
                            selectedIndex.setSubjectIndex(selectedIndex.getSubjectIndex() + 1);
                        }
                        tvSubject.setText(textBookSubjects.get(selectedIndex.getSubjectIndex()).getSubjectName());
                        subjectCode = textBookSubjects.get(selectedIndex.getSubjectIndex()).getSubjectCode();
                        // After the lookup, a 全部科目 entry at position 0 is removed, including one
                        // that was already there before this branch ran.
                        if (textBookSubjects.get(0).getSubjectName().equals("全部科目")) {
                            textBookSubjects.remove(0);
                        }
                    }
                    // Shows the waiting dialog and reloads page 1 for the chosen subject.
                    if (null != waitingDialog && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    onRefresh();
                }
                break;
            case R.id.tvChapter://按章节排列
                if (!tvChapter.isSelected()) {
                    // The chapter list has no paging, so pulling is disabled while it is shown.
                    listType = CHAPTER;
                    list.setMode(PullToRefreshBase.Mode.DISABLED);
                    list.getRefreshableView().setAdapter(chapterAdapter);
                    tvChapter.setSelected(true);
                    if (tvTime.isSelected()) {
                        tvTime.setSelected(false);
                    }
                    if (null != list && list.isRefreshing()) {
                        list.onRefreshComplete();
                        HttpUtil.cancelRequests(getContext());
                    }
                    // With no prior pick, the first volume of the first version of the first
                    // subject is used, only if each level of that chain exists and is non-empty;
                    // otherwise textBookId and the label keep their previous values.
                    ArrayList<TextBookSubject> textBookSubjects = User.getInstance().getTextBookSubject();
                    if (null == selectedIndex) {
                        if(null != textBookSubjects && !textBookSubjects.isEmpty() && null != textBookSubjects.get(0).getTextBookVersions() && !textBookSubjects.get(0).getTextBookVersions().isEmpty() && null != textBookSubjects.get(0).getTextBookVersions().get(0).getTextBookInfos() && !textBookSubjects.get(0).getTextBookVersions().get(0).getTextBookInfos().isEmpty()){
                            textBookId = textBookSubjects.get(0).getTextBookVersions().get(0).getTextBookInfos().get(0).getId();
                            tvSubject.setText(textBookSubjects.get(0).getTextBookVersions().get(0).getTextBookInfos().get(0).getSubjectName());
                        }
                    } else {
                        // Reverses the time tab's shift by lowering an index above 0 by one. E.g.
                        // 3 becomes 2. An index of 0, which on the time tab means all subjects,
                        // stays 0 and so selects the first subject.
                        if (0 != selectedIndex.getSubjectIndex()) {
                            selectedIndex.setSubjectIndex(selectedIndex.getSubjectIndex() - 1);
                        }
                        // The textbook comes from the stored version and volume indexes under that
                        // subject; the check covers the subject list, that subject's versions and
                        // the chosen version's volumes, and skips the update when any of them is
                        // missing or empty.
                        if(null != textBookSubjects && !textBookSubjects.isEmpty() && null != textBookSubjects.get(selectedIndex.getSubjectIndex()).getTextBookVersions() && !textBookSubjects.get(selectedIndex.getSubjectIndex()).getTextBookVersions().isEmpty() && null != textBookSubjects.get(selectedIndex.getSubjectIndex()).getTextBookVersions().get(selectedIndex.getVersionIndex()).getTextBookInfos() && !textBookSubjects.get(selectedIndex.getSubjectIndex()).getTextBookVersions().get(selectedIndex.getVersionIndex()).getTextBookInfos().isEmpty()){
                            textBookId = textBookSubjects.get(selectedIndex.getSubjectIndex()).getTextBookVersions().get(selectedIndex.getVersionIndex()).getTextBookInfos().get(selectedIndex.getVolumnIndex()).getId();
                            tvSubject.setText(textBookSubjects.get(selectedIndex.getSubjectIndex()).getTextBookVersions().get(selectedIndex.getVersionIndex()).getTextBookInfos().get(selectedIndex.getVolumnIndex()).getSubjectName());
                        }
                    }
                    if (null != waitingDialog && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    // Loads the catalog for the current textBookId.
                    getStudyFilesCatalog();
                }
                break;
            case R.id.tvSubject:                                        //科目选择
                Intent intent = new Intent();
                intent.setClass(getContext(), SelectSubjectActivity.class);
                // The index is created on first open, so the picker always receives one; the
                // request code set below routes the result in onActivityResult.
                if (null == selectedIndex)
                    selectedIndex = new ConditionIndex();
                intent.putExtra("selected_index", selectedIndex);
                if (listType == TIME) {
                    intent.putExtra("selected_mode", SelectSubjectActivity.MODE_SUBJECT);
                    startActivityForResult(intent, TIME_REQUEST_CODE);
                } else {
                    intent.putExtra("selected_mode", SelectSubjectActivity.MODE_TEXTBOOK);
                    startActivityForResult(intent, CHAPTER_REQUEST_CODE);
                }
                break;
        }
    }

    /**
     * Applies results from the subject picker and the content screen; any result other than
     * RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Time tab: the picked subject's code becomes the filter, its name becomes the label, and
        // page 1 is reloaded.
        if (requestCode == TIME_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            selectedIndex = (ConditionIndex) data.getExtras().getSerializable("result_index");
            TextBookSubject selectedSubject = (TextBookSubject) data.getExtras().getSerializable("selected_result");
            Log.i("output", selectedSubject.getSubjectName());
            subjectCode = selectedSubject.getSubjectCode();
            tvSubject.setText(selectedSubject.getSubjectName());
            if (null != waitingDialog && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            onRefresh();
        } else if (requestCode == CHAPTER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Chapter tab: the picked textbook's id drives the catalog request, and the returned
            // index replaces selectedIndex for the next tab switch.
            TextBookInfo textBook = (TextBookInfo) data.getExtras().getSerializable("selected_result");
            selectedIndex = (ConditionIndex) data.getExtras().getSerializable("result_index");
            Log.i("output", textBook.getVolumnName());
            textBookId = textBook.getId();
            tvSubject.setText(textBook.getSubjectName());
            if(null != waitingDialog && !waitingDialog.isShowing())
                waitingDialog.show();
            getStudyFilesCatalog();
        } else if (requestCode == START_EXAM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // study_state defaults to -1 when absent, and -1 leaves the item alone; any other
            // number is stored as text on the child opened last, and the time list redraws.
            int studyState = data.getIntExtra("study_state", -1);
            if (-1 != studyState) {
                selectedChild.setState(studyState + "");
                timeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * @param : refreshView
     * @功能描述 : 下拉
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull down always restarts from page 1.
        onRefresh();
    }

    /**
     * @param : refreshView
     * @功能描述 : 上拉
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull up asks for the page after the last one loaded.
        onLoadMore();
    }

    /**
     * Returning true on the time list consumes group clicks, so its groups, which are expanded
     * after each load, cannot be collapsed; on the chapter list the default expand and collapse
     * applies.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return listType == TIME;
    }

    /**
     * A time-list child opens its content screen for a result, a chapter-list child opens its
     * section list, and a missing chapter child shows a short message. Returning false reports the
     * click as not handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView exView, View view, int groupPosition, int childPosition, long id) {
        if (listType == TIME) {
            StudyFileTimeListAdapter studyFileTimeListAdapter = (StudyFileTimeListAdapter) exView.getExpandableListAdapter();
            if (null != studyFileTimeListAdapter.getChild(groupPosition, childPosition)) {
                // Kept in a field so the result for START_EXAM_REQUEST_CODE can update this item.
                selectedChild = (StudyFileChild) studyFileTimeListAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent();
                intent.putExtra("study_file_child", selectedChild);
                intent.setClass(getContext(), StudyFileContentListActivity.class);
                startActivityForResult(intent, START_EXAM_REQUEST_CODE);
            }
        } else if(listType == CHAPTER){
            StudyFileChapterListAdapter studyFileChapterListAdapter = (StudyFileChapterListAdapter) exView.getExpandableListAdapter();
            StudyFileCatalogChild studyFileCatalogChild = (StudyFileCatalogChild) studyFileChapterListAdapter.getChild(groupPosition, childPosition);
            if(studyFileCatalogChild == null){
                Toast.makeText(getContext(), "无效数据", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(getContext(), SectionContentListActivity.class).putExtra("study_file_catalog_child", studyFileCatalogChild));
            }
        }
        return false;
    }


    /**
     * @param page     页码
     * @param pageSize 每页条数
     * @功能描述 : 获取学案列表
     */
    public void getStudyFiles(int page, int pageSize) {
        // Posts a page request with the user id, school id, optional subjectCode, page and page
        // size, then turns the response into a handler code. On refresh the groups are replaced,
        // even by an empty result, which shows the no-data view; on load more an empty page only
        // shows a toast, and a non-empty page goes to sortStudyFileData.
        String url = URLManageUtil.getInstance().getLearningPlanListUrl();

        RequestParams params = URLManageUtil.getInstance().getLearningPlanListParams(User.getInstance().getUserInfo().getUserId(), subjectCode, User.getInstance().getUserRoleInfo().getSchoolId(), page, pageSize);
        HttpUtil.post(getContext(), url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // A null or empty body counts as a failure, the same as a non-success result code.
                if (null != responseString && !TextUtils.isEmpty(responseString)) {
                    BasicList<StudyFileGroup> studyFile = new BasicList<>();
                    studyFile.fromJson(responseString, StudyFileGroup.class);
                    if (ServerResult.isRequestSuccess(studyFile.getResult())) {
                        ArrayList<StudyFileGroup> datas = null;

                        datas = (ArrayList<StudyFileGroup>) studyFile.getData();

                        if (isRefresh) {
                            // Cleared before the emptiness check, so an empty refresh also empties
                            // the list behind the no-data view.
                            studyFileGroups.clear();
                            if (null == datas || datas.isEmpty()) {
                                handler.sendEmptyMessage(GET_DATA_NULL);
                            } else {
                                studyFileGroups.addAll(datas);
                                handler.sendEmptyMessage(GET_DATA_SUCCESS);
                            }
                            // The adapter gets the list, the view scrolls to the top, and every
                            // group is collapsed then expanded so that all of them start open.
                            timeAdapter.setData(studyFileGroups);
                            list.getRefreshableView().setSelection(0);               //滚到到第一个item位置
                            for(int i = 0; i < timeAdapter.getGroupCount(); ++i){
                                list.getRefreshableView().collapseGroup(i);
                                list.getRefreshableView().expandGroup(i);            //默认是全部展开状态
                            }
                        } else {
                            if (null == datas || datas.isEmpty()) {
                                handler.sendEmptyMessage(GET_MORE_DATA_NULL);
                            } else {
                                // pageNumber advances only here, once a non-empty next page has
                                // arrived.
                                pageNumber = pageNumber + 1;
                                sortStudyFileData(datas);
                                handler.sendEmptyMessage(GET_DATA_SUCCESS);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(GET_DATA_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(GET_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_DATA_FAILED);
            }
        });
    }

    /**
     * 追加下一页数据，时间相同的分组合并到已有的最后一组
     */
    public void sortStudyFileData(ArrayList<StudyFileGroup> datas){
        // Appends a next page and joins the two groups at the seam when they share a time. E.g. if
        // the list ends with a group for time T holding 3 items and the page starts with a T group
        // holding 2, that last group ends with 5 items and the page's remaining groups follow;
        // with different times all page groups are appended as they are. Each path then resets the
        // adapter and re-expands every group. datas must hold at least one group, which
        // getStudyFiles checks before calling.
        if (!studyFileGroups.isEmpty()) {
            String beforeLastTime = studyFileGroups.get(studyFileGroups.size() - 1).getTime();
            String afterFristTime = datas.get(0).getTime();
            if (!TextUtils.isEmpty(beforeLastTime) && !TextUtils.isEmpty(beforeLastTime) && beforeLastTime.equals(afterFristTime)) {
                ArrayList<StudyFileChild> lastData = studyFileGroups.get(studyFileGroups.size() - 1).getQuestion();
                ArrayList<StudyFileChild> firstData = datas.get(0).getQuestion();
                // The page's first group is dropped once its items have moved, so the shared time
                // shows as a single group.
                lastData.addAll(firstData);
                studyFileGroups.get(studyFileGroups.size() - 1).setQuestion(lastData);
                datas.remove(0);
                studyFileGroups.addAll(datas);
                timeAdapter.setData(studyFileGroups);
                for(int i = 0; i < timeAdapter.getGroupCount(); ++i){
                    list.getRefreshableView().collapseGroup(i);
                    list.getRefreshableView().expandGroup(i);
                }
            } else {
                studyFileGroups.addAll(datas);
                timeAdapter.setData(studyFileGroups);
                for(int i = 0; i < timeAdapter.getGroupCount(); ++i){
                    list.getRefreshableView().collapseGroup(i);
                    list.getRefreshableView().expandGroup(i);
                }
            }
        } else {
            // With nothing loaded yet, the page is taken as it is.
            studyFileGroups.addAll(datas);
            timeAdapter.setData(studyFileGroups);
            for(int i = 0; i < timeAdapter.getGroupCount(); ++i){
                list.getRefreshableView().collapseGroup(i);
                list.getRefreshableView().expandGroup(i);
            }
        }
    }

    /**
     * @功能描述 : 获取章节列表
     */
    public void getStudyFilesCatalog() {
        // Posts a catalog request for textBookId and takes the returned groups as the whole
        // chapter list. An empty result shows the no-data view without passing anything to the
        // adapter, so chapterAdapter keeps its previous data behind that view.
        String url = URLManageUtil.getInstance().getTextbookCatalogTreeListUrl();

        RequestParams params = URLManageUtil.getInstance().getTextbookCatalogTreeListParams(textBookId);
        HttpUtil.post(getContext(), url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (null != responseString && !TextUtils.isEmpty(responseString)) {
                    BasicList<StudyFileCatalogGroup> studyFileCatalogs = new BasicList<>();
                    studyFileCatalogs.fromJson(responseString, StudyFileCatalogGroup.class);
                    if (ServerResult.isRequestSuccess(studyFileCatalogs.getResult())) {
                        // The field is replaced by the response list rather than filled, so it
                        // becomes null when the response carries no data, which the next line
                        // checks.
                        studyFileCatalogGroups = (ArrayList<StudyFileCatalogGroup>) studyFileCatalogs.getData();
                        if (null == studyFileCatalogGroups || studyFileCatalogGroups.isEmpty()) {
                            handler.sendEmptyMessage(GET_DATA_NULL);
                        } else {
                            chapterAdapter.setData(studyFileCatalogGroups);
                            for(int i = 0; i < chapterAdapter.getGroupCount(); ++i){
                                list.getRefreshableView().collapseGroup(i);
                                list.getRefreshableView().expandGroup(i);            //默认是全部展开状态
                            }
                            handler.sendEmptyMessage(GET_DATA_SUCCESS);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_DATA_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(GET_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_DATA_FAILED);
            }
        });
    }

    /**
     * Created with the looper of the thread that builds the fragment. Every case dismisses the
     * waiting dialog and ends a running pull; the cases differ in whether llList or warmView is
     * shown and in the message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Success shows the list and hides the warning view.
                case GET_DATA_SUCCESS:                           //获取数据成功
                    /****显示隐藏控件****/
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() != View.VISIBLE) {
                        llList.setVisibility(View.VISIBLE);
                    }
                    if (warmView.getVisibility() == View.VISIBLE) {
                        warmView.setVisibility(View.GONE);
                    }

                    if (list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }
                    break;
                // Failure hides the list and shows the warning view with the request-failed text,
                // whose reconnect button retries.
                case GET_DATA_FAILED:                            //获取数据失败
                    /****显示隐藏控件****/
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView != null && warmView.getVisibility() != View.VISIBLE) {
                        warmView.setVisibility(View.VISIBLE);
                    }

                    /****显示隐藏控件****/
                    if (warmText != null) {
                        warmText.setText(getString(R.string.prompt_request_falsed));
                    }

                    if (list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }
                    break;
                // An empty result uses the same warning view with the no-data text.
                case GET_DATA_NULL:                              //返回数据为空
                    /****显示隐藏控件****/
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView != null && warmView.getVisibility() == View.GONE) {
                        warmView.setVisibility(View.VISIBLE);
                    }

                    /****显示隐藏控件****/
                    if (warmText != null) {
                        warmText.setText(getString(R.string.no_data));
                    }

                    if (list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }
                    break;
                // An empty next page keeps the current list on screen and only shows a toast.
                case GET_MORE_DATA_NULL:                         //没有获取到更多数据
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }

                    if (list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }

                    Toast.makeText(getContext(), "已经没数据了！", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Each message is reported as handled.
            return true;
        }
    });
}
