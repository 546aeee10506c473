/*
 * A ListView adapter for the folder picker dialog. It owns a list of ImageFloder items plus the
 * current folder, whose row gets the select icon. getView recycles rows through a ViewHolder, then
 * fills the icon through ImageLoaderUtil, the name and the image count, falling back to a
 * placeholder image or "unknow". The mutators only change the list, so callers must call redraw
 * (notifyDataSetChanged) before the ListView shows their changes.
 */
package com.aldevik.qystudent.zhy.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.utils.ImageLoaderUtil;
import com.aldevik.qystudent.zhy.bean.ImageFloder;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹列表dialog内listView的baseAdapter
 */
public class IFListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;    //用于加载布局的inflater
    private ImageFloder currentFolder;       //用于表示当前选中的文件夹，以便在界面做出高亮显示
    private List<ImageFloder> datas;    //dialog所要显示的数据源

    public IFListAdapter(Context context) {
        this.context = context;
        this.datas = new ArrayList<ImageFloder>();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null out of range; IFListDialog's click handler relies on this to ignore invalid
        // positions.
        if (datas != null && position >= 0 && position < datas.size()) {
            return datas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            // Inflated with a null parent, so the row root's own layout_* attributes from the XML
            // are not applied.
            convertView = inflater.inflate(R.layout.album_list_dir_item, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.image_folder_icon);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.image_folder_name);
            holder.countTxt = (TextView) convertView.findViewById(R.id.image_folder_list_count);
            holder.selectIcon = convertView.findViewById(R.id.select_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ImageFloder folder = datas.get(position);
        // The addFolder methods skip nulls, but nulls can still reach the list through the live
        // list returned by getFolders.
        if (folder == null) {
            holder.iconView.setImageResource(R.drawable.ablum__pictures_none);
            holder.nameTxt.setText("unknow");
            holder.countTxt.setText("unknow");
            holder.selectIcon.setVisibility(View.GONE);
        } else {
            //设置文件夹图标
            String path = folder.getIconPath();
            if(path != null && !TextUtils.isEmpty(path)){
                if(!path.startsWith("file://")){
                    path = "file://" + path;
                }
                ImageLoaderUtil
                        .getInstance(context)
                        .ImageLoader(path, holder.iconView, 0, R.drawable.ablum__pictures_none);
            }else{
                holder.iconView.setImageResource(R.drawable.ablum__pictures_none);
            }
            //设置文件夹名
            String folderName = folder.getName();
            if(folderName == null){
                folderName = "unknow";
            }
            holder.nameTxt.setText(folderName);
            //设置文件夹内照片数量
            int count = folder.getCount();
            if(count >= 0){
                // The count is followed directly by the unit string resource, for example 12
                // followed by R.string.picture_unit_tag.
                holder.countTxt.setText(count + context.getResources().getString(R.string.picture_unit_tag));
            }else{
                holder.countTxt.setText("unknow");
            }

            //设置当前选中的文件夹图标
            if(currentFolder != null && currentFolder.getFolderPath() != null && folder != null && folder.getFolderPath() != null && currentFolder.getFolderPath().equals(folder.getFolderPath())){
                holder.selectIcon.setVisibility(View.VISIBLE);
            }else{
                holder.selectIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Listview控件
     * 优化类
     */
    public class ViewHolder {
        /**
         * Row views found once at inflate time and reused on recycling.
         */
        public ImageView iconView;
        public TextView nameTxt;
        public TextView countTxt;
        public View selectIcon;
    }
    /**
     * 添加一个文件夹到dialog
     */
    public void addFolder(ImageFloder folder){
        if(folder != null){
            datas.add(folder);
        }
    }

    /**
     * 添加文件夹列表到dialog
     */
    public void addFolder(List<ImageFloder> folders){
        // Each entry goes through the single-folder overload, so null entries are skipped.
        if(folders != null && folders.size() > 0){
            for (ImageFloder foldre : folders) {
                addFolder(foldre);
            }
        }
    }

    /**
     * 清空文件夹列表
     */
    public void cleanFolders(){
        // No notifyDataSetChanged here; the list keeps its old rows until redraw is called.
        if(datas != null && datas.size() > 0){
            datas.clear();
        }
    }

    /**
     * 从列表中删除一个item
     * @param index 要删除的item下标
     */
    public void deleteFolder(int index){
        if(index >= 0 && index < datas.size()){
            datas.remove(index);
        }
    }

    /**
     * Returns the live backing list, so changes made through it affect the adapter directly and
     * also need a redraw.
     */
    public List<ImageFloder> getFolders(){
        return datas;
    }

    /**
     * 获取当前文件夹
     * @return 当前文件夹
     */
    public ImageFloder getCurrentFolder(){
        return currentFolder;
    }

    /**
     * 设置当前文件夹
     * @param folder 文件夹
     */
    public void setCurrentFolder(ImageFloder folder){
        // Folders without a non-empty path are ignored, so once set, currentFolder always has a
        // usable path; this method cannot reset it to null.
        if(folder != null && folder.getFolderPath() != null && !TextUtils.isEmpty(folder.getFolderPath())){
            this.currentFolder = folder;
        }
    }

    /**
     * 列表重新绘制
     */
    public void redraw(){
        notifyDataSetChanged();
    }
}
