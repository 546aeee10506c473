/*
 * Stand-in for the downloader library (cn.aigestudio.downloader), which no registry serves:
 * the listener of a DLManager download. Each callback does nothing; subclasses override what
 * they need.
 */
package cn.aigestudio.downloader.interfaces;

import java.io.File;

public class SimpleDListener {
    public void onPrepare() {
    }

    public void onStart(String fileName, String realUrl, int fileLength) {
    }

    /** total is the file's length, progress the bytes received so far. */
    public void onProgress(int total, int progress) {
    }

    public void onStop(int progress) {
    }

    public void onFinish(File file) {
    }

    public void onError(int status, String error) {
    }
}
