/*
 * Shows the signed-in user's exams as a pull-to-refresh expandable list of paper groups, each
 * holding questions, and opens a question when it is tapped. getListData posts a paged request and
 * drops stale replies by comparing a request counter. It then merges the page into listData and
 * tells the handler the outcome, and the handler switches between the list, the warning view and
 * the progress dialog. A child tap downloads the question's file, opens a plain document, or
 * unpacks and parses an XEP package and passes it to handleXepData, which picks exam or resolution
 * mode from the time window and isCheck. The nested MTKUpLoadAnswerInterface uploads answer images
 * and answers when an exam is submitted.
 */
package com.aldevik.qystudent.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.activity.SelectSubjectActivity;
import com.aldevik.qystudent.adapter.ExamListAdapter;
import com.aldevik.qystudent.base.BaseFragment;
import com.aldevik.qystudent.model.ConditionIndex;
import com.aldevik.qystudent.model.ExamFinishStateModel;
import com.aldevik.qystudent.model.ExamPaperGroup;
import com.aldevik.qystudent.model.FileExistBean;
import com.aldevik.qystudent.model.LDBTKDocumentModel;
import com.aldevik.qystudent.model.LDBTKQuestionModel;
import com.aldevik.qystudent.model.TextBookSubject;
import com.aldevik.qystudent.utils.DateUtils;
import com.aldevik.qystudent.utils.ExamFinishStateCheckUtil;
import com.aldevik.qystudent.utils.FileMd5Util;
import com.aldevik.qystudent.utils.ImageCompressTool;
import com.aldevik.qystudent.utils.MD5CheckUtil;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.Tool;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.UploadAnswerUtil;
import com.aldevik.qystudent.utils.UploadFileUtil;
import com.aldevik.qystudent.utils.User;
import com.aldevik.qystudent.utils.XepDataUtil;
import com.aldevik.qystudent.utils.XepUtil;
import com.aldevik.qystudent.utils.db.DataBaseTool;
import com.aldevik.qystudent.view.CMProgressDialog;
import com.aldevik.qystudent.view.CommonPromptDialog;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.interfaces.TKUpLoadAnswerInterface;
import com.aldevik.tikulibrary.tiku.util.TKUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.RequestParams;

import download.TikuDownloadController;
import download.TikuDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * initView registers the fragment as its own click, group-click, child-click and group-expand
 * listener; onGroupExpand is empty, so expanding a group needs no extra handling here.
 */
public class ExamFragment extends BaseFragment implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {

    //区分右上角科目选择
    private static final int TIME_REQUEST_CODE = 2001;
    //区分用户完成作答请求
    public static final int START_EXAM_REQUEST_CODE = 1002;
    private View contentView;
    private CMProgressDialog waitingDialog;//全局耗时提示条
    private CMProgressDialog xepWaitingDialog;//全局XEP加载提示条
    private CommonPromptDialog warningDialog;//全局提示Dialog

    /**
     * Message codes that getListData sends to the handler; each one settles the progress dialog
     * and the pull-to-refresh state and decides whether the list or the warning view is shown.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int GET_DATA_NULL = 2;
    private final int GET_MORE_DATA_NULL = 3;
    private final int GET_DATA_FAILED = 4;
    private View warmView;
    private TextView warmText;
    private LinearLayout reconnectBtn;
    private TextView allSubjectBnt;//加载学科按钮
    private LinearLayout llList;//数据内容布局
    private PullToRefreshExpandableListView listView;
    private ExamListAdapter adapter;

    /**
     * Paging state: pageNumber is the last page merged into listData, and isRefresh says whether
     * the next reply replaces the list or appends to it. Example: after a refresh pageNumber is 1,
     * a pull-up asks for page 2, and only a non-empty reply moves pageNumber to 2.
     */
    private int pageSize = 20;
    private int pageNumber = 1;
    private boolean isRefresh = true;
    private int requestCount = 0;//最近一次列表请求的序号
    private ArrayList<ExamPaperGroup> listData = new ArrayList<>();
    /**
     * Null until a subject is chosen in the picker; it is passed as it is to getExamListParams on
     * every list request.
     */
    private String subjectCode = null;

    /**
     * onChildClick sets these before opening a question, so the picture links returned by the exam
     * screen are applied to the question that was tapped.
     */
    private int selectGroupIndex = 0;//记录当前试卷索引
    private int selectChildIndex = 0;//记录当前试题索引

    @Override
    protected View initView(LayoutInflater inflater) {
        Resources res = getContext().getResources();
        // The view is inflated and wired only once; if initView runs again while contentView is
        // set, the same view, adapter and listeners are returned unchanged.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_exam, null);
            allSubjectBnt = (TextView) contentView.findViewById(R.id.tvSubject);
            llList = (LinearLayout) contentView.findViewById(R.id.llList_exam);
            listView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.exam_list);
            initWarmView(contentView);

            // The dialogs can't be cancelled by the user, so they stay up until the handler or the
            // XEP callbacks dismiss them at the end of a request or an unpacking.
            waitingDialog = new CMProgressDialog(getContext());
            waitingDialog.setCanceledOnTouchOutside(false);
            waitingDialog.setCancelable(false);
            xepWaitingDialog = new CMProgressDialog(getContext());
            xepWaitingDialog.setCancelable(false);
            xepWaitingDialog.setCanceledOnTouchOutside(false);
            xepWaitingDialog.setPrompt(res.getString(R.string.xep_open_hini));

