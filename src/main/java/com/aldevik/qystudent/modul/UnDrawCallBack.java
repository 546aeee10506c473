/*
 * Single callback that is handed a list of UbbImageBoundEntity items.
 */
package com.aldevik.qystudent.modul;

import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;

import java.util.ArrayList;

/**
 * 加载cell没有绘画之前回调
 */
public interface UnDrawCallBack {
    void onUnDrawCallBack(ArrayList<UbbImageBoundEntity> list);
}
