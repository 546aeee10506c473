/*
 * Shows the signed-in user's wrong-answer records as a pull-to-refresh expandable list, loaded ten
 * groups per page from the server and optionally filtered by a subject picked in another activity.
 * Each HTTP callback fills or trims the adapter and then posts an integer code to the handler,
 * which switches between the list and the warning view, finishes the refresh animation and
 * advances the page counter. The adapter calls back through IWrongNoteCallback to redo, view or
 * delete a single question. A redo opens the question library's exam screen, uploads the answers
 * from its callback, and returns the tally to onActivityResult, which uses the group and child
 * indexes stored when the redo began.
 */
package com.aldevik.qystudent.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.activity.SelectSubjectActivity;
import com.aldevik.qystudent.adapter.WrongNotesListAdapter;
import com.aldevik.qystudent.base.BaseFragment;
import com.aldevik.qystudent.interfaces.IWrongNoteCallback;
import com.aldevik.qystudent.model.ConditionIndex;
import com.aldevik.qystudent.model.LDBTKWrongQuestionModel;
import com.aldevik.qystudent.model.TextBookSubject;
import com.aldevik.qystudent.model.WrongChild;
import com.aldevik.qystudent.model.WrongGroup;
import com.aldevik.qystudent.utils.Constants;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.UploadWrongQuestionAnswerUtil;
import com.aldevik.qystudent.utils.User;
import com.aldevik.qystudent.view.CMProgressDialog;
import com.aldevik.qystudent.view.CommonPromptDialog;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.entity.TKBlank;
import com.aldevik.tikulibrary.tiku.entity.TKJudge;
import com.aldevik.tikulibrary.tiku.entity.TKLetter;
import com.aldevik.tikulibrary.tiku.entity.TKMultipleChoice;
import com.aldevik.tikulibrary.tiku.entity.TKSinpleChoice;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.interfaces.TKUpLoadAnswerInterface;
import com.aldevik.tikulibrary.tiku.util.TKUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.RequestParams;

import download.TikuImageDownloadService;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views: subject clicks, both pull directions of the list, and
 * group and child events. The adapter also uses it as its per-question action callback.
 */
public class WrongNotesFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        IWrongNoteCallback {


    private View contentView;

    //刷新控件
    private PullToRefreshExpandableListView list;

    /**
     * Built in initView and set to null in onDestroyView; every HTTP callback and the handler
     * check it for null, so it marks whether the view still exists.
     */
    private WrongNotesListAdapter adapter;

    //通用等待对话框
    private CMProgressDialog waitingDialog;

    //通用等待对话框
    private CMProgressDialog xepWaitingDialog;

    //提示型提示框
    private CommonPromptDialog warningDialog;

    //选择的科目请求
    private final int SUBJECT_REQUEST_CODE = 100;

    //进入考试界面请求
    private final int EXAM_REQUEST_CODE = 101;


    //获取信息请求成功
    private final int GET_DATA_SUCCESS = 1;
    //获取信息请求失败
    private final int GET_DATA_FAILED = 2;
    //获取信息请求成功，但数据为空
    private final int GET_DATA_NULL = 3;
    //获取更多请求成功，但数据为空
    private final int GET_MORE_DATA_NULL = 4;
    /**
     * Outcome codes for deleteWrongData, handled in the same handler as the list-loading codes
     * above.
     */
    private final int DELETE_WRONG_QUESTION_SUCCESS = 5;
    private final int DELETE_WRONG_QUESTION_FALSE = 6;


    /**
     * Shown in place of the list when a load fails or returns nothing; warmText holds the reason.
     */
    private View warmView;

    private TextView warmText;

    /**
     * Lets the user retry a failed or empty load by starting a fresh page-1 request.
     */
    private LinearLayout reconnectBtn;

    //页码
    private int pageIndex = 1;

    /**
     * Groups requested per page; the server receives it together with the page index.
     */
    private int pageSize = 10;

