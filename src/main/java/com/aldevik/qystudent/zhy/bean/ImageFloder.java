/*
 * A bean for one image folder in the folder picker: its path, display name, the path of the image
 * used as its icon, and its image count. The string setters ignore null or empty input and keep
 * the old value. Setting the path also derives the name from the path.
 */
package com.aldevik.qystudent.zhy.bean;

import android.text.TextUtils;

/**
 * 包含图片的某个文件夹
 */
public class ImageFloder {
    /**
     *     图片的文件夹路径
     */
    private String folderPath;

    /**
     *  第一张图片的路径，这个属性添加进去是为了在文件夹列表界面用第一张图片作为选择文件夹的图标
     */
    private String iconPath;

    /**
     *  文件夹名称
     */
    private String name;

    /**
     *  图片的数量
     */
    private int count;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        if(folderPath != null && !TextUtils.isEmpty(folderPath)){
            // The substring starts at the last slash, so the name keeps it: "/sdcard/DCIM" gives
            // "/DCIM". A path with no slash makes lastIndexOf return -1, and substring then
            // throws. Because this overwrites name, call setName after setFolderPath to keep a
            // custom name.
            this.name = folderPath.substring(folderPath.lastIndexOf("/"));//将folderPath以/结束的字符串截取出来作为文件夹名称
            this.folderPath = folderPath;
        }
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        if(iconPath != null && !TextUtils.isEmpty(iconPath)){
            this.iconPath = iconPath;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if(name != null && !TextUtils.isEmpty(name)){
            this.name = name;
        }
    }

    public int getCount() {
        return count;
    }

    /**
     *  设置文件夹下图片的数量
     */
    public void setCount(int count) {
        this.count = count;
    }


}
