/*
 * Checks that the VideoSaver singleton can save again after a failed save. Gallery is registered
 * under the MediaStore authority "media". It gives every insert the id 7 and sends every write to
 * one shared file. A missing source path makes save() return false and leaves getUri() null. The
 * next setSource with a real four-byte video makes save() return true, with a URI of id 7 and
 * those bytes in Gallery.stored.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSaverTest {

    /** The gallery: every inserted video is written to one file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set the target file before Robolectric creates the provider
         * instance.
         */
        static File stored;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert gets id 7 under the given URI, which the test reads back with
            // ContentUris.parseId.
            return ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the one stored file in the mode the caller asks for, so a write lands in that
            // file whatever the URI.
            return ParcelFileDescriptor.open(stored, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row updated without storing the values.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A save after a failed one (its file was gone) succeeds and reports the new entry. */
    @Test
    public void saveAfterAFailedSaveSucceeds() throws Exception {
        File dir = Files.createTempDirectory("saver").toFile();
        Gallery.stored = new File(dir, "gallery.mp4");
        Robolectric.setupContentProvider(Gallery.class, "media");
        File video = new File(dir, "export.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4});
        VideoSaver saver = VideoSaver.getInstance(RuntimeEnvironment.getApplication());

        saver.setSource(new File(dir, "missing.mp4").getPath(), 1000, null, "clip");
        assertFalse(saver.save());
        assertNull(saver.getUri());

        saver.setSource(video.getPath(), 1000, null, "clip");
        assertTrue(saver.save());
        assertEquals(7, ContentUris.parseId(saver.getUri()));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(Gallery.stored.toPath()));
    }
}
