/*
 * Extracts a zip archive into a folder, either synchronously through unzipXep or on a background
 * task through handleXep, which reports the boolean result to a listener. Before anything is
 * written, every entry name is resolved against the target folder. Extraction proceeds only if all
 * entries land inside that folder.
 */
package com.aldevik.qystudent.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class XepUtil {

    private static class XepTask extends AsyncTask<String,String,Boolean>{
        private OpenXepListener listener;

        public XepTask(OpenXepListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (listener!=null){
                listener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return unzipXep(strings[0],strings[1]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (listener!=null){
                listener.onFinish(aBoolean);
            }
        }
    }

    /**
     * Returns true only after extractAll finishes. It returns false for blank paths, a source that
     * is not an existing file, a target that is an existing regular file, an entry that would
     * escape the folder, or a ZipException.
     */
    public static boolean unzipXep(String xepSourcePath,String newXepFolderPath){
        boolean ok=false;

        if (xepSourcePath!=null&&xepSourcePath.trim().length()!=0&&newXepFolderPath!=null&&
                newXepFolderPath.trim().length()!=0){
            File xepSourceFile=new File(xepSourcePath);

            if (xepSourceFile!=null&&xepSourceFile.isFile()&&xepSourceFile.exists()){
                File newXepFolderPathFile=new File(newXepFolderPath);

                if (!newXepFolderPathFile.isFile()){
                    if (!newXepFolderPathFile.exists())
                        newXepFolderPathFile.mkdirs();

                    try {
                        ZipFile zipFile = new ZipFile(xepSourcePath);
                        // The check runs over all headers first, so a single escaping entry stops
                        // the whole extraction and nothing is written.
                        if (entriesStayInFolder(zipFile, newXepFolderPathFile)) {
                            zipFile.extractAll(newXepFolderPath);
                            ok=true;
                        } else {
                            ok=false;
                        }
                    } catch (ZipException e) {
                        ok=false;
                    }
                }
            }
        }

        return ok;
    }

    private static boolean entriesStayInFolder(ZipFile zipFile, File folder) throws ZipException {
        try {
            String basePath = folder.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/xepA" from passing as inside
            // "/data/xep".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            List headers = zipFile.getFileHeaders();

            if (headers != null) {
                for (Object item : headers) {
                    FileHeader header = (FileHeader) item;
                    String entryPath = new File(folder, header.getFileName()).getCanonicalPath();

                    // For example, with folder "/data/xep", the entry "../other/a.txt" resolves to
                    // "/data/other/a.txt", fails both tests and rejects the archive. An entry
                    // resolving exactly to the folder itself is allowed.
                    if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // If a path cannot be canonicalised, the archive is treated as unsafe to extract.
            return false;
        }
    }

    public static void handleXep(OpenXepListener listener,String xepSourcePath,String newXepFolderPath){
        XepTask task=new XepTask(listener);
        task.execute(xepSourcePath,newXepFolderPath);
    }

    public interface OpenXepListener{
        void onStart();
        void onFinish(boolean ok);
    }
}
