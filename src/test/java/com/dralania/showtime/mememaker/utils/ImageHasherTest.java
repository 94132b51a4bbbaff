/*
 * Checks that ImageHasher.imageHash keeps the pattern of a dark two-tone image: a 16 x 16 PNG,
 * grey 40 in the left eight columns and grey 90 in the right eight, is written to a temporary file
 * and hashed at 16 by 16.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageHasherTest {

    /** A dark photo (left half grey 40, right half grey 90) keeps its pattern in the hash. */
    @Test
    public void darkPhotoHashShowsWhichHalfIsLighter() throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int grey = x < 8 ? 40 : 90;
                // Packs the grey into equal red, green and blue bytes, so 40 becomes 0x282828.
                image.setRGB(x, y, grey << 16 | grey << 8 | grey);
            }
        }
        File file = new File(Files.createTempDirectory("hash").toFile(), "dark.png");
        ImageIO.write(image, "png", file);

        String hash = ImageHasher.imageHash(file, 16, 16);

        StringBuilder expected = new StringBuilder();
        for (int row = 0; row < 16; row++) {
            // Each of the 16 rows is expected as 00ff, which is 16 bits: the left eight are 0 and
            // the right eight are 1, matching the darker and lighter halves.
            expected.append("00ff");
        }
        assertEquals(expected.toString(), hash);
    }
}
