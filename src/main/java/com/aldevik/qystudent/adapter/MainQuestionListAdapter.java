/*
 * Shows a two-level list in which each group is a date and each child is either a question bank
 * (listType 0) or a paper (listType 1). Each child row shows a subject badge and a download
 * status; paper rows also show their time window and a not-started, ongoing or finished badge.
 * Downloads started with addTask are tracked in the dltInfos cache. DLStateListener callbacks are
 * forwarded as messages to DLMsgHandler, which updates or removes the matching cache entry and
 * redraws the list. When the download of the paper set by setPaperChild ends successfully,
 * studyExam posts a study record for it. Any row without a cache entry gets its status from
 * whether the file already exists on disk.
 */
package com.aldevik.qystudent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.model.BaseChild;
import com.aldevik.qystudent.model.BaseGroup;
import com.aldevik.qystudent.model.PaperChild;
import com.aldevik.qystudent.model.PaperGroup;
import com.aldevik.qystudent.model.QuestionGroup;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.Tool;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.User;
import com.loopj.android.http.RequestParams;

import download.TikuDownloadController;
import download.TikuDownloadService;
import download.TikuWeakHandler;
import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

/**
 * @Description 问题列表适配器
 * @Project_Name QYStudent
 * @Class_Name MainQuestionListAdapter.java
 */

public class MainQuestionListAdapter extends BaseExpandableListAdapter
{
    /**
     * Cast to Activity in the constructor, so the adapter must be built with an Activity. It also
     * supplies the resources for subject colours and the context for the study-record POST.
     */
    private Context mContext;

    /**
     * Each element must be a QuestionGroup when listType is 0 and a PaperGroup when it is 1,
     * because the child methods cast by listType. setData stores the caller's list itself.
     */
    private ArrayList< BaseGroup > questionGroups = new ArrayList< BaseGroup >();

    private LayoutInflater inflater;

    // 下载缓存
    private ArrayList< TikuDownloadTaskInfo > dltInfos = null;

    // 下载服务消息处理者
    private DLMsgHandler mDLMsgHandler = null;

    // 下载目录
    private String dlPath = null;

    // 列表类型：0代表题库列表，1代表试卷列表
    private int listType = 0;

    // 下载字段参数
    private final String KEY = "dlAdapter";

    // 下载完成后需提交的试卷
    private PaperChild paperChild = null;

    /**
     * Builds the download cache, the handler that receives download callbacks and the download
     * directory LDBDownload under external storage. Every row's local file path is this one
     * directory.
     */
    public MainQuestionListAdapter(Context context)
    {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        // Starts empty and is filled only by addTask, so a fresh adapter shows every row's status
        // from the file on disk until a download is started through it.
        dltInfos = new ArrayList< TikuDownloadTaskInfo >();

        // 消息
        mDLMsgHandler = new DLMsgHandler((Activity) mContext);

        // 保存路径
        dlPath = Environment.getExternalStorageDirectory().getPath()
                + File.separator + "LDBDownload";
    }