    /**
     * Set by onRefresh and onLoadMore and read when a response arrives: an empty page is reported
     * as no data at all or as no more data, and on success the list either scrolls to the top or
     * pageIndex is advanced.
     */
    private boolean isRefresh = true;
    //科目索引
    private ConditionIndex subjectIndex = null;

    //科目code
    private String subjectCode = null;


    private TextView tvTime;

    private TextView tvSubject;

    private int listType = TIME;


    public static final int TIME = 0;
    public static final int CHAPTER = 1;

    /**
     * Handles two results: a subject choice, which reloads the list for that subject, and a
     * finished redo exam, which updates the tally of the row that was redone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SUBJECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ConditionIndex cacheSubjectIndex = (ConditionIndex) data.getExtras().getSerializable("result_index");

            // Reloads only when the subject index changed or either index is null; picking the
            // same index again (for example 2 and then 2) leaves the list alone.
            if(cacheSubjectIndex == null
                    || subjectIndex == null
                    ||cacheSubjectIndex.getSubjectIndex() != subjectIndex.getSubjectIndex()){
                TextBookSubject subject = (TextBookSubject) data.getExtras().getSerializable("selected_result");
                // With no subject in the result, the current filter and label stay as they were.
                if (subject != null) {
                    subjectCode = subject.getSubjectCode();
                    subjectIndex = cacheSubjectIndex;
                    String cacheSubjectName = subject.getSubjectName();
                    // An empty or missing subject name is shown as the literal text "null".
                    if (cacheSubjectName == null ||TextUtils.isEmpty(cacheSubjectName)) {
                        cacheSubjectName = "null";
                    }
                    tvSubject.setText(cacheSubjectName);
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    // subjectCode is already updated, so this page-1 request is filtered by the
                    // new subject.
                    onRefresh();
                }

            }


        } else if (requestCode == EXAM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The tally is applied only when the exam screen reports a successful upload.
            boolean uploadSuccess = data.getBooleanExtra("tk_upload_result", false);
            if (uploadSuccess) {
                int[] judgment = data.getIntArrayExtra("tk_judgment");
                if (judgment != null && judgment.length != 0) {
                    int rSum = 0;
                    int wSum = 0;
                    // An entry equal to 1 counts as right and any other value as wrong; for
                    // example {1, 0, 1} gives rSum 2 and wSum 1.
                    for (int i : judgment) {
                        if (i == 1) {
                            rSum++;
                        } else {
                            wSum++;
                        }
                    }
                    // redoGIndex and redoCIndex were set by redoWrongTopic just before the exam
                    // screen opened, so they point at the question that was redone.
                    adapter.updateResult(rSum, wSum, redoGIndex, redoCIndex);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stops every pending question-image download once the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (TikuImageDownloadService.getController() != null) {
            TikuImageDownloadService.getController().stopAllTask();
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter is released and set to null here. Response callbacks and the handler check
        // adapter for null, so an answer that arrives after this changes nothing.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        super.onDestroyView();
    }

    /**
     * Creates the adapter, so getWrongData, which clears the adapter, must not run before this
     * method.
     */
    @Override
    protected View initView(LayoutInflater inflater) {
        Resources res = getContext().getResources();
        contentView = inflater.inflate(R.layout.fragment_wrong_notes, null);
        list = (PullToRefreshExpandableListView) contentView.findViewById(R.id.list);
        tvTime = (TextView) contentView.findViewById(R.id.tvTime);
        tvSubject = (TextView) contentView.findViewById(R.id.tvSubject);
        initWarmView(contentView);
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
        // BOTH turns on pull-down, which calls onPullDownToRefresh, and pull-up, which calls
        // onPullUpToRefresh.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        // A null indicator hides the default expand arrow on group rows.
        list.getRefreshableView().setGroupIndicator(null);

        View header = LayoutInflater.from(getContext()).inflate(R.layout.main_question_list_header_view, null);
        // The header is added before setAdapter, which older ListView versions require.
        list.getRefreshableView().addHeaderView(header);
        list.setOnRefreshListener(this);
        list.getRefreshableView().setOnGroupClickListener(this);
        list.getRefreshableView().setOnChildClickListener(this);
        list.getRefreshableView().setOnGroupExpandListener(this);
        adapter = new WrongNotesListAdapter(getActivity(), this);
        list.getRefreshableView().setAdapter(adapter);
        // tvTime starts selected and has a click listener, but onClick only acts on tvSubject.
        tvTime.setSelected(true);
        tvTime.setOnClickListener(this);
        tvSubject.setOnClickListener(this);
        return contentView;
    }

