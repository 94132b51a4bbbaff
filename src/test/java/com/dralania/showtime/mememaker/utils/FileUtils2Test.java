/*
 * Checks FileUtils2's storage folders and its clean-up helpers on the Robolectric application
 * context. The first test asks getStoragePath for each numbered type that the callers use and
 * checks how the results relate to each other. The second test fills the type 1 and type 5 folders
 * with zero-filled files, then checks the folder size and the two clear operations.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The storage folders as the callers join them, and the cache clean-ups of Settings and of the
 * template folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtils2Test {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static File write(File file, int bytes) throws IOException {
        // Creates the parent folders first so that nested paths such as sub/b.jpeg can be written.
        // It then writes that many zero bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void storagePathsExistEndInSlashAndNestAsTheCallersExpect() {
        // Each listed type must give an existing directory that ends in a slash, because callers
        // join names straight onto it.
        for (int type : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 10, 14, 15, 16}) {
            String path = FileUtils2.getStoragePath(context, type);
            assertTrue(path, path.endsWith("/"));
            assertTrue(path, new File(path).isDirectory());
        }
        // MineDraftFragment turns a work-folder path into its saved-draft path by this swap.
        String work = FileUtils2.getStoragePath(context, 4);
        assertEquals(FileUtils2.getStoragePath(context, 8), work.replace("/drafts/temp/", "/drafts/save/"));
        // FilesActivity finds a template's folder name after this marker.
        assertTrue(FileUtils2.getStoragePath(context, 5).endsWith("cache/template/"));
        // MainActivity reads the albums as <16>/<type>/<album>.
        String albums = FileUtils2.getStoragePath(context, 16);
        // Types 14 and 15 are both direct children of type 16.
        assertEquals(albums, new File(FileUtils2.getStoragePath(context, 14)).getParent() + "/");
        assertEquals(albums, new File(FileUtils2.getStoragePath(context, 15)).getParent() + "/");
    }

    @Test
    public void cacheIsMeasuredAndClearedWhileZipsAndFoldersStay() throws IOException {
        File thumbs = new File(FileUtils2.getStoragePath(context, 1));
        write(new File(thumbs, "a.jpeg"), 1000);
        write(new File(thumbs, "sub/b.jpeg"), 500);
        // The size includes files in subfolders: 1000 + 500 = 1500.
        assertEquals(1500, FileUtils2.getFolderSize(thumbs));

        // Clearing empties the folder but keeps the folder itself.
        FileUtils2.clearDirectory(thumbs);
        assertTrue(thumbs.isDirectory());
        assertEquals(0, FileUtils2.getFolderSize(thumbs));

        File templates = new File(FileUtils2.getStoragePath(context, 5));
        File zip = write(new File(templates, "t1.zip"), 10);
        File unzipped = write(new File(templates, "t1/config.v1.json"), 10);
        // Removes the unpacked template folder but keeps the .zip that sits beside it.
        FileUtils2.clearDirectoryExceptZip(templates);
        assertTrue(zip.exists());
        assertFalse(unzipped.getParentFile().exists());
    }
}