    /** 设置数据 */
    public void setData(ArrayList< BaseGroup > questionGroups, int type)
    {
        // The list and its type are replaced together before the redraw. If the type does not
        // match the group classes in the list, the casts in getChildrenCount and getChildView
        // throw ClassCastException.
        this.questionGroups = questionGroups;
        this.listType = type;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount()
    {
        return questionGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A null question list counts as zero children, and any listType other than 0 or 1 also
        // yields zero.
        int count = 0;
        if (listType == 0)
        {
            if (((QuestionGroup) questionGroups.get(groupPosition)).getQuestion() != null)
            {
                count = ((QuestionGroup) questionGroups.get(groupPosition))
                        .getQuestion().size();
            }
        }
        else if (listType == 1)
        {
            if (((PaperGroup) questionGroups.get(groupPosition)).getQuestion() != null)
            {
                count = ((PaperGroup) questionGroups.get(groupPosition))
                        .getQuestion().size();
            }
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return questionGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Unlike getChildrenCount, any type other than 1 is read as a QuestionGroup here, so the
        // nested conditional has the same result as the type-0 branch for every value but 1.
        return listType == 0 ? ((QuestionGroup) questionGroups.get(groupPosition))
                .getQuestion().get(childPosition) : (listType == 1 ? ((PaperGroup) questionGroups.get(groupPosition))
                .getQuestion().get(childPosition) : ((QuestionGroup) questionGroups.get(groupPosition))
                .getQuestion().get(childPosition));
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Only the child position is returned, so children at the same index in different groups
        // share an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions, so they follow the position, not the item, whenever setData
        // replaces the list: they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent)
    {
        GroupHolder holder = null;
        // The row is inflated once and its TextView is kept in a GroupHolder tag, so a recycled
        // view reuses it without calling findViewById again.
        if (convertView == null)
        {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_question_list_group,
                    null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GroupHolder) convertView.getTag();
        }

        // The group time is compared as a string with yesterday, today and tomorrow, each
        // formatted yyyy-MM-dd, so it only matches if the group stores exactly that format.
        String time = questionGroups.get(groupPosition).getTime();
        String yesterdayTime = Tool.getYestoryDateString("yyyy-MM-dd");
        String todayTime = Tool.getTodayString("yyyy-MM-dd");
        String tomorrowTime = Tool.getTomorrowDateString("yyyy-MM-dd");
        String timeString = "暂无数据";
        // For example, a time equal to today's formatted string shows 今天 and any other non-empty
        // value is shown unchanged. Null or empty shows 暂无数据.
        if (!TextUtils.isEmpty(time))
        {
            if (time.equals(yesterdayTime))
            {
                timeString = "昨天";
            }
            else if (time.equals(todayTime))
            {
                timeString = "今天";
            }
            else if (time.equals(tomorrowTime))
            {
                timeString = "明天";
            }
            else
            {
                timeString = time;
            }
        }

        holder.tvTime.setText(timeString);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        ChildHolder holder = null;

        // Same holder pattern as the group view; all six TextViews are looked up once and kept in
        // the ChildHolder tag.
        if (convertView == null)
        {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_question_list_child,
                    null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvSubject = (TextView) convertView
                    .findViewById(R.id.tvSubject);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvDownloadStateText = (TextView) convertView
                    .findViewById(R.id.tv_download_state_textview);
            holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildHolder) convertView.getTag();
        }

        // child stays null for a listType other than 0 or 1. In that case the row keeps whatever
        // texts the recycled view last held.
        BaseChild child = null;
        if (listType == 0)
        {
            child = (BaseChild) ((QuestionGroup) questionGroups
                    .get(groupPosition)).getQuestion().get(childPosition);
        }
        else if (listType == 1)
        {
            child = (BaseChild) ((PaperGroup) questionGroups.get(groupPosition))
                    .getQuestion().get(childPosition);
        }

        if (child != null)
        {
            Resources res = mContext.getResources();
            // 标题
            String titleDateString = "";
            // The group date is parsed as yyyy-MM-dd, reformatted as MM月dd日 and prefixed to the
            // child name. With no group time the title is the name alone.
            if (!TextUtils.isEmpty(questionGroups.get(groupPosition).getTime()))
            {
                Date date = Tool.stringToDate(questionGroups.get(groupPosition)
                        .getTime(), "yyyy-MM-dd");
                titleDateString = Tool.dateToString(date, "MM月dd日");
            }
            holder.tvTitle.setText(titleDateString + child.getName());

            // 科目：对科目字段做处理
            setTitleColor(holder.tvSubject, child.getSubjectName());

            // Question-bank rows hide the time and state views. Paper rows set them visible again
            // because the same view can be reused after setData switches the type.
            if (listType == 0)
            {
                holder.tvTime.setVisibility(View.GONE);
                holder.tvState.setVisibility(View.GONE);
            }
            else if (listType == 1)
            {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvState.setVisibility(View.VISIBLE);
                // 时间，只显示时间
                String startTimeString = "";
                String finishTimeString = "";
                // 开始时间和完成时间
                long start = 0, finish = 0;
                if (!TextUtils.isEmpty(((PaperChild) child).getStartTime()))
                {
                    Date startTime = Tool.stringToDate(((PaperChild) child)
                            .getStartTime(), "yyyy-MM-dd HH:mm");
                    if (startTime != null)
                    {
                        startTimeString = Tool.dateToString(startTime,
                                "MM月dd日 HH:mm");
                        start = startTime.getTime();
                    }
                }
                if (!TextUtils.isEmpty(((PaperChild) child).getFinishTime()))
                {
                    Date finishTime = Tool.stringToDate(((PaperChild) child)
                            .getFinishTime(), "yyyy-MM-dd HH:mm");
                    if (finishTime != null)
                    {
                        finishTimeString = Tool.dateToString(finishTime, "MM月dd日 HH:mm");
                        finish = finishTime.getTime();
                    }
                }
                String timeString = "暂无数据";
                // The range text needs both ends. If either one is missing, the whole range shows
                // 暂无数据 even when the other end parsed.
                if (!TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(finishTimeString))
                {
                    timeString = startTimeString + " 至 " + finishTimeString;
                }
                holder.tvTime.setText("时间：" + timeString);
                // 状态：未开始、进行中、已结束
                if (start != 0 && finish != 0)
                {
                    // The bounds count as ongoing, so a now equal to start or finish shows 进行中.
                    // For example, with a start of 08:00 and a finish of 09:00 on the same day,
                    // 07:59 is not started, 08:30 is ongoing and 09:01 is finished.
                    Date nowDate = new Date();
                    long now = nowDate.getTime();
                    if (now < start)
                    {
                        holder.tvState.setText(res.getString(R.string.not_start));
                        holder.tvState
                                .setBackgroundResource(R.drawable.shape_not_start);
                    }
                    else if (now > finish)
                    {
                        holder.tvState.setText(res.getString(R.string.finished));
                        holder.tvState
                                .setBackgroundResource(R.drawable.shape_finished);
                    }
                    else
                    {
                        holder.tvState.setText(res.getString(R.string.ongoing));
                        holder.tvState
                                .setBackgroundResource(R.drawable.shape_ongoing);
                    }
                }
                else
                {
                    // With either end unknown the badge is set to not started, so the row never
                    // keeps a badge left over from a recycled view.
                    holder.tvState.setText(res.getString(R.string.not_start));
                    holder.tvState
                            .setBackgroundResource(R.drawable.shape_not_start);
                }

            }

            // The local name is the URL text after its last slash. For example, a/b/c.zip gives
            // c.zip.
            String dlUrl = child.getUrl();
            String localPath = dlPath;
            String localFileName = null;
            if (dlUrl != null)
            {
                // With no slash, lastIndexOf gives -1 and fileIndex 0, so the whole URL becomes
                // the file name. A trailing slash makes fileIndex equal to the length, which
                // leaves the name null.
                int fileIndex = dlUrl.lastIndexOf("/") + 1;
                if (fileIndex >= 0 && fileIndex < dlUrl.length())
                {
                    localFileName = dlUrl.substring(fileIndex);
                }
            }
            // 取得下载状态
            if ((dlUrl == null || localPath == null || localFileName == null))
            {
                // A row with no URL or no usable file name can be neither matched in the cache nor
                // found on disk, so it shows the not-downloaded hint.
                holder.tvDownloadStateText
                        .setText(res.getString(R.string.dl_not_exists_hini));
            }
            else
            {
                boolean isInDowning = false;
                TikuDownloadTaskInfo handleInfo = null;
                // A cache entry matches only when the URL, directory and file name all equal this
                // row's; the search stops at the first match from the end.
                for (int index = dltInfos.size() - 1; index >= 0; index--)
                {
                    TikuDownloadTaskInfo itemInfo = dltInfos.get(index);
                    if (itemInfo != null)
                    {
                        if ((dlUrl != null && itemInfo.getUrl() != null && dlUrl.equals(itemInfo.getUrl())) && (localPath != null && itemInfo.getLocalFilePath() != null && localPath.equals(itemInfo.getLocalFilePath())) && (localFileName != null && itemInfo.getLocalFileName() != null && localFileName.equals(itemInfo.getLocalFileName())))
                        {
                            // 匹配成功
                            isInDowning = true;
                            handleInfo = itemInfo;
                            break;
                        }
                    }
                }
                if (isInDowning)
                {
                    if (handleInfo != null)
                    {
                        // The codes are the ones DLStateListener posts: 0 is start, 1 is progress
                        // (shown with the downloaded and total sizes), 2 is stop, 3 is error and 4
                        // is success.
                        int state = handleInfo.getState();
                        switch (state)
                        {
                            case 0:
                                holder.tvDownloadStateText.setText(res
                                        .getString(R.string.dl_ready_hini));
                                break;
                            case 1:
                                holder.tvDownloadStateText.setText(res
                                                .getString(R.string.dl_progerss_hini) + " "
                                                + handleInfo.getDownloadSize() + " / "
                                                + handleInfo.getTotalSize());
                                break;
                            case 2:
                                holder.tvDownloadStateText.setText(res
                                        .getString(R.string.dl_not_exists_hini));
                                break;
                            case 3:
                                holder.tvDownloadStateText.setText(res
                                        .getString(R.string.dl_not_exists_hini));
                                break;
                            case 4:
                                holder.tvDownloadStateText.setText(res
                                        .getString(R.string.dl_exists_hini));
                                break;
                        }
                    }
                    else
                    {
                        holder.tvDownloadStateText
                                .setText(res
                                        .getString(R.string.dl_not_exists_hini));
                    }
                }
                else
                {
                    // With no cache entry, a regular file at dlPath/name counts as downloaded.
                    // Finished downloads show as downloaded this way once DLMsgHandler drops their
                    // entry. Stopped or failed ones show as not downloaded because the listener
                    // deletes the partial file first.
                    File itemFile = new File(localPath + File.separator
                            + localFileName);
                    if (itemFile.isFile() && itemFile.exists())
                    {
                        holder.tvDownloadStateText.setText(res
                                .getString(R.string.dl_exists_hini));
                    }
                    else
                    {
                        holder.tvDownloadStateText.setText(res
                                .getString(R.string.dl_not_exists_hini));
                    }
                }

            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /** 科目设置返回颜色 */
    private void setTitleColor(TextView titleText, String subjectName)
    {
        // Reduces the subject text before styling it. A name containing & keeps only its last
        // &-separated part, and that part is then cut at the first full-width or ASCII opening
        // parenthesis. For example, X&数学（上） becomes 数学. A name without & is used whole,
        // parentheses included.
        Resources res = mContext.getResources();

        // 对传入的科目字段做处理
        if (!TextUtils.isEmpty(subjectName))
        {
            if (subjectName.contains("&"))
            {
                String[] strings = subjectName.split("&");
                subjectName = strings[strings.length - 1];
                if (subjectName.contains("（"))
                {
                    int index = subjectName.indexOf("（");
                    subjectName = subjectName.substring(0, index);
                }
                else if (subjectName.contains("("))
                {
                    int index = subjectName.indexOf("(");
                    subjectName = subjectName.substring(0, index);
                }
            }
        }

        // The text is set before the emptiness check. If the name is null or empty, the else
        // branch overwrites it with 其它. A name cut down to nothing, such as A&（x）, also ends up as
        // 其它.
        titleText.setText(subjectName);
        if (titleText != null && subjectName != null
                && !TextUtils.isEmpty(subjectName))
        {
            // Each subject in this chain gets its own background drawable and text colour. Any
            // other non-empty name keeps its own text but gets the shared others style.
            if (subjectName.equals("语文"))
            {
                titleText.setBackgroundResource(R.drawable.subject_yuwen_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_yuwen));
            }
            else if (subjectName.equals("数学"))
            {
                titleText.setBackgroundResource(R.drawable.subject_shuxue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_shuxue));
            }
            else if (subjectName.equals("英语"))
            {
                titleText.setBackgroundResource(R.drawable.subject_yingyu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_yingyu));
            }
            else if (subjectName.equals("政治"))
            {
                titleText.setBackgroundResource(R.drawable.subject_zhengzhi_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_zhengzhi));
            }
            else if (subjectName.equals("体育"))
            {
                titleText.setBackgroundResource(R.drawable.subject_tiyu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_tiyu));
            }
            else if (subjectName.equals("物理"))
            {
                titleText.setBackgroundResource(R.drawable.subject_wuli_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_wuli));
            }
            else if (subjectName.equals("生物"))
            {
                titleText.setBackgroundResource(R.drawable.subject_shengwu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_shengwu));
            }
            else if (subjectName.equals("思想品德"))
            {
                titleText.setBackgroundResource(R.drawable.subject_sixiangpinde_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_sixiangpinde));
            }
            else if (subjectName.equals("化学"))
            {
                titleText.setBackgroundResource(R.drawable.subject_huaxue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_huaxue));
            }
            else if (subjectName.equals("科学"))
            {
                titleText.setBackgroundResource(R.drawable.subject_kexue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_kexue));
            }
            else if (subjectName.equals("地理"))
            {
                titleText.setBackgroundResource(R.drawable.subject_dili_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_dili));
            }
            else if (subjectName.equals("音乐"))
            {
                titleText.setBackgroundResource(R.drawable.subject_yinyue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_yinyue));
            }
            else if (subjectName.equals("美术"))
            {
                titleText.setBackgroundResource(R.drawable.subject_meishu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_meishu));
            }
            else if (subjectName.equals("信息技术"))
            {
                titleText.setBackgroundResource(R.drawable.subject_xinxijishu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_xinxijishu));
            }
            else if (subjectName.equals("历史"))
            {
                titleText.setBackgroundResource(R.drawable.subject_lishi_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_lishi));
            }
            else if (subjectName.equals("综合实践"))
            {
                titleText.setBackgroundResource(R.drawable.subject_zongheshijian_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_zongheshijian));
            }
            else
            {
                titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_other));
            }
        }
        else
        {
            titleText.setText("其它");
            titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
            titleText.setTextColor(res.getColor(R.color.color_other));
        }
    }

    /**
     * 创建下载任务
     */
    public boolean addTask(String url, String localFilePath,
                           String locaFileName)
    {
        // Submits a download only when the download service's controller exists. It returns true
        // when a new task was submitted and false when the service is absent or the same task
        // already exists.
        boolean result = false;
        if (TikuDownloadService.getController() != null)
        {
            int dlState = TikuDownloadService.getController().getState(url,
                    localFilePath, locaFileName);
            // The controller is asked about this exact URL, directory and file name. Only
            // STATE_NONE, meaning the controller reports no such task, leads to a new task;
            // anything else changes nothing.
            if (dlState == TikuDownloadController.STATE_NONE)
            {
                // 添加到本地缓存
                TikuDownloadTaskInfo cacheInfo = new TikuDownloadTaskInfo();
                // The cache entry is added before any controller call. Any callback that addTask
                // or startTask raises then already has a matching entry when DLMsgHandler handles
                // it.
                cacheInfo.setUrl(url);
                cacheInfo.setLocalFilePath(localFilePath);
                cacheInfo.setLocalFileName(locaFileName);
                dltInfos.add(cacheInfo);
                int state = TikuDownloadService.getController().addTask(url,
                        localFilePath, locaFileName);
                Log.e("下载服务添加任务", "状态 : " + state);
                // The listener is registered under KEY for this exact task. The results of
                // addTask, addStateListener and startTask are only logged, so a true result means
                // the task was submitted, not that it started.
                boolean listenerState = TikuDownloadService.getController()
                        .addStateListener(KEY, url, localFilePath, locaFileName,
                                new DLStateListener());
                Log.e("下载服务添加状态监听", "状态 : " + listenerState);
                boolean startState = TikuDownloadService.getController()
                        .startTask(url, localFilePath, locaFileName);
                Log.e("下载服务启动下载任务", "状态 : " + startState);
                Log.e("启动下载", "done!");
                result = true;
            }
            else
            {
                Log.e("添加下载任务状态", "已存在相同任务，无需添加!!");
            }
        }
        else
        {
            Log.e("没开启下载服务", "fuck you!");
        }

        return result;
    }

    // 获取下载状态
    public int getDLState(String url, String localFilePath,
                          String localFileName)
    {
        // -2 is returned when the download service has no controller; otherwise the controller's
        // own state for the task is passed through.
        int state = -2; // 未开启下载服务
        if (TikuDownloadService.getController() != null)
        {
            state = TikuDownloadService.getController().getState(url,
                    localFilePath, localFileName);
        }

        return state;
    }

    /**
     * 删除不完整的文件
     */
    private boolean deleteFile(String filePath, String fileName)
    {
        boolean result = false;

        // check
        if (filePath != null && fileName != null
                && filePath.trim().length() != 0
                && fileName.trim().length() != 0)
        {
            File file = new File(filePath + File.separator + fileName);
            if (file.isFile() && file.exists())
            {
                result = file.delete();
            }
        }

        return result;
    }

    /**
     * 下载服务消息处理者
     */
    private class DLMsgHandler extends TikuWeakHandler
    {

        /**
         * Built with the Activity so that the base TikuWeakHandler can hold it; every download
         * callback reaches the adapter through handleMessage.
         */
        public DLMsgHandler(Activity activity)
        {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // msg.obj must be a TikuDownloadTaskInfo, and msg.what carries the code the listener
            // chose.
            super.handleMessage(msg);
            TikuDownloadTaskInfo dlInfo = (TikuDownloadTaskInfo) msg.obj;
            if (dlInfo != null)
            {
                // The cache entry is found by the same three-part match that getChildView uses; a
                // message with no matching entry is dropped without a redraw.
                for (int index = dltInfos.size() - 1; index >= 0; index--)
                {
                    TikuDownloadTaskInfo itemInfo = dltInfos.get(index);
                    if (itemInfo != null && (dlInfo.getUrl() != null && itemInfo.getUrl() != null && dlInfo
                            .getUrl().equals(itemInfo.getUrl())) && (dlInfo.getLocalFilePath() != null && itemInfo.getLocalFilePath() != null && dlInfo
                            .getLocalFilePath().equals(
                                    itemInfo.getLocalFilePath())) && (dlInfo.getLocalFileName() != null && itemInfo.getLocalFileName() != null && dlInfo
                            .getLocalFileName().equals(
                                    itemInfo.getLocalFileName())))
                    {
                        // The entry takes the reported sizes and the message code as its state,
                        // which getChildView then turns into the row's hint text.
                        itemInfo.setDownloadSize(dlInfo.getDownloadSize());
                        itemInfo.setTotalSize(dlInfo.getTotalSize());
                        itemInfo.setState(msg.what);
                        switch (msg.what)
                        {
                            case 2:
                            case 3:
                            case 4:
                                // 需要移除。Only the end of paperChild's own download submits it
                                // (on success) and clears it.
                                if (paperChild != null && dlInfo.getUrl().equals(paperChild.getUrl()))
                                {
                                    if (msg.what == 4)
                                    {
                                        studyExam(paperChild);
                                    }
                                    paperChild = null;
                                }
                                // Removing the entry on stop, error or success hands the row back
                                // to the on-disk check. Iterating from the end and breaking right
                                // after keeps the index valid.
                                dltInfos.remove(index);
                                break;
                            default:
                                break;
                        }

                        // The redraw runs once per matched message, after any removal, so the row
                        // shows the updated entry or the file check.
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 下载监听器
     */
    private class DLStateListener implements TikuDownloadStateListener
    {

        /**
         * Each callback wraps info in a new Message whose what is the state code and posts it to
         * mDLMsgHandler. Cache updates and redraws therefore happen in the handler, not in the
         * callback.
         */
        @Override
        public void onStart(TikuDownloadTaskInfo info)
        {
            Log.e("onStart", "onStart");
            Message msg = new Message();
            msg.what = 0;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(TikuDownloadTaskInfo info)
        {
            Log.e("onProgress", info.getDownloadSize() + " / "
                    + info.getTotalSize());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onStop(TikuDownloadTaskInfo info)
        {
            Log.e("onStop", "onStop");
            // 如果停止，删除未下载完的文件
            if (info != null)
            {
                // The partial file is deleted before the stop message is posted. Once the handler
                // drops the cache entry, the disk check then shows the row as not downloaded.
                deleteFile(info.getLocalFilePath(), info.getLocalFileName());
            }

            Message msg = new Message();
            msg.what = 2;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(TikuDownloadTaskInfo info)
        {
            Log.e("onSuccess", "onSuccess");
            Message msg = new Message();
            // Code 4 is the only code on which DLMsgHandler submits the pending paper.
            msg.what = 4;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onError(TikuDownloadTaskInfo info)
        {
            Log.e("onError", "onError");
            // 如果错误，则要删除未完成下载文件
            if (info != null)
            {
                // As with onStop, the incomplete file is removed first so the row falls back to
                // not downloaded.
                deleteFile(info.getLocalFilePath(), info.getLocalFileName());
            }
            Message msg = new Message();
            msg.what = 3;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }
    }

    /** 设置下载完成后需提交的试卷 */
    public void setPaperChild(PaperChild child)
    {
        // Only one paper can be pending; a later call replaces the earlier one. DLMsgHandler
        // matches it against a finished download by URL alone.
        paperChild = child;
    }

    /** 提交试卷学习记录 */
    public void studyExam(PaperChild child)
    {
        // The finish time sent is the current time formatted yyyy-MM-dd HH:mm:ss, not the paper's
        // own finish time.
        String finishTime = Tool.getTodayString("yyyy-MM-dd HH:mm:ss");
        String url = URLManageUtil.getInstance().getStudyExamUrl();
        // The parameters combine the logged-in user's id from the User singleton with the task and
        // exam ids of the given paper.
        RequestParams params = URLManageUtil.getInstance().getStudyExamParams(
                User.getInstance().getUserInfo().getUserId(),
                child.getTaskId(), child.getExamId(), finishTime);

        HttpUtil.post(mContext, url, params, new AbsTextHttpListener()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString)
            {
                super.onSuccess(statusCode, headers, responseString);
                // A non-empty response is parsed into a BasicObject and checked with ServerResult.
                // Neither this callback nor onFailure changes the adapter's state or the list.
                if (responseString != null
                        && !TextUtils.isEmpty(responseString))
                {
                    BasicObject< ? > object = new BasicObject< Object >();
                    object.fromJson(responseString, BasicObject.class);
                    if (ServerResult.isRequestSuccess(object.getResult()))
                    {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    class GroupHolder
    {
        /**
         * Filled once when the group row is inflated and read back from the view tag on reuse.
         */
        private TextView tvTime;
    }

    class ChildHolder
    {
        /**
         * All six views are looked up once in getChildView. tvTitle, tvSubject, tvTime,
         * tvDownloadStateText and tvState are then set on every bind.
         */
        private TextView tvTitle;
        private TextView tvType;
        private TextView tvSubject;
        private TextView tvTime;
        private TextView tvDownloadStateText;
        private TextView tvState;
    }
}
