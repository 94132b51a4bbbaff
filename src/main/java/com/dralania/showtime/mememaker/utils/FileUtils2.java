package com.dralania.showtime.mememaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's storage folders and file helpers.
 */
public class FileUtils2 {

    private FileUtils2() {
    }

    /**
     * Folder of a storage type, created if missing and ending in "/":
     * 1 preview thumbnails, 2 material thumbnails and frames, 3 downloads, 4 work folders (drafts
     * in progress), 5 downloaded templates, 6 temporary merge files and avatar crops, 7 exports and
     * camera shots, 8 saved drafts, 9 the public gallery, 10 scratch, 14 and 15 the albums of type
     * LAST_YEAR_TODAY and CONDITIONALLY, 16 the album root.
     */
    public static String getStoragePath(Context context, int type) {
        String sub;
        switch (type) {
            case 1: sub = "cache/thumb/"; break;
            case 2: sub = "cache/material/"; break;
            case 3: sub = "cache/download/"; break;
            case 4: sub = "drafts/temp/"; break;
            case 5: sub = "cache/template/"; break;
            case 6: sub = "temp/"; break;
            case 7: sub = "export/"; break;
            case 8: sub = "drafts/save/"; break;
            case 10: sub = "cache/scratch/"; break;
            case 14: sub = "album/LAST_YEAR_TODAY/"; break;
            case 15: sub = "album/CONDITIONALLY/"; break;
            case 16: sub = "album/"; break;
            case 9:
                return ensureDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
            default: sub = "cache/"; break;
        }
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return ensureDir(new File(root, sub));
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    // ---- delete ----

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteByPath(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    public static boolean deleteDirectory(File dir) {
        return deleteRecursively(dir);
    }

    /** Empties a folder and keeps it. */
    public static void clearDirectory(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /** Empties a folder but keeps its .zip files. */
    public static void clearDirectoryExceptZip(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!(child.isFile() && child.getName().endsWith(".zip"))) {
                    deleteRecursively(child);
                }
            }
        }
    }

    /** Deletes the files directly in a folder; sub-folders stay. */
    public static void deleteFilesInDirectory(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    child.delete();
                }
            }
        }
    }

    /** Bytes of all files under a folder; 0 when missing. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    // ---- copy and move ----

    public static boolean copyFile(String src, String dst) {
        File out = new File(dst);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFileIfExists(String src, String dst) {
        return src != null && new File(src).isFile() && copyFile(src, dst);
    }

    /**
     * Copies a folder's content into dst (created if missing). Files already in dst are replaced
     * only with overwrite.
     */
    public static boolean copyDirectory(String src, String dst, boolean overwrite) {
        File from = new File(src);
        File[] children = from.listFiles();
        if (children == null) {
            return false;
        }
        File to = new File(dst);
        if (!to.exists() && !to.mkdirs()) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                ok &= copyDirectory(child.getPath(), target.getPath(), overwrite);
            } else if (overwrite || !target.exists()) {
                ok &= copyFile(child.getPath(), target.getPath());
            }
        }
        return ok;
    }

    /** Moves a file; across file systems it copies and deletes. */
    public static boolean renameFile(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        if (from.renameTo(to)) {
            return true;
        }
        return copyFileIfExists(src, dst) && from.delete();
    }

    // ---- bitmaps ----

    /** Saves as PNG when the path ends in ".png", else as JPEG. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(format, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Saves into dir/name and returns the file's path. */
    public static String saveBitmapToDir(Bitmap bitmap, String dir, String name) {
        String path = new File(dir, name).getPath();
        saveBitmap(bitmap, path);
        return path;
    }

    // ---- text ----

    /** The file's text, or "" when it can't be read. */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String readFileContent(String path) {
        return readFile(new File(path));
    }

    public static String readTextFile(String dir, String name) {
        return readFile(new File(dir, name));
    }

    /** Writes text to path, creating its folder. */
    public static void writeStringToFile(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
