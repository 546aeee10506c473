/*
 * Shows study units as an expandable list of groups and child rows, and tracks downloads of the
 * files attached to preview self-test units. getChildView picks an icon and which extra views to
 * show from the child's unit type. For type "2" it works out the download text from the first data
 * URL, using the in-memory dltInfos cache of running tasks or, failing that, whether the file
 * already exists under dlPath. addTask puts an entry in that cache, registers a DLStateListener
 * and starts the task. The listener's callbacks post messages to DLMsgHandler, which updates or
 * drops the cached entry and refreshes the list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.model.StudyFileContentListChild;
import com.aldevik.qystudent.model.StudyFileContentListGroup;

import download.TikuDownloadController;
import download.TikuDownloadService;
import download.TikuWeakHandler;
import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;

public class StudyFileContentListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Starts empty so every count is 0 before setData is called; setData replaces the whole list
     * rather than merging into it.
     */
    private ArrayList<StudyFileContentListGroup> dataGroups = new ArrayList<>();

    /**
     * The context must be an Activity because it is cast for DLMsgHandler, or the cast throws.
     * Field initializers run before this body, so the null initializers on the fields declared
     * further down do not undo these assignments.
     */
    public StudyFileContentListAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        // 初始化下载管理器的内存数据存放集合
        this.dltInfos = new ArrayList<>();
        // TikuWeakHandler 需要 Activity 对象
        this.mDLMsgHandler = new DLMsgHandler((Activity) context);
        // 设置下载路径
        this.dlPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBDownload";

    }

    /**
     * Keeps the caller's list by reference, so later changes to it show on the next refresh. It
     * must not be null, because getGroupCount calls size on it.
     */
    public void setData(ArrayList<StudyFileContentListGroup> list) {
        this.dataGroups = list;
        notifyDataSetChanged();
    }

    /**
     * 更新指定预习自测条目的用户图片列表
     *
     * @param pictures    图片列表
     * @param grounpIndex 分组下标
     * @param childIndex  条目下标
     */
    public void updatePictures(ArrayList<String> pictures, int grounpIndex, int childIndex) {
        // Each guard returns silently, so an empty list, a bad index or a null link anywhere on
        // the path leaves the data unchanged.
        if (pictures == null) return;
        if (pictures.size() == 0) return;

        if (dataGroups == null) return;
        if ((grounpIndex < 0) || (grounpIndex >= dataGroups.size()))
            return;
        StudyFileContentListGroup grounp = dataGroups.get(grounpIndex);
        if (grounp == null) return;
        if (grounp.getUnits() == null) return;
        if ((childIndex < 0) || (childIndex >= grounp.getUnits().size()))
            return;
        StudyFileContentListChild bean =
                grounp.getUnits().get(childIndex);
        if (bean == null) return;
        if (bean.getUnitType() == null) return;
        // Only preview self-test units (type "2") take pictures; for any other type the call does
        // nothing.
        if (!bean.getUnitType().equals("2"))
            return;

        // This does not call notifyDataSetChanged, so the caller has to refresh the list if the
        // change should show.
        bean.setUserFileList(pictures);
    }

    @Override
    public int getGroupCount() {
        return dataGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose units are null counts as having no children, so it expands to nothing
        // instead of failing.
        return dataGroups.get(groupPosition).getUnits() == null
                ? 0
                : dataGroups.get(groupPosition).getUnits().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dataGroups.get(groupPosition).getUnits().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id is unique only within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // View holder pattern: views are looked up once when a row is inflated, kept in the tag,
        // and reused when the list recycles the row.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_study_file_content_list_group, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // An empty or null title falls back to the no-data string.
        holder.tvTitle.setText(TextUtils.isEmpty(dataGroups.get(groupPosition).getTitle())
                ? mContext.getString(R.string.no_data_now)
                : dataGroups.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_study_file_content_list_child, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.ivContentType = (ImageView) convertView.findViewById(R.id.ivContentType);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            holder.tvFinishNum = (TextView) convertView.findViewById(R.id.tvFinishNum);
            // 下载状态
            holder.tvDownloadStateText = (TextView) convertView.findViewById(R.id.tv_download_state_textview);

            holder.llState = (LinearLayout) convertView.findViewById(R.id.llState);
            holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // 获得数据
        StudyFileContentListChild child = dataGroups.get(groupPosition).getUnits().get(childPosition);
        // 数据处理
        if (child != null) {

            Resources res = mContext.getResources();

            holder.tvTitle.setText(TextUtils.isEmpty(child.getTitle())
                    ? res.getString(R.string.no_data_now)
                    : child.getTitle());

            // The finished flag picks the label, the background and the top icon together, so a
            // recycled row never keeps the other state's look.
            boolean stateInfo = child.isHasFinish();
            String stateInfoString = res.getString(R.string.ready_to_study);
            if (stateInfo) {
                stateInfoString = res.getString(R.string.i_have_finished_study);
                holder.llState.setBackgroundResource(R.drawable.shape_finished);
                holder.tvState.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_finished, 0, 0);
            } else {
                stateInfoString = res.getString(R.string.ready_to_study);
                holder.llState.setBackgroundResource(R.drawable.shape_not_start);
                holder.tvState.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_not_start, 0, 0);
            }
            holder.tvState.setText(stateInfoString);

            // 知识要点
            if ("1".equals(child.getUnitType())) {
                // Rows are recycled across unit types, so every branch sets each optional view's
                // visibility explicitly instead of relying on the layout's defaults.
                holder.ivContentType.setImageResource(R.drawable.ic_knowledge_comb);
                // 隐藏下载情况
                if (holder.tvDownloadStateText.getVisibility() == View.VISIBLE) {
                    holder.tvDownloadStateText.setVisibility(View.GONE);
                }
                if (holder.tvNum.getVisibility() == View.VISIBLE) {
                    holder.tvNum.setVisibility(View.GONE);
                }
                if (holder.tvFinishNum.getVisibility() == View.VISIBLE) {
                    holder.tvFinishNum.setVisibility(View.GONE);
                }
            }
            // 预习自测
            else if ("2".equals(child.getUnitType())) {

                // Preview self-test rows show the item count and may show download state; the
                // finished-count view stays hidden.
                holder.ivContentType.setImageResource(R.drawable.ic_preview_self_test);

                // 显示题目数量
                if (holder.tvNum.getVisibility() != View.VISIBLE) {
                    holder.tvNum.setVisibility(View.VISIBLE);
                }
                // 隐藏已完成题目数量
                if (holder.tvFinishNum.getVisibility() == View.VISIBLE) {
                    holder.tvFinishNum.setVisibility(View.GONE);
                }
                // For example, a size of 5 shows as "[5个]".
                holder.tvNum.setText("[" + child.getSize() + "个]");

                // 判断当前是否有资源需要下载
                String url = new String();
                // With no data, url stays empty; the file-name step below then yields null, and
                // the row falls through to the not-downloaded text.
                if (child.getData() == null || child.getData().isEmpty()) {
                    if (holder.tvDownloadStateText.getVisibility() == View.VISIBLE)
                        holder.tvDownloadStateText.setVisibility(View.GONE);
                } else {
                    if (holder.tvDownloadStateText.getVisibility() != View.VISIBLE)
                        holder.tvDownloadStateText.setVisibility(View.VISIBLE);
                    StudyFileContentListChild.Data data = child.getData().get(0);
                    url = data.getUrl() == null ? "" : data.getUrl();
                }
                // 1、初始化下载参数
                String loaclFilePath = this.dlPath;
                String localFileName = null;
                {
                    int sign = url.lastIndexOf("/") + 1;
                    if ((sign >= 0) && (sign < url.length())) {
                        localFileName = url.substring(sign);
                    }
                }

                // url is never null at this point, so the check comes down to having a file name.
                if (url != null && loaclFilePath != null && localFileName != null) {
                    // 2、查询是否正在下载
                    boolean isInDowning = false;
                    TikuDownloadTaskInfo handleInfo = null;
                    // 倒序查找缓存
                    int cacheSize = this.dltInfos.size();
                    // Scans from the newest entry, so if the same task was cached twice the most
                    // recent one decides the text.
                    for (int i = cacheSize - 1; i >= 0; i--) {
                        TikuDownloadTaskInfo cachedInfo = this.dltInfos.get(i);
                        if (cachedInfo == null)
                            continue;
                        // 找到相同的下载任务
                        if (url != null && cachedInfo.getUrl() != null && url.equals(cachedInfo.getUrl()) && loaclFilePath != null && cachedInfo.getLocalFilePath() != null && loaclFilePath.equals(cachedInfo.getLocalFilePath()) && localFileName != null && cachedInfo.getLocalFileName() != null && localFileName.equals(cachedInfo.getLocalFileName())) {
                            isInDowning = true;
                            handleInfo = cachedInfo;
                            break;
                        }
                    }
                    // 3、作出不同的展现方式
                    {
                        if (isInDowning) {
                            if (handleInfo != null) {
                                int state =
                                        handleInfo.getState();
                                // The state codes are the msg.what values that DLStateListener
                                // posts: 0 start, 1 progress, 2 stop, 3 error, 4 success.
                                switch (state) {
                                    // 等待中
                                    case 0:
                                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_ready_hini));
                                        break;
                                    // 下载中
                                    case 1:
                                        // Shows raw sizes from the task info, for example the
                                        // progress label followed by "1024 / 4096".
                                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_progerss_hini) + " " + handleInfo.getDownloadSize() + " / " + handleInfo.getTotalSize());
                                        break;
                                    // 下载停止
                                    case 2:
                                        // Stopped and failed tasks show the same not-downloaded
                                        // text.
                                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
                                        break;
                                    // 下载失败
                                    case 3:
                                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
                                        break;
                                    // 下载成功
                                    case 4:
                                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_exists_hini));
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
                            }
                        } else {
                            // With no cached task, the row reports downloaded only if a regular
                            // file with the derived name is present in dlPath.
                            File file = new File(loaclFilePath + File.separator + localFileName);
                            if (file.isFile() && file.exists()) {
                                holder.tvDownloadStateText.setText(res.getString(R.string.dl_exists_hini));
                            } else {
                                holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
                            }
                        }
                    }
                } else {
                    // Reached when no file name could be derived from the URL.
                    holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
                }
            }
            // 微课
            else if ("3".equals(child.getUnitType())) {
                // Micro-lesson rows show the item count but never any download state.
                holder.ivContentType.setImageResource(R.drawable.ic_wk_file);
                // 隐藏下载情况
                if (holder.tvDownloadStateText.getVisibility() == View.VISIBLE) {
                    holder.tvDownloadStateText.setVisibility(View.GONE);
                }
                // 显示题目数量
                if (holder.tvNum.getVisibility() != View.VISIBLE) {
                    holder.tvNum.setVisibility(View.VISIBLE);
                }
                // 隐藏已完成题目数量
                if (holder.tvFinishNum.getVisibility() == View.VISIBLE) {
                    holder.tvFinishNum.setVisibility(View.GONE);
                }
                holder.tvNum.setText("[" + child.getSize() + "个]");
            }
            // 学生总结
            else if ("11".equals(child.getUnitType())) {
                // Student summary rows hide the count and download views; the count text is still
                // set but stays hidden.
                holder.ivContentType.setImageResource(R.drawable.ic_student_summary);
                // 隐藏下载情况
                if (holder.tvDownloadStateText.getVisibility() == View.VISIBLE) {
                    holder.tvDownloadStateText.setVisibility(View.GONE);
                }
                if (holder.tvNum.getVisibility() == View.VISIBLE) {
                    holder.tvNum.setVisibility(View.GONE);
                }
                if (holder.tvFinishNum.getVisibility() == View.VISIBLE) {
                    holder.tvFinishNum.setVisibility(View.GONE);
                }
                holder.tvNum.setText("[" + child.getSize() + "个]");
            } else {
                // Any other or null unit type is drawn like a knowledge point, with all optional
                // views hidden.
                holder.ivContentType.setImageResource(R.drawable.ic_knowledge_comb);
                // 隐藏下载情况
                if (holder.tvDownloadStateText.getVisibility() == View.VISIBLE) {
                    holder.tvDownloadStateText.setVisibility(View.GONE);
                }
                if (holder.tvNum.getVisibility() == View.VISIBLE) {
                    holder.tvNum.setVisibility(View.GONE);
                }
                if (holder.tvFinishNum.getVisibility() == View.VISIBLE) {
                    holder.tvFinishNum.setVisibility(View.GONE);
                }
            }
        }
        // A null child leaves the reused row showing whatever it held before.
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the looked-up title view of a group row.
     */
    class GroupHolder {
        private TextView tvTitle;
    }

    /**
     * Holds the looked-up views of a child row so getChildView can rebind them without searching
     * the hierarchy again.
     */
    class ChildHolder {
        private TextView tvTitle;
        private ImageView ivContentType;
        private TextView tvNum;
        private TextView tvFinishNum;
        // 下载状态
        private TextView tvDownloadStateText;

        private LinearLayout llState;
        private TextView tvState;
    }

    // 下载状态监听器的标识
    private final String KEY = "dlAdapter";
    // 本地数据容器
    private ArrayList<TikuDownloadTaskInfo> dltInfos = null;
    // 下载状态处理信使
    private DLMsgHandler mDLMsgHandler = null;
    // 下载存储目录
    private String dlPath = null;

    /**
     * Receives the state messages that DLStateListener posts, and applies them to dltInfos and the
     * list on the handler's thread instead of in the listener callbacks.
     */
    private class DLMsgHandler extends TikuWeakHandler {

        public DLMsgHandler(Activity srcActivity) {
            super(srcActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 获得下载状态信息
            TikuDownloadTaskInfo dlInfo = (TikuDownloadTaskInfo) msg.obj;
            // A message whose obj is null, or which matches no cached task, changes nothing and
            // triggers no refresh.
            if (dlInfo != null) {
                // 获得目标任务信息
                TikuDownloadTaskInfo taskInfo = null;
                // 更新内部缓存数据
                int cacheSize = dltInfos.size();
                // A cached entry matches only if url, local path and file name are all non-null
                // and equal on both sides.
                for (int i = cacheSize - 1; i >= 0; i--) {
                    TikuDownloadTaskInfo cachedInfo = dltInfos.get(i);
                    if (cachedInfo == null)
                        continue;
                    // 验证数据同一性，即查看是否是同一个下载任务发回来的消息
                    if (dlInfo.getUrl() == null || cachedInfo.getUrl() == null || !dlInfo.getUrl().equals(cachedInfo.getUrl()))
                        continue;
                    if (dlInfo.getLocalFilePath() == null || cachedInfo.getLocalFilePath() == null || !dlInfo.getLocalFilePath().equals(cachedInfo.getLocalFilePath()))
                        continue;
                    if (dlInfo.getLocalFileName() == null || cachedInfo.getLocalFileName() == null || !dlInfo.getLocalFileName().equals(cachedInfo.getLocalFileName()))
                        continue;
                    // 获得数据引用
                    taskInfo = cachedInfo;
                    // 更新数据
                    {
                        // 更新下载进度数据
                        taskInfo.setDownloadSize(dlInfo.getDownloadSize());
                        // The state is copied from msg.what, so the cache holds the same 0 to 4
                        // codes that getChildView switches on.
                        taskInfo.setTotalSize(dlInfo.getTotalSize());
                        // 更新状态
                        taskInfo.setState(msg.what);
                        // 删除数据不再需要的数据对象（停止、失败、成功）
                        switch (msg.what) {
                            case 2:
                            case 3:
                            case 4:
                                // Removing by index is safe here because the loop returns right
                                // after. Once an entry is removed, getChildView falls back to
                                // checking the file on disk for that row.
                                dltInfos.remove(i);
                                break;
                            default:
                                break;
                        }
                    }
                    // 通知列表刷新
                    StudyFileContentListAdapter.this.notifyDataSetChanged();
                    // Only the first match, counting from the end, is updated, and the list
                    // refreshes once per applied message.
                    return;
                }
            }
        }
    }

    /**
     * 添加下载任务
     *
     * @param url           数据资源Url
     * @param dlPath        保存路径
     * @param localFileName 保存的文件名称
     */
    public boolean addTask(String url, String dlPath, String localFileName) {
        // Returns true only if the controller accepted the start request; false when the service
        // is not running, the task already exists, or the start fails.
        boolean result = false;
        // The controller is fetched statically from TikuDownloadService and is null while the
        // service is not running.
        if (TikuDownloadService.getController() != null) {
            // 只有任务状态为 1 时才添加，否则视为已存在相同任务
            if (TikuDownloadService.getController().getState(url, dlPath, localFileName) != TikuDownloadController.STATE_NONE) {
                Log.e("添加下载任务状态", "已存在相同任务，无需添加!!");
            } else {
                // 初始化需要加入的数据条目
                TikuDownloadTaskInfo cacheInfo = new TikuDownloadTaskInfo();
                {
                    // The cache entry is added before the task starts, so the listener's first
                    // callbacks already find a matching entry in DLMsgHandler.
                    cacheInfo.setUrl(url);
                    cacheInfo.setLocalFilePath(dlPath);
                    cacheInfo.setLocalFileName(localFileName);
                }
                // 加入本地数据中继
                dltInfos.add(cacheInfo);
                // 请求添加任务
                int stateAdd = TikuDownloadService.getController().addTask(url, dlPath, localFileName);
                Log.e("下载服务添加任务", "状态 : " + stateAdd);
                // 添加完成后，设置状态监听器
                boolean stateListener = TikuDownloadService.getController().addStateListener(KEY, url, dlPath, localFileName, new DLStateListener());
                Log.e("下载服务添加状态监听", "状态 : " + stateListener);
                // 启动下载任务
                boolean stateStart = TikuDownloadService.getController().startTask(url, dlPath, localFileName);
                Log.e("下载服务启动下载任务", "状态 : " + stateStart);
                Log.e("启动下载", "done!");
                // 任务启动成功才算成功，否则移除缓存条目
                result = stateStart;
                if (!stateStart) {
                    dltInfos.remove(cacheInfo);
                }
            }
        } else {
            Log.e("没开启下载服务", "fuck you!");
        }
        return result;
    }

    /**
     * 获取单个下载任务状态，下载服务未启动时返回 -2
     */
    public int getDLState(String url, String dlPath, String saveFileName) {
        // Passes the controller's state through unchanged; -2 means the download service is not
        // running.
        return TikuDownloadService.getController() != null
                ? TikuDownloadService.getController().getState(url, dlPath, saveFileName)
                : -2;
    }

    /**
     * 下载状态处理类
     */
    private class DLStateListener implements TikuDownloadStateListener {

        /**
         * 开始
         */
        @Override
        public void onStart(TikuDownloadTaskInfo info) {
            Log.e("onStart", "onStart");
            // Every callback posts to mDLMsgHandler with msg.what set to its state code, and the
            // handler applies the change to the cache.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        /**
         * 下载过程
         */
        @Override
        public void onProgress(TikuDownloadTaskInfo info) {
            // Calls info directly, so a null info here throws, unlike onStop and onError.
            Log.e("onProgress", info.getDownloadSize() + " / " + info.getTotalSize());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        /**
         * 停止，删除本地文件
         */
        @Override
        public void onStop(TikuDownloadTaskInfo info) {
            Log.e("onStop", "onStop");
            if (info != null) {
                // Partial files are deleted before the message is posted, so when the row
                // refreshes the file check shows not-downloaded.
                deleteFile(info.getLocalFilePath(), info.getLocalFileName());
            }
            Message msg = new Message();
            msg.what = 2;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        /**
         * 失败，删除本地文件
         */
        @Override
        public void onError(TikuDownloadTaskInfo info) {
            Log.e("onError", "onError");
            if (info != null) {
                // Failed downloads also lose their partial file, for the same reason as on stop.
                deleteFile(info.getLocalFilePath(), info.getLocalFileName());
            }
            Message msg = new Message();
            msg.what = 3;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        /**
         * 成功
         */
        @Override
        public void onSuccess(TikuDownloadTaskInfo info) {
            Log.e("onSuccess", "onSuccess");
            Message msg = new Message();
            msg.what = 4;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

    }

    /**
     * 根据存储路径删除文件
     */
    private boolean deleteFile(String loaclFilePath, String loaclFileName) {
        // Null or blank path parts return false without touching the file system.
        if (loaclFilePath == null || loaclFileName == null || loaclFilePath.trim().length() == 0 || loaclFileName.trim().length() == 0) {
            return false;
        }
        File file = new File(loaclFilePath + File.separator + loaclFileName);
        // Only a regular file is deleted; a missing file or a directory returns false, and
        // otherwise the result of File.delete is returned.
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

}