    /**
     * Hides any dialog that is still showing, so none stays on screen while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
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

    /**
     * The first load shows the blocking dialog; the handler dismisses it when any result code
     * arrives.
     */
    @Override
    protected void initData() {
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        onRefresh();
    }

    private void initWarmView(View contentView) {
        if (contentView != null) {
            warmView = contentView.findViewById(R.id.warm_view);
            warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
            reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);

            reconnectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    onRefresh();
                }
            });
        }
    }


    /**
     * 刷新
     */
    public void onRefresh() {
        isRefresh = true;
        pageIndex = 1;
        getWrongData(pageIndex, pageSize, true);
    }

    /**
     * 加载
     */
    public void onLoadMore() {
        isRefresh = false;
        getWrongData(pageIndex + 1, pageSize, false);
    }

    /**
     * Fetches one page, appends the usable groups to the adapter, and posts exactly one result
     * code to the handler.
     */
    private void getWrongData(int index, int size, final boolean resetData) {
        if (resetData) {
            adapter.clearGroup();
        }
        String url = URLManageUtil.getInstance().getMyWrongQuestionUrl();
        // Sends the app key, the current user's id, the subject code (still null until a subject
        // is picked), the page index and the page size.
        RequestParams params = URLManageUtil.getInstance().getMyWrongQuestionParams(HttpUtil.APP_KEY, User.getInstance().getUserInfo().getUserId(), subjectCode, index, size);
        HttpUtil.post(getContext(), url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // A null or empty body is treated the same as a network failure.
                if (content != null && !TextUtils.isEmpty(content)) {
                    BasicList<WrongGroup> basicList = new BasicList<>();
                    basicList.fromJson(content, WrongGroup.class);
                    if (ServerResult.isRequestSuccess(basicList.getResult())) {
                        ArrayList<WrongGroup> datas = (ArrayList<WrongGroup>) basicList.getData();
                        if (datas != null && datas.size() > 0) {
                            for (WrongGroup item : datas) {
                                // Skips null groups and groups with no questions; the adapter null
                                // check stops additions once the view has been destroyed.
                                if (item == null || adapter == null || item.getQuestion() == null || item.getQuestion().size() == 0) {
                                    continue;
                                }
                                adapter.addGroup(item);
                            }
                            // On a refresh the adapter was cleared first, so if every returned
                            // group was skipped the count is 0 and "no data" is shown; on a
                            // load-more the earlier groups keep the count above 0.
                            if (adapter == null || adapter.getGroupCount() == 0) {
                                handler.sendEmptyMessage(GET_DATA_NULL);
                            } else {
                                handler.sendEmptyMessage(GET_DATA_SUCCESS);
                            }
                        } else {
                            //请求到的数据为空了
                            if (isRefresh) {
                                handler.sendEmptyMessage(GET_DATA_NULL);
                            } else {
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
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                super.onFailure(statusCode, headers, content, throwable);
                // Also sent for a failed load-more, which hides the list and shows the warning
                // view.
                handler.sendEmptyMessage(GET_DATA_FAILED);
            }
        });
    }

    /**
     * Deletes one record on the server and, only after the server reports success, removes the
     * same question from the adapter.
     */
    private void deleteWrongData(WrongChild child, final int groupIndex, final int childIndex) {
        if (child == null || child.getUserWrongId() == null || TextUtils.isEmpty(child.getUserWrongId())
                || HttpUtil.APP_KEY == null || TextUtils.isEmpty(HttpUtil.APP_KEY)) {
            return;
        }
        String url = URLManageUtil.getInstance().getDeleteWrongQuestionUrl();
        // The record id must be a decimal integer string; Integer.valueOf throws
        // NumberFormatException otherwise.
        RequestParams params = URLManageUtil.getInstance().getDeleteWrongQuestionParams(HttpUtil.APP_KEY, Integer.valueOf(child.getUserWrongId()));
        HttpUtil.post(getContext(), url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                if (content != null && !TextUtils.isEmpty(content)) {
                    String code = null;
                    JSONObject resultObject = null;
                    try {
                        resultObject = new JSONObject(content);
                        // A missing or null "result" field leaves code null, and that null is what
                        // ServerResult.isRequestSuccess receives.
                        if (resultObject.has("result") && !resultObject.isNull("result")) {
                            code = resultObject.getString("result");
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(DELETE_WRONG_QUESTION_FALSE);
                        return;
                    }
                    if (ServerResult.isRequestSuccess(code)) {
                        if (adapter != null) {
                            // The adapter changes here, in the HTTP callback; the handler then
                            // calls notifyDataSetChanged to redraw.
                            adapter.deleteQuestion(groupIndex, childIndex);
                        }
                        handler.sendEmptyMessage(DELETE_WRONG_QUESTION_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(DELETE_WRONG_QUESTION_FALSE);
                    }
                } else {
                    handler.sendEmptyMessage(DELETE_WRONG_QUESTION_FALSE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                super.onFailure(statusCode, headers, content, throwable);
                handler.sendEmptyMessage(DELETE_WRONG_QUESTION_FALSE);
            }
        });
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so all view
     * changes below run on that thread, whatever thread the HTTP callback used.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After onDestroyView the adapter is null, so late messages are consumed and ignored.
            if (adapter == null) {
                return true;
            }
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (list.getVisibility() != View.VISIBLE) {
                        list.setVisibility(View.VISIBLE);
                    }
                    if (warmView != null && warmView.getVisibility() == View.VISIBLE) {
                        warmView.setVisibility(View.GONE);
                    }
                    if (list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }
                    adapter.notifyDataSetChanged();
                    // A refresh jumps back to the first row; a successful load-more is the only
                    // place pageIndex grows.
                    if (isRefresh) {
                        list.getRefreshableView().setSelection(0);
                    } else {
                        pageIndex++;
                    }
                    // Collapsing and then expanding each group leaves every group open, including
                    // the ones just appended.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        list.getRefreshableView().collapseGroup(i);
                        list.getRefreshableView().expandGroup(i);
                    }
                    break;
                // Replaces the list with the warning view and the request-failed text.
                case GET_DATA_FAILED:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (list.getVisibility() == View.VISIBLE) {
                        list.setVisibility(View.GONE);
                    }
                    if (warmView != null && warmView.getVisibility() != View.VISIBLE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if (warmText != null) {
                        warmText.setText(getString(R.string.prompt_request_falsed));
                    }
                    if (list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }
                    break;
                // Same layout as a failure, but with the no-data text.
                case GET_DATA_NULL:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (list.getVisibility() == View.VISIBLE) {
                        list.setVisibility(View.GONE);
                    }
                    if (warmView != null && warmView.getVisibility() != View.VISIBLE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if (warmText != null) {
                        warmText.setText(getString(R.string.no_data));
                    }
                    if (list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }
                    break;
                // The list already on screen stays visible; only a toast says no more pages exist.
                case GET_MORE_DATA_NULL:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }
                    Toast.makeText(getContext(), "已经没数据了！", Toast.LENGTH_SHORT).show();
                    break;
                // After a delete, an empty adapter triggers a fresh page-1 load; otherwise a
                // success toast is shown.
                case DELETE_WRONG_QUESTION_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    adapter.notifyDataSetChanged();
                    // For example, deleting the only question when the adapter then reports no
                    // groups hides the list and reloads from the server.
                    if (adapter.getGroupCount() == 0) {
                        if (list != null && list.getVisibility() == View.VISIBLE) {
                            list.setVisibility(View.GONE);
                        }
                        if (waitingDialog != null && !waitingDialog.isShowing()) {
                            waitingDialog.show();
                        }
                        onRefresh();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.delete_success_hini), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DELETE_WRONG_QUESTION_FALSE:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(getContext(), getResources().getString(R.string.delete_false_hini), Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    /**
     * Opens the subject picker with the current selection; a fresh ConditionIndex is created and
     * kept if none was chosen yet.
     */
    @Override
    public void onClick(View v) {
        Intent subjectIntent = null;
        switch (v.getId()) {
            case R.id.tvSubject:
                subjectIntent = new Intent();
                subjectIntent.setClass(getContext(), SelectSubjectActivity.class);
                if (subjectIndex == null) {
                    subjectIndex = new ConditionIndex();
                }
                subjectIntent.putExtra("selected_index", subjectIndex);
                subjectIntent.putExtra("selected_mode", SelectSubjectActivity.MODE_SUBJECT);
                startActivityForResult(subjectIntent, SUBJECT_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        onLoadMore();
    }

    /**
     * Returning false leaves the list's own expand and collapse handling in place.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        return false;
    }

    /**
     * Returning false leaves child clicks unconsumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    /**
     * Builds a library question from the record, remembers its position, and opens the exam screen
     * with an upload callback for the answers.
     */
    @Override
    public void redoWrongTopic(WrongChild child, final int groupIndex, final int childIndex) {
        // Downloaded question images go into this folder on external storage; getQuestion creates
        // it if it is missing.
        String iamgeFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "LDBImageDownload"
                + File.separator;
        TKQuestionInterface quesetion = getQuestion(child, iamgeFolderPath);
        final String wrongId = child.getUserWrongId();
        // getQuestion returns null for an unrecognised type, and the upload needs the record id,
        // so the exam is not started without both.
        if (quesetion == null || wrongId == null || TextUtils.isEmpty(wrongId)) {
            Toast.makeText(getContext(), "error!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the exam starts and read back in onActivityResult to find the row to
        // update.
        redoGIndex = groupIndex;
        redoCIndex = childIndex;
        TKUtil.skipToExam(getContext(), EXAM_REQUEST_CODE,
                quesetion, false, null,
                quesetion.getPaperName(), quesetion.getPaperId(), new TKUpLoadAnswerInterface() {
                    // Turns every non-null answered question into an upload model, sends them as
                    // one JSON array under the record id, and returns a status code.
                    @Override
                    public int uploadAnswer(Context context,
                                            ArrayList<TKQuestionInterface> questionList,
                                            ArrayList<String> imageLinks) throws Exception {
                        ArrayList<LDBTKWrongQuestionModel> lists = new ArrayList<>();
                        int index = 0;
                        while (index < questionList.size()) {
                            TKQuestionInterface quesetionInfo = questionList.get(index);
                            if (quesetionInfo != null) {
                                LDBTKWrongQuestionModel item = new LDBTKWrongQuestionModel();
                                String uuid = quesetionInfo.getQuestionId();
                                item.setQuestionUuId(uuid);
                                int answerState = quesetionInfo.getAnswerState();
                                if (answerState == TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER) {
                                    item.setIsCorrect(0);
                                }
                                if (answerState == TKConstant.AnswerState.ANSWERSTATE_NOANSWER) {
                                    item.setIsCorrect(0);
                                }
                                // The final value is 1 only for ANSWERSTATE_RIGHT and 0 for every
                                // other state.
                                if (answerState == TKConstant.AnswerState.ANSWERSTATE_RIGHT) {
                                    item.setIsCorrect(1);
                                } else {
                                    item.setIsCorrect(0);
                                }
                                // user answers are comma separated option indexes, converted to option letters
                                ArrayList<String> answersList = new ArrayList<>();
                                String userAnswers = quesetionInfo.getUserAnswer();
                                if (userAnswers != null && userAnswers.length() > 0) {
                                    String[] answerArray = userAnswers.split(",");
                                    for (String answerIndex : answerArray) {
                                        if (answerIndex.length() > 0) {
                                            // For example, "0,2" adds the entries at positions 0
                                            // and 2 of RADIO_OPTIONS_LIST; empty pieces are
                                            // skipped, and a non-numeric piece throws
                                            // NumberFormatException out of uploadAnswer.
                                            answersList.add(TKConstant.Letter.RADIO_OPTIONS_LIST.get(Integer.parseInt(answerIndex)));
                                        }
                                    }
                                }
                                item.setAnswer(answersList);
                                lists.add(item);
                            }
                            index++;
                        }
                        String answersString = new Gson().toJson(lists);
                        int uploadResult = UploadWrongQuestionAnswerUtil.uploadAnswer(HttpUtil.APP_KEY, Integer.parseInt(wrongId), answersString);
                        // Passes 1000, -101, -102 and -103 through unchanged and maps any other
                        // result to -100; for example 500 becomes -100.
                        return uploadResult == 1000 ? 1000 : uploadResult == -101 ? -101 : uploadResult == -102 ? -102 : uploadResult == -103 ? -103 : -100;
                    }
                }, true, false, -1L, true, true);
    }

    /**
     * Remain -1 until the first redo starts.
     */
    private int redoGIndex = -1;
    private int redoCIndex = -1;

    /**
     * Opens the read-only answer and explanation screen for the question; nothing comes back to
     * this fragment.
     */
    @Override
    public void showAnswer(WrongChild child) {
        String iamgeFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "LDBImageDownload"
                + File.separator;
        TKQuestionInterface quesetion = getQuestion(child, iamgeFolderPath);
        if (quesetion != null) {
            TKUtil.skipToResolution(getContext(), quesetion, false, null, quesetion.getPaperName(), quesetion.getPaperId());
        } else {
            Toast.makeText(getContext(), "error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the waiting dialog before the request; the handler dismisses it when the delete result
     * code arrives.
     */
    @Override
    public void deleteWrongTopic(WrongChild child, final int groupIndex, final int childIndex) {
        if (child != null && child.getUserWrongId() != null && !TextUtils.isEmpty(child.getUserWrongId())) {
            if (waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            deleteWrongData(child, groupIndex, childIndex);
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.delete_data_is_useless), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Turns a record into a library question by its type string: radio, checkbox, blank, word or
     * trueOrFalse. Returns null for a null child, an empty folder path or any other type.
     */
    private TKQuestionInterface getQuestion(WrongChild child, String iamgeFolderPath) {
        if (child == null || iamgeFolderPath == null || TextUtils.isEmpty(iamgeFolderPath)) {
            return null;
        }
        TKQuestionInterface question = null;
        // Makes sure the image folder exists before the question objects are given its path.
        File file = new File(iamgeFolderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        boolean isComplex = child.isComplex();
        String complexContent = null;
        // Complex content is only set for complex questions; for others it stays null.
        if (isComplex) {
            complexContent = child.getComplexTitle();
            if (complexContent == null || TextUtils.isEmpty(complexContent)) {
                complexContent = "";
            }
        }
        // Missing paper id, paper title, content, explanation and type are replaced with empty
        // strings so the constructors below never get null for them.
        String tkId = child.getPaperUuId();
        if (tkId == null || TextUtils.isEmpty(tkId)) {
            tkId = "";
        }
        String tkTitle = child.getPaperTitle();
        if (tkTitle == null || TextUtils.isEmpty(tkTitle)) {
            tkTitle = "";
        }
        String questionId = child.getQuestionUuId();
        String questionContent = child.getContent();
        if (questionContent == null || TextUtils.isEmpty(questionContent)) {
            questionContent = "";
        }
        String explanation = child.getExplanation();
        if (explanation == null || TextUtils.isEmpty(explanation)) {
            explanation = "";
        }
        String type = child.getQuestionType();
        if (type == null || TextUtils.isEmpty(type)) {
            type = "";
        }
        // An empty type matches none of the branches, so the method returns null.
        if (type != null && type.trim().length() != 0) {
            if (type.equals("radio") || type.equals("checkbox")) {
                ArrayList<String> answers = child.getPaperAnser();
                ArrayList<String> cCorrects = child.getCorrectAnswer();
                ArrayList<Integer> corrects = new ArrayList<>();
                if (cCorrects != null && cCorrects.size() > 0) {
                    for (int cAnswersIndex = 0, size = cCorrects.size(); cAnswersIndex < size; cAnswersIndex++) {
                        String cAnswerString = cCorrects.get(cAnswersIndex);
                        // Correct letters are upper-cased and turned into positions in
                        // RADIO_OPTIONS_LIST; for example "b" becomes "B" and then its index.
                        // Letters not in the list are dropped.
                        if (cAnswerString != null && Constants.Letter.RADIO_OPTIONS_LIST.indexOf(cAnswerString.toUpperCase()) != -1) {
                            corrects.add(Constants.Letter.RADIO_OPTIONS_LIST.indexOf(cAnswerString.toUpperCase()));
                        }
                    }
                }
                if (type.equals("radio")) {
                    question = new TKSinpleChoice(getContext(), tkTitle, tkId, questionId, 1, 1, questionContent, answers, corrects, explanation, "0", null, null, isComplex, complexContent, iamgeFolderPath, false);
                } else {
                    question = new TKMultipleChoice(getContext(), tkTitle, tkId, questionId, 1, 1, questionContent, answers, corrects, explanation, "0", null, null, isComplex, complexContent, iamgeFolderPath, false);
                }
            } else if (type.equals("blank") || type.equals("word")) {
                ArrayList<String> answers = child.getPaperAnser();
                // Fill-in questions keep their correct answers as strings, with no conversion to
                // indexes.
                ArrayList<String> corrects = child.getCorrectAnswer();
                if (type.equals("blank")) {
                    question = new TKBlank(getContext(), tkTitle, tkId, questionId, 1, 1, questionContent, answers, corrects, explanation, "0", null, null, isComplex, complexContent, iamgeFolderPath);
                } else if (type.equals("word")) {
                    question = new TKLetter(getContext(), tkTitle, tkId, questionId, 1, 1, questionContent, answers, corrects, explanation, "0", null, null, isComplex, complexContent, iamgeFolderPath);
                }
            } else if (type.equals("trueOrFalse")) {
                ArrayList<String> answers = child.getPaperAnser();
                ArrayList<Integer> corrects = new ArrayList<>();
                ArrayList<String> cCorrects = child.getCorrectAnswer();
                // A correct answer is matched by exact string against the options and stored as
                // the index of its first match; for example options ["x", "y"] with correct ["y"]
                // give [1].
                if (cCorrects != null && cCorrects.size() > 0 && answers != null && answers.size() > 0) {
                    for (int cAnswersIndex = 0, size = cCorrects.size(); cAnswersIndex < size; cAnswersIndex++) {
                        String cAnswerString = cCorrects.get(cAnswersIndex);
                        if (cAnswerString != null && answers.contains(cAnswerString)) {
                            corrects.add(answers.indexOf(cAnswerString));
                        }
                    }
                }
                question = new TKJudge(getContext(), tkTitle, tkId, questionId, 1, 1, questionContent, answers, corrects, explanation, "0", null, null, isComplex, complexContent, iamgeFolderPath, false);
            }
        }
        // Null when the type is not one of the handled values.
        return question;
    }
}
