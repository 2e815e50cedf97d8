/*
 * Reads the names of frame archives from an asset JSON list, copies a named zip from assets into a
 * frames_zip folder on external storage, and extracts it there. unzipFolder calls copyToFiles,
 * which uses getFramesExtractedPath to make sure the folder exists, and the copy is skipped when
 * the zip is already on disk.
 */
package com.ats.voicy;

import android.os.Environment;

import com.ats.model.FramesItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewVideoRecordHelper {

    private static int STATE_EXTRACTED = 1;
    NewVideoRecordActivity activity;

    public NewVideoRecordHelper(NewVideoRecordActivity activity) {
        this.activity = activity;
    }

    /**
     * Expects an object whose "frames_list" array holds strings, one FramesItem per name. It
     * returns null on any failure, such as a missing asset or bad JSON. The whole file is read in
     * one read sized by available.
     */
    public ArrayList<FramesItem> readZipFilesFromAssets() {
        ArrayList<FramesItem> framesList = null;
        activity.getAssets();
        try {
            InputStream is = activity.getResources().getAssets().open("frames/frames_list.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String str = new String(buffer);
            JSONObject jsonObj = new JSONObject(str);
            JSONArray frameList = jsonObj.getJSONArray("frames_list");
            framesList = new ArrayList<>();
            for (int i = 0; i < frameList.length(); i++) {
                String frameName = frameList.getString(i);
                FramesItem frameItem = new FramesItem();
                frameItem.setFrameName(frameName);
                framesList.add(frameItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return framesList;
    }

    /**
     * mkdir creates only the last level, so Dub_My_Selfi must already exist. The File is returned
     * even if it could not be created.
     */
    public File getFramesExtractedPath () {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + "frames_zip");
        if (!file.exists()) {
            file.mkdir();
        }
        if (!file.exists()) {
            file.mkdir();
        }
        System.out.println(" Frame  file path " + file.getAbsolutePath());
        return file;
    }

    /**
     * For item "a" it copies assets frames/a.zip to frames_zip/a.zip and returns the absolute
     * path. An existing zip is reused as it is. Any failure is rethrown unchecked and is not
     * caught by unzipFolder.
     */
    public String copyToFiles(String item) {
        System.out.println("Item Path >>" + getFramesExtractedPath() + item + ".zip");
        File itemPath = new File(getFramesExtractedPath() + File.separator + item + ".zip");
        if(!itemPath.exists()) {
            try {
                InputStream is = activity.getAssets().open("frames/" + item + ".zip");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                FileOutputStream fos = new FileOutputStream(itemPath);
                fos.write(buffer);
                fos.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return itemPath.getAbsolutePath();
    }

    /**
     * Entry paths are resolved under frames_zip, and existing files are overwritten. Returns false
     * on any IOException, after the stream is closed, and for an entry whose path leads outside
     * frames_zip.
     */
    public boolean unzipFolder(String fileName) {
        try {
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(copyToFiles(fileName))));
            try {
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[8192];
                while ((ze = zis.getNextEntry()) != null) {
                    File file = new File(getFramesExtractedPath(), ze.getName());
                    // The trailing separator keeps a sibling such as frames_zip2 from passing the
                    // prefix test.
                    if (!file.getCanonicalPath().startsWith(getFramesExtractedPath().getCanonicalPath() + File.separator))
                        throw new IOException("Entry outside the frames folder: " + ze.getName());
                    System.out.println("Item unzip Path >>" +  getFramesExtractedPath());
                    // A directory entry creates itself, and a file entry creates its parent.
                    File dir = ze.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                dir.getAbsolutePath());
                    if (ze.isDirectory())
                        continue;
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        // Copies in 8192-byte chunks until read returns -1 at the end of the
                        // current entry.
                        while ((count = zis.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                    } finally {
                        fout.close();
                    }
                }
            } finally {
                zis.close();
            }
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
