/*
 * A themed dialog that lists image folders with IFListAdapter and reports the user's choice. init
 * inflates the layout, binds the adapter and installs the item click listener, all from the
 * constructor. A click on a folder other than the current one makes it current, refreshes the list
 * and calls the IFSelectListener. The folder management methods forward to the adapter without
 * refreshing, so refreshContent must be called to show their changes.
 */
package com.aldevik.qystudent.zhy.imageloader;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.zhy.bean.ImageFloder;

import java.util.List;

/**
 * 左下角显示图片文件夹的类
 */
public class IFListDialog extends Dialog{

    private LayoutInflater inflater;
    private View content;       //要显示的dialog
    private ListView list;      //要显示的dialog内的列表类
    private ItemClickListener listener;
    private IFListAdapter adapter;  //列表的适配器
    private IFSelectListener ifListener;    //当用户选择文件夹item的时候的回调类（本地项目）
    public IFListDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    /**
     * 初始化dialog
     */
    public void init(Context context){
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = inflater.inflate(R.layout.album_list_dir, null);
        list = (ListView) content.findViewById(R.id.window_list);
        adapter = new IFListAdapter(context);
        list.setAdapter(adapter);
        listener = new ItemClickListener();
        list.setOnItemClickListener(listener);
        setContentView(content);
    }

    /**
     * Positions come from the ListView and are checked through the adapter's getItem, which
     * returns null out of range.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if(adapter != null && adapter.getItem(position) != null){
                ImageFloder clickedFolder = (ImageFloder) adapter.getItem(position);
                // setCurrentFolder only accepts folders with a non-empty path, so the current
                // folder's path is never null here. A click on the folder that is already current
                // does nothing and does not call the listener.
                if(adapter.getCurrentFolder() == null || !adapter.getCurrentFolder().getFolderPath().equals(clickedFolder.getFolderPath())){
                    adapter.setCurrentFolder(clickedFolder);
                    // Refreshes the rows so the select icon moves to the clicked folder.
                    adapter.notifyDataSetChanged();
                    if(ifListener != null){
                        ifListener.selected(clickedFolder);
                    }
                }
            }
        }
    }

    /**
     * 添加一个文件夹到dialog
     */
    public void addFolder(ImageFloder folder){
        if(adapter != null && folder != null){
            adapter.addFolder(folder);
        }
    }

    /**
     * 添加文件夹列表到dialog
     * @param folders 要添加的文件夹列表
     */
    public void addFolder(List<ImageFloder> folders){
        if(folders != null && folders.size() > 0 && adapter != null){
            adapter.addFolder(folders);
        }
    }

    /**
     * 清空文件夹列表
     */
    public void cleanFolders(){
        if(adapter != null && adapter.getFolders() != null && adapter.getFolders().size() > 0){
            // Clears the adapter's live list directly, without a refresh.
            adapter.getFolders().clear();
        }
    }

    /**
     * 从列表中删除一个item
     * @param index 要删除的item下标
     */
    public void deleteFolder(int index){
        if(adapter != null && adapter.getFolders() != null && index >= 0 && index < adapter.getFolders().size()){
            // Removes an item from the adapter's live list without a refresh; the ListView shows
            // it until refreshContent is called.
            adapter.getFolders().remove(index);
        }
    }

    /**
     * 获取当前选中的文件夹
     * @return 当前选中的文件夹
     */
    public ImageFloder getCurrentFolder(){
        if(adapter != null){
            return adapter.getCurrentFolder();
        }
        return null;
    }

    /**
     * 设置当前选中的文件夹
     * @param folder 要选中的文件夹
     */
    public void setCurrentFolder(ImageFloder folder){
        if(adapter != null && folder != null && folder.getFolderPath() != null && !TextUtils.isEmpty(folder.getFolderPath())){
            adapter.setCurrentFolder(folder);
        }
    }

    /**
     * 重绘dialog界面，刷新界面
     */
    public void refreshContent(){
        if(adapter != null){
            adapter.redraw();
        }
    }

    /**
     * 选择某个文件夹的回调接口（本地项目）
     */
    public interface IFSelectListener{
        public void selected(ImageFloder folder);
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be removed through this
     * method.
     */
    public void setIFSelectListener(IFSelectListener listener){
        if(listener != null){
            this.ifListener = listener;
        }
    }

}
