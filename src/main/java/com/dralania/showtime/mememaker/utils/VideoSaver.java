/*
 * Copies a finished video file into the device's shared video collection. Call setSource first,
 * then save. save picks a MediaStore insert on API 29 and later, or a file copy plus a media-scan
 * broadcast on older versions. Both paths report through the success flag and leave the resulting
 * Uri in savedUri for getUri. The single instance is shared, so its source and result fields hold
 * the state of the latest call.
 */
package com.dralania.showtime.mememaker.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.dralania.showtime.mememaker.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class VideoSaver {

    /**
     * Holds the application context, never the context passed to getInstance, so the shared
     * instance does not keep an activity alive.
     */
    private final Context appContext;
    private final ContentResolver resolver;

    private String sourcePath;
    private String fileName;
    private String title;
    private Uri savedUri;
    private long duration;
    /**
     * Reset to true by each save and set to false by any failing step.
     */
    private boolean success = true;

    private static VideoSaver instance;

    /**
     * The first call's context supplies the application context, and later calls ignore their
     * argument.
     */
    public static VideoSaver getInstance(Context context){
        if(instance == null){
            instance = new VideoSaver(context);
        }
        return instance;
    }

    private VideoSaver(Context context){
        appContext = context.getApplicationContext();
        resolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Returns the first free path in storage directory 9, trying index 0, then 1, 2, and so on.
     * For name "clip" this gives clip.mp4, then clip1.mp4, clip2.mp4, stopping at the first that
     * does not exist.
     */
    private String buildFilePath(int index,String name){
        String path;
        if(index == 0){
            path = FileUtils2.getStoragePath(MyApplication.applicationContext, 9) + name + ".mp4";
        }else{
            path = FileUtils2.getStoragePath(MyApplication.applicationContext, 9) + name + index + ".mp4";
        }
        File file = new File(path);
        if(!file.exists()){
            return path;
        }
        return buildFilePath(index + 1, name);
    }

    /**
     * Adds a random number from 0 to 9999 before ".mp4", for example "clip" gives "clip4821.mp4".
     * Unlike buildFilePath, it does not check for existing entries.
     */
    private String buildUniqueName(String name){
        return name + new Random().nextInt(10000) + ".mp4";
    }

    private void saveLegacy(){
        File sourceFile = new File(sourcePath);
        if(sourceFile.exists()){
            String targetPath = buildFilePath(0, fileName);
            // On success the media scanner is told about the new file so that gallery apps list
            // it, and the saved Uri is the copy.
            if(FileUtils2.copyFileIfExists(sourcePath, targetPath)){
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + targetPath));
                MyApplication.applicationContext.sendBroadcast(scanIntent);
                Uri targetUri = Uri.fromFile(new File(targetPath));
                setUri(targetUri);
            }else{
                // If the copy fails, the uri points at the source file and the save is reported
                // as failed.
                success = false;
                Uri sourceUri = Uri.fromFile(sourceFile);
                setUri(sourceUri);
            }
        }else{
            success = false;
            Log.d("AlbumSaver", "file :" + sourcePath + " is not exists");
        }
    }

    /**
     * Inserts a pending video row in the primary external volume with size, duration and
     * timestamps, streams the source into it in 1024-byte chunks, then clears the pending flag.
     * savedUri is set only once the copy reaches end of file. A null insert result ends the save
     * as failed before anything is copied.
     */
    private void saveToMediaStore(){
        File sourceFile = new File(sourcePath);
        if(sourceFile.exists()){
            String displayName = buildUniqueName(fileName);
            ContentValues values = new ContentValues();
            long now = System.currentTimeMillis();
            values.put("title", displayName);
            values.put("_display_name", displayName);
            values.put("date_modified", now);
            values.put("date_added", now);
            values.put("_size", sourceFile.length());
            values.put("mime_type", "video/mp4");
            values.put("duration", duration);
            values.put("datetaken", System.currentTimeMillis());
            // the entry stays pending until the file has been copied into it
            values.put("is_pending", Integer.valueOf(1));
            Uri collectionUri = MediaStore.Video.Media.getContentUri("external_primary");
            ContentResolver contentResolver = appContext.getContentResolver();
            Uri itemUri = contentResolver.insert(collectionUri, values);
            if(itemUri == null){
                success = false;
                return;
            }
            ParcelFileDescriptor descriptor = null;
            FileOutputStream outputStream = null;
            FileInputStream inputStream = null;
            try{
                // Opening in "w" mode writes the content of the row just inserted.
                descriptor = appContext.getContentResolver().openFileDescriptor(itemUri, "w");
                outputStream = new FileOutputStream(descriptor.getFileDescriptor());
                inputStream = new FileInputStream(sourceFile);
                byte[] buffer = new byte[1024];
                int read;
                do{
                    read = inputStream.read(buffer);
                    if(read != -1){
                        outputStream.write(buffer, 0, read);
                        continue;
                    }else{
                        outputStream.flush();
                        setUri(itemUri);
                        break;
                    }
                }while(true);
            } catch(IOException e){
                success = false;
                e.printStackTrace();
            } finally{
                if(descriptor != null){
                    try{
                        descriptor.close();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }
                if(outputStream != null){
                    try{
                        outputStream.close();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }
                if(inputStream != null){
                    try{
                        inputStream.close();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }
            }
            // The values are cleared so that the update changes only is_pending. This update runs
            // after the finally block whether or not the copy succeeded.
            values.clear();
            Integer notPending = Integer.valueOf(0);
            values.put("is_pending", notPending);
            try{
                ContentResolver updateResolver = appContext.getContentResolver();
                updateResolver.update(itemUri, values, null, null);
                return;
            }catch(SQLiteConstraintException e){
                e.printStackTrace();
                success = false;
                return;
            }
        }else{
            success = false;
            LogUtils.d("AlbumSaver", "file :" + sourcePath + " is not exists");
        }
    }

    public Uri getUri(){
        return savedUri;
    }

    /**
     * Both fields are reset first, so a result from an earlier save never leaks into this one.
     * VERSION_CODES.Q is API 29.
     */
    public boolean save(){
        success = true;
        savedUri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            saveToMediaStore();
        }else{
            saveLegacy();
        }
        return success;
    }

    /**
     * title is stored but not read by the save paths. duration is written into the MediaStore row,
     * and fileName is the base name for the saved file.
     */
    public void setSource(String sourcePath,long duration,String title,String fileName){
        this.sourcePath = sourcePath;
        this.duration = duration;
        this.title = title;
        this.fileName = fileName;
    }

    public void setUri(Uri uri){
        savedUri = uri;
    }
}
