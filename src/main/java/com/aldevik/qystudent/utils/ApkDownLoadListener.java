/*
 * Download listener for an apk update. Each callback forwards to SimpleDListener, and start, stop,
 * finish and error are also logged under the tag appUpdate, the error log carrying the error text.
 */
package com.aldevik.qystudent.utils;

import android.util.Log;

import cn.aigestudio.downloader.interfaces.SimpleDListener;

import java.io.File;

public class ApkDownLoadListener extends SimpleDListener {
    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void onStart(String fileName, String realUrl, int fileLength) {
        super.onStart(fileName, realUrl, fileLength);
        Log.i("appUpdate","apk下载开始");
    }

    @Override
    public void onProgress(int total, int progress) {
        super.onProgress(total, progress);
    }

    @Override
    public void onStop(int progress) {
        super.onStop(progress);
        Log.i("appUpdate","apk下载停止");
    }

    @Override
    public void onFinish(File file) {
        super.onFinish(file);
        Log.i("appUpdate","apk下载完成");
    }

    @Override
    public void onError(int status, String error) {
        super.onError(status, error);
        Log.i("appUpdate","apk下载错误---"+error);
    }
}