            warningDialog = new CommonPromptDialog(getContext());
            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.setCancelable(false);
            warningDialog.setPromptText(res.getString(R.string.warning_text));
            warningDialog.setPromptDescription(res.getString(R.string.not_start_tips));
            warningDialog.setConfirmBtnText(res.getString(R.string.back));
            warningDialog.setPromptTextColor(res.getColor(R.color.color_ee4e46));

            allSubjectBnt.setOnClickListener(this);
            // BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the
            // next page; the listener below sends each gesture to onRefresh or onLoadMore.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.getRefreshableView().setGroupIndicator(null);
            View header = inflater.inflate(R.layout.main_question_list_header_view, null);
            // The header is added before setAdapter, which older Android versions require of list
            // headers.
            listView.getRefreshableView().addHeaderView(header);
            adapter = new ExamListAdapter(getActivity());
            listView.getRefreshableView().setAdapter(adapter);
            listView.getRefreshableView().setOnGroupClickListener(this);
            listView.getRefreshableView().setOnChildClickListener(this);
            listView.getRefreshableView().setOnGroupExpandListener(this);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                    onRefresh();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                    onLoadMore();
                }
            });
        }
        return contentView;
    }

    @Override
    public void onPause() {
        // All three dialogs are dismissed when the fragment pauses, so none is left on screen
        // behind the subject picker or the exam screen; later handler messages find them already
        // hidden.
        super.onPause();
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
            xepWaitingDialog.dismiss();
        }

        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
        }
    }

    @Override
    protected void initData() {
        // The first load shows the blocking progress dialog, and the handler dismisses it whatever
        // the reply turns out to be.
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        onRefresh();
    }

    private void getListData(final int page, final int size) {
        // Posts the exam-list request for one page and parses the reply as a BasicList of
        // ExamPaperGroup. A refresh replaces listData and scrolls to the top, and a load-more
        // appends through sortPaperData. Each current reply sends one handler message, and a stale
        // reply sends none.
        final String url = URLManageUtil.getInstance().getExamListUrl();
        RequestParams params = URLManageUtil.getInstance().getExamListParams(User.getInstance().getUserInfo().getUserId(), subjectCode, page, size);
        // Capturing the incremented counter lets each callback tell whether a newer request was
        // posted after it. If the user pulls twice, the first reply compares request 1 with
        // requestCount 2 and is dropped.
        final int request = ++requestCount;
        HttpUtil.post(getContext(), url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (request != requestCount) {
                    return;//已有更新的请求
                }
                // A null or empty body is handled like a network failure and shows the
                // request-failed warning.
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicList<ExamPaperGroup> examDatas = new BasicList<ExamPaperGroup>();
                    examDatas.fromJson(responseString, ExamPaperGroup.class);
                    String code = examDatas.getResult();
                    // A failure result code is handled as a failed request.
                    if (ServerResult.isRequestSuccess(code)) {
                        ArrayList<ExamPaperGroup> datas = (ArrayList<ExamPaperGroup>) examDatas.getData();
                        if (isRefresh) {
                            //刷新
                            listData.clear();
                            if (datas != null && !datas.isEmpty()) {
                                listData.addAll(datas);
                                handler.sendEmptyMessage(GET_DATA_SUCCESS);
                            } else {
                                handler.sendEmptyMessage(GET_DATA_NULL);
                            }
                            // After a refresh, setSelection(0) returns to the top, and each group
                            // is collapsed and then expanded, so every group ends up open.
                            adapter.setData(listData);
                            listView.getRefreshableView().setSelection(0);
                            for (int i = 0; i < adapter.getGroupCount(); i++) { //循环遍历进行折叠
                                listView.getRefreshableView().collapseGroup(i);
                                listView.getRefreshableView().expandGroup(i);
                            }
                        } else {
                            //上拉加载数据
                            if (datas != null && !datas.isEmpty()) {
                                // pageNumber advances only when the requested page brought rows,
                                // so a failed or empty load-more asks for the same page again next
                                // time.
                                pageNumber++;
                                sortPaperData(datas);
                                handler.sendEmptyMessage(GET_DATA_SUCCESS);
                            } else {
                                //没有数据了
                                handler.sendEmptyMessage(GET_MORE_DATA_NULL);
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
                // Failures follow the same stale-request rule as successes, so an old failure
                // can't replace a newer list with the warning view.
                if (request == requestCount) {
                    handler.sendEmptyMessage(GET_DATA_FAILED);
                }
            }
        });
    }

    /**
     * Binds the warning view shared by the no-data and request-failed states; its reconnect button
     * shows the progress dialog and reruns a full refresh.
     */
    private void initWarmView(View contentView) {
        if (contentView != null) {
            //非网络数据提示内容
            warmView = contentView.findViewById(R.id.warm_view);
            warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
            reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
            reconnectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    onRefresh();
                }
            });
        }

    }

    public void onRefresh() {
        // isRefresh is shared, so only the reply to the latest request is merged; a reply to an
        // earlier request that arrives later is dropped.
        isRefresh = true;
        // Resetting to 1 means the next pull-up asks for page 2 again, whatever had been loaded
        // before.
        pageNumber = 1;
        getListData(pageNumber, pageSize);
    }

    /**
     * Asks for the page after the last merged one without changing pageNumber; getListData raises
     * it only when that page comes back non-empty.
     */
    public void onLoadMore() {
        isRefresh = false;
        getListData(pageNumber + 1, pageSize);
    }

    /**
     * 上滑加载更多数据是对子试题试卷分组，进行同试卷之间合并
     *
     * @param datas
     */
    public void sortPaperData(List<ExamPaperGroup> datas) {
        // Appends a non-empty page to listData. One paper's time group can continue across two
        // pages, so when the last loaded group and the first new group have the same time, the new
        // group's questions are appended to the last group and the new group is dropped. Example:
        // loaded [A(t1), B(t2)] plus page [C(t2), D(t3)] gives [A, B with C's questions, D].
        if (!listData.isEmpty()) {
            String lastTime = listData.get(listData.size() - 1).getTime();
            // datas.get(0) needs a non-empty page; getListData calls this method only after
            // checking that.
            String firstTime = datas.get(0).getTime();
            if (!TextUtils.isEmpty(lastTime) && !TextUtils.isEmpty(lastTime) && lastTime.equals(firstTime)) {
                ArrayList<ExamPaperGroup.QuestionBean> lastData = listData.get(listData.size() - 1).getQuestion();
                ArrayList<ExamPaperGroup.QuestionBean> firstData = datas.get(0).getQuestion();
                lastData.addAll(firstData);
                listData.get(listData.size() - 1).setQuestion(lastData);
                // Removing the merged group changes the caller's list, so datas should not be
                // reused after this call.
                datas.remove(0);
                listData.addAll(datas);
                adapter.setData(listData);
                for (int i = 0; i < adapter.getGroupCount(); i++) { //循环遍历进行折叠
                    listView.getRefreshableView().collapseGroup(i);
                    listView.getRefreshableView().expandGroup(i);
                }
            } else {
                listData.addAll(datas);
                adapter.setData(listData);
                for (int i = 0; i < adapter.getGroupCount(); i++) { //循环遍历进行折叠
                    listView.getRefreshableView().collapseGroup(i);
                    listView.getRefreshableView().expandGroup(i);
                }
            }
        } else {
            // With nothing loaded yet, the page is taken whole.
            listData.addAll(datas);
            adapter.setData(listData);
            for (int i = 0; i < adapter.getGroupCount(); i++) { //循环遍历进行折叠
                listView.getRefreshableView().collapseGroup(i);
                listView.getRefreshableView().expandGroup(i);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubject:
                Intent intent = new Intent();
                intent.setClass(getContext(), SelectSubjectActivity.class);
                // selectedIndex is created empty on first use so the extra is never null; after
                // the first pick it holds the result_index returned by the picker.
                if (selectedIndex == null) {
                    selectedIndex = new ConditionIndex();
                }
                intent.putExtra("selected_index", selectedIndex);
                // MODE_SUBJECT tells the subject picker which selection mode to use; the chosen index is
                // passed back so the previous choice can be shown again.
                intent.putExtra("selected_mode", SelectSubjectActivity.MODE_SUBJECT);
                startActivityForResult(intent, TIME_REQUEST_CODE);
                break;
        }
    }

    private ConditionIndex selectedIndex;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new subject updates subjectCode and the button label, then reloads from page 1 behind
        // the progress dialog, so the list is rebuilt for that subject.
        if (requestCode == TIME_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            selectedIndex = (ConditionIndex) data.getExtras().getSerializable("result_index");
            TextBookSubject subject = (TextBookSubject) data.getExtras().getSerializable("selected_result");
            subjectCode = subject.getSubjectCode();
            allSubjectBnt.setText(subject.getSubjectName());
            if (waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            onRefresh();
        }else if(requestCode ==START_EXAM_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // When the exam screen returns, the uploaded picture links are copied into a list and
            // given to the adapter for the question recorded at the last child tap; a false or
            // absent tk_upload_result changes nothing.
            boolean isUploadSuccess = data.getBooleanExtra("tk_upload_result",false);
            if(isUploadSuccess){
                String[] links = data.getStringArrayExtra("tk_pictures");
                if(links!=null){
                    if(selectGroupIndex>=0 && selectChildIndex>=0){
                        ArrayList<String> linkList = new ArrayList<String>();
                        for (String link: links){
                            linkList.add(link);
                        }
                        adapter.updatePictures(linkList,selectGroupIndex,selectChildIndex);
                    }
                }
            }
        }
    }

    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that creates the
     * fragment. Every case dismisses the progress dialog and ends any running pull-to-refresh.
     * Success shows the list; no-data and failure hide it behind the warning view with matching
     * text; an empty load-more keeps the list and shows a toast. Returning true marks each message
     * as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case GET_DATA_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() != View.VISIBLE) {
                        llList.setVisibility(View.VISIBLE);
                    }
                    if (warmView != null && warmView.getVisibility() == View.VISIBLE) {
                        warmView.setVisibility(View.GONE);
                    }

                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    break;
                case GET_DATA_NULL:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView != null && warmView.getVisibility() == View.GONE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if (warmText != null) {
                        warmText.setText(getString(R.string.no_data));
                    }
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    break;
                case GET_MORE_DATA_NULL:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    Toast.makeText(getActivity(), "已经没数据了！", Toast.LENGTH_SHORT).show();
                    break;
                case GET_DATA_FAILED:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView != null && warmView.getVisibility() != View.VISIBLE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if (warmText != null) {
                        warmText.setText(getString(R.string.prompt_request_falsed));
                    }

                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;//false展开被二级列表击活。
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The indices are stored before any check, so they point at this question even when the
        // tap ends early. The return value tells ExpandableListView whether the click was handled.
        // It is true once a download state was read and acted on, and false for a null child,
        // missing times, an unusable url, state -2, or a local XEP document opened at once.
        selectGroupIndex = groupPosition;
        selectChildIndex = childPosition;
        ExamListAdapter listAdapter = (ExamListAdapter) parent.getExpandableListAdapter();
        if (listAdapter.getChild(groupPosition, childPosition) == null) {
            return false;
        } else {
            ExamPaperGroup.QuestionBean child = (ExamPaperGroup.QuestionBean) listAdapter.getChild(groupPosition, childPosition);
            // Both times are needed because handleXepData compares the current time with them; a
            // question missing either one only shows an error toast.
            if (!TextUtils.isEmpty(child.getStartTime()) && !TextUtils.isEmpty(child.getFinishTime())){
                final Resources res = getResources();
                // Times are parsed with the pattern yyyy-MM-dd HH:mm. The raw strings are kept
                // too, because the upload sends them unchanged as startDate and endDate.
                final Date startTime = Tool.stringToDate(child.getStartTime(), "yyyy-MM-dd HH:mm");
                final Date finishTime = Tool.stringToDate(child.getFinishTime(), "yyyy-MM-dd HH:mm");
                final String startTimeStr = child.getStartTime();
                final String finishTimeStr = child.getFinishTime();
                // The current time is taken once, at the tap, and used later for the window check
                // and the time limit, even if unpacking takes a while.
                final Date nowDate = new Date();
                final int isCheck = child.getIsCheck();
                final ArrayList<String> imageLinks = child.getUserFileList();
                String url = child.getUrl();
                // Downloads are stored under LDBDownload on external storage and named after the
                // last path segment of the url.
                String folderPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBDownload";
                String fileName = null;
                // Example: a url ending in /files/p1.xep gives fileName p1.xep. A url ending in a
                // slash gives nameIndex equal to its length, so fileName stays null and the tap
                // returns false. A url with no slash gives 0, so the whole url becomes the name. A
                // null url gives -1.
                int nameIndex = url != null ? url.lastIndexOf("/") + 1 : -1;
                if (nameIndex >= 0 && nameIndex < url.length()) {
                    fileName = url.substring(nameIndex);
                }
                if (url != null && url.trim().length() != 0 && (fileName != null && fileName.trim().length() != 0)) {
                    // getDLState reports the adapter's download state for this file. -2 ends the
                    // tap unhandled, STATE_NONE lets the file be opened or fetched, and any other
                    // state returns true without doing anything.
                    final int dlServiceState = listAdapter.getDLState(url, folderPath, fileName);
                    if (dlServiceState == -2) {
                        return false;
                    } else {
                        if (dlServiceState == TikuDownloadController.STATE_NONE) {
                            // xep_exam items are unpacked and passed to handleXepData, common_exam
                            // items are opened with an outside viewer, and any other type only
                            // shows an invalid-file toast.
                            if (child.getExamType().equals("xep_exam")) {
                                //答题
                                int taskId = child.getTaskId();
                                final File xepFile = new File(folderPath + File.separator + fileName);//下载的zipFilePath
                                // The unpack folder is LDBXEPData plus the file name with its last
                                // extension removed by the regex. For example, p1.v2.xep unpacks
                                // into LDBXEPData/p1.v2, whose document.json and images folder
                                // handleXepData reads.
                                String decompressPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBXEPData" + File.separator + xepFile.getAbsolutePath().substring(xepFile.getAbsolutePath().lastIndexOf(File.separator) + 1).replaceAll("[.][^.]+$", "");
                                final String xepDocumentPath = decompressPath + File.separator + "document.json";
                                final String xepImageFolderPath = decompressPath + File.separator + "images";
                                // A document that is already unpacked is parsed straight away.
                                // Otherwise the package is downloaded if it is absent, or unpacked
                                // if it is present, and it is parsed only after XepUtil reports
                                // success and document.json exists.
                                if (new File(xepDocumentPath).exists()) {
                                    //解析本地试题
                                    handleXepData(startTime, finishTime, nowDate, startTimeStr, finishTimeStr, isCheck, imageLinks, xepDocumentPath, xepImageFolderPath, 2, taskId, -1);
                                    return false;
                                } else {
                                    if (!xepFile.exists()) {
                                        //添加下载任务
                                        listAdapter.addTask(url, folderPath, fileName);
                                    } else {
                                        XepUtil.handleXep(new XepUtil.OpenXepListener() {
                                            @Override
                                            public void onStart() {
                                                // The XEP dialog stays up through unpacking and
                                                // parsing; handleXepData or the failure branches
                                                // below dismiss it.
                                                if (xepWaitingDialog != null && !xepWaitingDialog.isShowing()) {
                                                    xepWaitingDialog.show();
                                                }
                                            }

                                            @Override
                                            public void onFinish(boolean isSuccess) {
                                                if (isSuccess) {
                                                    File documentFile = new File(xepDocumentPath);
                                                    if (documentFile.exists()) {
                                                        handleXepData(startTime, finishTime, nowDate, startTimeStr, finishTimeStr, isCheck, imageLinks, xepDocumentPath, xepImageFolderPath, 2, taskId, -1);
                                                    } else {
                                                        if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                                            xepWaitingDialog.dismiss();
                                                        }
                                                        Toast.makeText(getContext(), res.getString(R.string.xep_open_false_hini), Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                                        xepWaitingDialog.dismiss();
                                                    }
                                                    Toast.makeText(getContext(), res.getString(R.string.xep_open_false_hini), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }, xepFile.getAbsolutePath(), decompressPath);
                                    }
                                }
                            } else if (child.getExamType().equals("common_exam")) {
                                File docFile = new File(folderPath + File.separator + fileName);
                                if (!docFile.exists()) {
                                    // The question is handed to the adapter together with the
                                    // queued download of its document.
                                    listAdapter.setPaperChild(child);
                                    //添加下载任务
                                    listAdapter.addTask(url, folderPath, fileName);
                                } else {
                                    openFile(getContext(), docFile);
                                }
                            } else {
                                Toast.makeText(getContext(), res.getString(R.string.invalid_file), Toast.LENGTH_SHORT).show();
                            }
                        }
                        return true;
                    }
                } else {
                    return false;
                }
            }else {
                Toast.makeText(getContext(),"数据出错",Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    public static void openFile(Context context, File file) {
        try {
            Uri uri;
            String type = "*/*";
            Intent intent = new Intent();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                //7.0以上要通过FileProvider将File转化为Uri
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, "com.aldevik.qystudent.provider", file);
            } else {
                //7.0以下使用原方法
                uri = Uri.fromFile(file);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    /**
     * 处理XEP数据
     *
     * @param startTime
     * @param finishTime
     * @param nowTime
     * @param startTimeStr
     * @param finishTimeStr
     * @param isCheck
     * @param imageLinks
     * @param xepDocumentPath
     * @param xepImageFolderPath
     * @param unitId
     */
    public void handleXepData(final Date startTime, final Date finishTime, final Date nowTime, final String startTimeStr, final String finishTimeStr, final int isCheck, final ArrayList<String> imageLinks, final String xepDocumentPath, final String xepImageFolderPath, final int type, final int taskId, final int unitId) {

        // Parses the unpacked document with XepDataUtil and chooses what to open. Before the start
        // time it shows a not-started toast. Strictly inside the window it picks by isCheck, using
        // the finish record from ExamFinishStateCheckUtil for 0, 2 and 3. After the finish time it
        // makes a fixed choice for each isCheck. Other cases show an error toast, and every path
        // dismisses xepWaitingDialog.
        final Resources res = getResources();

        XepDataUtil.handleXepData(getContext(), new XepDataUtil.OpenXepDataListener() {
            @Override
            public void onStart() {
                if (xepWaitingDialog != null && !xepWaitingDialog.isShowing()) {
                    xepWaitingDialog.show();
                }
            }

            @Override
            public void onFinish(final LDBTKDocumentModel data) {
                // A null document or one with no questions counts as unsupported; the dates are
                // checked only after that.
                if (data != null && data.getQuesetions() != null && data.getQuesetions().size() != 0) {
                    if (startTime != null && finishTime != null && nowTime != null) {
                        // A start time later than now shows the not-started toast without looking
                        // at isCheck.
                        if (startTime.getTime() > nowTime.getTime()) {
                            Log.e("未开始状态", " 未开始状态");
                            if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                xepWaitingDialog.dismiss();
                            }
                            Toast.makeText(getContext(), res.getString(R.string.not_start), Toast.LENGTH_SHORT).show();
                        } else if (nowTime.getTime() > startTime.getTime() && nowTime.getTime() < finishTime.getTime()) {
                            // isCheck 0 and 3 behave the same inside the window. If the finish
                            // record says done, the exam opens with no upload interface and a
                            // limit of -1. Otherwise it opens with an MTKUpLoadAnswerInterface and
                            // the remaining time as the limit.
                            if (isCheck == 0) {
                                ExamFinishStateCheckUtil.check(getContext(), User.getInstance().getUserInfo().getUserId() + "", taskId + "", new ExamFinishStateCheckUtil.ExamFinishStateCheckListener() {
                                    @Override
                                    public void checkFinish(boolean isDone) {
                                        if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                            xepWaitingDialog.dismiss();
                                        }
                                        if (isDone) {
                                            TKUtil.skipToExam(getContext(), START_EXAM_REQUEST_CODE, data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId(), null, false, true, -1L, true, false);
                                        } else {
                                            // Seconds left until the finish time, capped at one
                                            // day. With a finish at 10:00 and now at 09:30 this
                                            // gives 1800; with 30 hours left it gives 86400.
                                            int litmitTime = (int) ((finishTime.getTime() - nowTime.getTime()) / 1000);
                                            if (litmitTime >= 24 * 60 * 60) {
                                                litmitTime = 24 * 60 * 60;
                                            }
                                            TKUtil.skipToExam(getContext(), START_EXAM_REQUEST_CODE, data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId(), new MTKUpLoadAnswerInterface(HttpUtil.APP_KEY, data.getPaperId(), User.getInstance().getUserInfo().getUserId() + "", User.getInstance().getUserInfo().getTeamId() + "", startTimeStr, finishTimeStr, type, taskId, unitId), false, true, litmitTime, false, true);
                                        }
                                    }
                                });
                            } else if (isCheck == 1) {
                                // isCheck 1 opens the resolution view at once, with no
                                // finish-record lookup.
                                if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                    xepWaitingDialog.dismiss();
                                }
                                TKUtil.skipToResolution(getContext(), data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId());
                            } else if (isCheck == 2) {
                                ExamFinishStateCheckUtil.check(getContext(), User.getInstance().getUserInfo().getUserId() + "", taskId + "", new ExamFinishStateCheckUtil.ExamFinishStateCheckListener() {
                                    @Override
                                    public void checkFinish(boolean isDone) {
                                        if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                            xepWaitingDialog.dismiss();
                                        }
                                        if (isDone) {
                                            TKUtil.skipToResolution(getContext(), data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId());
                                        } else {
                                            int litmitTime = (int) ((finishTime.getTime() - nowTime.getTime()) / 1000);
                                            if (litmitTime >= 24 * 60 * 60) {
                                                litmitTime = 24 * 60 * 60;
                                            }
                                            TKUtil.skipToExam(getContext(), START_EXAM_REQUEST_CODE, data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId(), new MTKUpLoadAnswerInterface(HttpUtil.APP_KEY, data.getPaperId(), User.getInstance().getUserInfo().getUserId() + "", User.getInstance().getUserInfo().getTeamId() + "", startTimeStr, finishTimeStr, type, taskId, unitId), true, true, litmitTime, false, true);
                                        }
                                    }
                                });
                            } else if (isCheck == 3) {
                                ExamFinishStateCheckUtil.check(getContext(), User.getInstance().getUserInfo().getUserId() + "", taskId + "", new ExamFinishStateCheckUtil.ExamFinishStateCheckListener() {
                                    @Override
                                    public void checkFinish(boolean isDone) {
                                        if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                            xepWaitingDialog.dismiss();
                                        }
                                        if (isDone) {
                                            TKUtil.skipToExam(getContext(), START_EXAM_REQUEST_CODE, data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId(), null, false, true, -1L, true, false);
                                        } else {
                                            int litmitTime = (int) ((finishTime.getTime() - nowTime.getTime()) / 1000);
                                            if (litmitTime >= 24 * 60 * 60) {
                                                litmitTime = 24 * 60 * 60;
                                            }
                                            TKUtil.skipToExam(getContext(), START_EXAM_REQUEST_CODE, data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId(), new MTKUpLoadAnswerInterface(HttpUtil.APP_KEY, data.getPaperId(), User.getInstance().getUserInfo().getUserId() + "", User.getInstance().getUserInfo().getTeamId() + "", startTimeStr, finishTimeStr, type, taskId, unitId), false, true, litmitTime, false, true);
                                        }
                                    }
                                });
                            } else {
                                if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                    xepWaitingDialog.dismiss();
                                }
                                Toast.makeText(getContext(), res.getString(R.string.xep_unsupport_hini), Toast.LENGTH_SHORT).show();
                            }
                        } else if (nowTime.getTime() > finishTime.getTime()) {
                            if (isCheck == 0) {
                                if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                    xepWaitingDialog.dismiss();
                                }
                                TKUtil.skipToExam(getContext(), START_EXAM_REQUEST_CODE, data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId(), null, false, true, -1L, true, false);
                            } else if (isCheck == 1) {
                                if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                    xepWaitingDialog.dismiss();
                                }
                                TKUtil.skipToResolution(getContext(), data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId());
                            } else if (isCheck == 2) {
                                ExamFinishStateCheckUtil.check(getContext(), User.getInstance().getUserInfo().getUserId() + "", taskId + "", new ExamFinishStateCheckUtil.ExamFinishStateCheckListener() {
                                    @Override
                                    public void checkFinish(boolean isDone) {
                                        if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                            xepWaitingDialog.dismiss();
                                        }
                                        if (isDone) {
                                            TKUtil.skipToResolution(getContext(), data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId());
                                        } else {
                                            TKUtil.skipToExam(getContext(), START_EXAM_REQUEST_CODE, data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId(), null, false, true, -1L, true, false);
                                        }
                                    }
                                });
                            } else if (isCheck == 3) {
                                if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                    xepWaitingDialog.dismiss();
                                }
                                TKUtil.skipToResolution(getContext(), data.getQuesetions(), true, imageLinks, data.getPaperTitle(), data.getPaperId());
                            } else {
                                if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                    xepWaitingDialog.dismiss();
                                }
                                Toast.makeText(getContext(), res.getString(R.string.xep_unsupport_hini), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                                xepWaitingDialog.dismiss();
                            }
                            Toast.makeText(getContext(), res.getString(R.string.xep_unsupport_hini), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null date ends here with the unsupported-data toast, which differs
                        // from the unsupported toast used for an empty document.
                        Log.e("异常处理二", " 异常处理二");
                        if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                            xepWaitingDialog.dismiss();
                        }
                        Toast.makeText(getContext(), res.getString(R.string.xep_unsupport_data_hini), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("异常处理二", " 异常处理二");
                    if (xepWaitingDialog != null && xepWaitingDialog.isShowing()) {
                        xepWaitingDialog.dismiss();
                    }
                    Toast.makeText(getContext(), res.getString(R.string.xep_unsupport_hini), Toast.LENGTH_SHORT).show();
                }
            }
        }, xepDocumentPath, xepImageFolderPath, 120);
    }

    @Override
    public void onStop() {
        super.onStop();
        // All download tasks are stopped when the fragment stops, so downloads do not carry on
        // after it leaves the screen.
        if (TikuDownloadService.getController() != null) {
            TikuDownloadService.getController().stopAllTask();
        }
    }


    /**
     * Submits a finished exam for one paper and task. The fields are fixed at construction from
     * the question and the user, and uploadAnswer sends them with the answers. The static helpers
     * compress and upload the attached images first.
     */
    public static class MTKUpLoadAnswerInterface implements TKUpLoadAnswerInterface {

        private String appKey;
        private String paperUuid;
        private String userId;
        private String teamId;
        private String startDate;
        private String endDate;
        private int type;
        private int taskId;
        private int unitId;
        /**
         * The counter is shared by every upload and only grows, so the compressed file names it
         * produces stay unique.
         */
        private static int compressIndex = 0;

        public MTKUpLoadAnswerInterface(String appKey, String paperUuid, String userId, String teamId, String startDate, String endDate, int type, int taskId, int unitId) {
            this.appKey = appKey;
            this.paperUuid = paperUuid;
            this.userId = userId;
            this.teamId = teamId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.type = type;
            this.taskId = taskId;
            this.unitId = unitId;
        }

        /**
         * 压缩图片
         *
         * @param sourcePath
         * @return
         */
        private static String compressImage(String sourcePath) throws Exception {
            // Returns the path to upload for one image. It gives null for an empty path, a
            // non-image suffix or a missing file, and the same path when isNeedZoom says no
            // compression is needed. It gives a new jpeg under LDVImageCompress when compression
            // succeeds, and null when it fails.
            if (sourcePath != null && !TextUtils.isEmpty(sourcePath)) {
                //文件类型
                String opSuffix = ImageCompressTool.getSuffix(sourcePath);
                if (opSuffix != null && opSuffix.trim().length() != 0 && ImageCompressTool.isImageFile(opSuffix)) {
                    File opFile = new File(sourcePath);
                    if (opFile.exists() && opFile.isFile()) {
                        //判断是否需要压缩
                        if (ImageCompressTool.isNeedZoom(sourcePath)) {
                            File compressFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "LDVImageCompress");
                            if (!compressFolder.exists()) {
                                compressFolder.mkdirs();
                            }
                            // The counter is raised before the name is built; with counter 3 the
                            // file is named with the timestamp followed by 3.jpeg.
                            compressIndex++;
                            String cfPath = compressFolder.getAbsolutePath() + File.separator + DateUtils.getTodayDate("yyyyMMddHHmmssss") + compressIndex + ".jpeg";
                            if (ImageCompressTool.compress(sourcePath, cfPath)) {
                                sourcePath = cfPath;
                            } else {
                                sourcePath = null;
                            }
                        }
                    } else {
                        sourcePath = null;
                    }
                } else {
                    sourcePath = null;
                }
            } else {
                sourcePath = null;
            }
            return sourcePath;
        }

        /**
         * 压缩图片，按 MD5 查出服务器上已有的文件并上传缺少的，返回以逗号拼接的 fileUuid；任何一步失败返回 null。
         * 答案的附图和学生总结的图片都由此上传。
         */
        public static String uploadPictures(String appKey, ArrayList<String> imageLinks) {
            ArrayList<String> compressList = new ArrayList<String>();
            //1、压缩图片
            if (imageLinks != null) {
                String newLink = null;
                try {
                    // A null link aborts the whole upload, but a link that compressImage rejects
                    // is just skipped, so the result can hold fewer ids than imageLinks.
                    for (String link : imageLinks) {
                        if (link != null) {
                            newLink = compressImage(link);
                            if (newLink != null) {
                                compressList.add(newLink);
                            }
                        } else {
                            return null;
                        }
                    }
                } catch (Exception e) {
                    // Any exception during compression aborts with null, so a partial set of
                    // images is never uploaded.
                    compressList.clear();
                    return null;
                }
            }
            //2.1、获取md5
            ArrayList<String> md5List = new ArrayList<String>();
            try {
                if (compressList.size() > 0) {
                    for (String cp : compressList) {
                        md5List.add(FileMd5Util.getFileMd5String(cp));
                    }
                }
            } catch (Exception e) {
                compressList.clear();
                md5List.clear();
                return null;
            }
            //2.2、拼接md5
            String md5s = "";
            String sources = "";
            // The md5 list and the path list are joined in the same order, so entry i of md5s
            // matches entry i of sources. For example, two files give m1,m2 and p1,p2, with no
            // trailing comma.
            if (compressList.size() == md5List.size()) {

                for (int index = 0; index < compressList.size(); index++) {
                    String cs = compressList.get(index);
                    String md5 = md5List.get(index);
                    if (cs != null && md5 != null) {
                        if (index == compressList.size() - 1) {
                            md5s += md5;
                            sources += cs;
                        } else {
                            md5s += (md5 + ",");
                            sources += (cs + ",");
                        }
                    } else {
                        return null;
                    }
                }
            } else {
                compressList.clear();
                md5List.clear();
                return null;
            }
            compressList.clear();
            md5List.clear();
            //3、获取fileUuid
            ArrayList<FileExistBean> md5Results = MD5CheckUtil.checkMD5(appKey, md5s, sources);
            ArrayList<String> uuids = new ArrayList<String>();
            // Every result must yield an id, either an existing one or one returned by a
            // fresh upload. Any missing id, failed upload or empty result list aborts the
            // whole upload with null (the answers then with -100).
            if (md5Results != null && md5Results.size() > 0) {
                for (FileExistBean bean : md5Results) {
                    if (bean != null) {
                        if (!bean.isExist()) {
                            //进行上传
                            if (bean.getSource() != null) {
                                // A file the server lacks is uploaded from the bean's source path,
                                // and the data field of the JSON reply is taken as its id.
                                String response = UploadFileUtil.uploadFile(bean.getSource(), URLManageUtil.getInstance().getUploadFileUrl());
                                if (response != null) {
                                    BasicObject<String> object = new BasicObject<String>();
                                    object.fromJson(response, String.class);
                                    if (object.getData() != null && !TextUtils.isEmpty(object.getData())) {
                                        uuids.add(object.getData());
                                    } else {
                                        return null;
                                    }
                                } else {
                                    return null;
                                }
                            } else {
                                return null;
                            }

                        } else {
                            if (bean.getFileUuid() != null) {
                                uuids.add(bean.getFileUuid());
                            } else {
                                return null;
                            }
                        }
                    } else {
                        return null;
                    }
                }
            } else {
                uuids.clear();
                if (md5Results != null) {
                    md5Results.clear();
                }
                return null;
            }
            //4、拼接fileUuid
            String fileUuid = "";
            // Ids are joined with commas in result order, for example u1,u2; UploadAnswerUtil
            // receives this string as fileUuid.
            for (int fileUIndex = 0; fileUIndex < uuids.size(); fileUIndex++) {
                if (fileUIndex == uuids.size() - 1) {
                    fileUuid += uuids.get(fileUIndex);
                } else {
                    fileUuid += (uuids.get(fileUIndex) + ",");
                }
            }
            uuids.clear();
            md5Results.clear();
            return fileUuid;
        }

        @Override
        public int uploadAnswer(Context context, ArrayList<TKQuestionInterface> questionList, ArrayList<String> imageLinks) throws Exception {
            // Called with the submitted questions and images. The result starts as
            // UPLOAD_ANSWER_FLASE, and all six string fields must be non-empty. Images are
            // uploaded first when any are given, and an image failure stops here. Then one
            // LDBTKQuestionModel is built for each non-null question, the list is serialized with
            // Gson and posted.
            int code = TKConstant.UploadAnswerState.UPLOAD_ANSWER_FLASE;
            if (appKey != null && !TextUtils.isEmpty(appKey) && paperUuid != null && !TextUtils.isEmpty(paperUuid) && userId != null && !TextUtils.isEmpty(userId) && teamId != null && !TextUtils.isEmpty(teamId) && startDate != null && !TextUtils.isEmpty(startDate) && endDate != null && !TextUtils.isEmpty(endDate)) {
                //获取的附带图
                //1、压缩图片
                //2.1、获取md5
                //2.2、拼接md5
                //3、获取fileUuid
                //4、拼接fileUuid
                String fileUuid = null;
                // With no images, fileUuid stays null and the answers are sent without image ids.
                if (imageLinks != null && imageLinks.size() > 0) {
                    fileUuid = uploadPictures(appKey, imageLinks);
                    if (fileUuid == null) {
                        return TKConstant.UploadAnswerState.UPLOAD_ANSWER_FLASE;
                    }
                }

                ArrayList<LDBTKQuestionModel> lists = new ArrayList<LDBTKQuestionModel>();
                for (int index = 0; index < questionList.size(); index++) {
                    TKQuestionInterface quesetionInfo = questionList.get(index);
                    if (quesetionInfo != null) {
                        LDBTKQuestionModel item = new LDBTKQuestionModel();
                        String uuid = quesetionInfo.getQuestionId();
                        item.setUuid(uuid);
                        // isCorrect ends up 1 only for ANSWERSTATE_RIGHT and 0 for every other
                        // state, because the last if-else always runs.
                        int answerState = quesetionInfo.getAnswerState();
                        if (answerState == TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER) {
                            item.setIsCorrect(0);
                        }
                        if (answerState == TKConstant.AnswerState.ANSWERSTATE_NOANSWER) {
                            item.setIsCorrect(0);
                        }
                        if (answerState == TKConstant.AnswerState.ANSWERSTATE_RIGHT) {
                            item.setIsCorrect(1);
                        } else {
                            item.setIsCorrect(0);
                        }

                        ArrayList<String> answersList = new ArrayList<String>();
                        String userAnswers = quesetionInfo.getUserAnswer();
                        // userAnswer holds comma-separated option indices, mapped to letters
                        // through RADIO_OPTIONS_LIST. "0,2" gives the entries at 0 and 2, empty
                        // pieces such as in "0,,2" are skipped, and a non-numeric piece throws out
                        // of the method.
                        if (userAnswers != null && userAnswers.length() > 0) {
                            String[] answerArray = userAnswers.split(",");
                            for (String answerIndex : answerArray) {
                                if (answerIndex.length() > 0) {
                                    answersList.add(TKConstant.Letter.RADIO_OPTIONS_LIST.get(Integer.parseInt(answerIndex)));
                                }
                            }
                        }
                        item.setAnswer(answersList);
                        lists.add(item);
                    }
                }
                Gson gson = new Gson();
                String answersString = gson.toJson(lists);
                int uploadResult = UploadAnswerUtil.uploadAnswer(appKey, paperUuid, userId, answersString, teamId, startDate, endDate, type, taskId, unitId, fileUuid);
                // On success a finish record with this user id and task id is stored in
                // exam_finish_state_table; handleXepData calls ExamFinishStateCheckUtil.check with
                // the same pair of ids.
                if (uploadResult == UploadAnswerUtil.UPLOAD_ANSWER_SUCCESS) {
                    ExamFinishStateModel finishState = new ExamFinishStateModel();
                    finishState.setUserId(User.getInstance().getUserInfo().getUserId() + "");
                    finishState.setTaskId(taskId + "");
                    DataBaseTool.insert(context, "exam_finish_state_table", finishState);
                }
                // 1000, -101, -102 and -103 are returned unchanged; every other result becomes
                // -100.
                code = (uploadResult == 1000 ? 1000 : (uploadResult == -101 ? -101 : (uploadResult == -102 ? -102 : (uploadResult == -103 ? -103 : -100))));
            } else {
                code = TKConstant.UploadAnswerState.UPLOAD_ANSWER_FLASE;
            }
            return code;
        }
    }
}
