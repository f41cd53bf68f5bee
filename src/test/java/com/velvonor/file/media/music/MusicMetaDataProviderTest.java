/*
 * Checks the music metadata provider's cover URI through the ContentResolver. wav writes a
 * picture-less audio file into the cache directory, and cover builds the content URI that names
 * it. Without the self parameter the returned stream must decode as an image; with self set,
 * opening the stream must fail.
 */
package com.velvonor.file.media.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velvonor.file.explorer.AppHostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Covers of audio files: …/cover?local_uri=&lt;audio&gt;. */
@RunWith(RobolectricTestRunner.class)
public class MusicMetaDataProviderTest extends AppHostTest {
    /** A second of silence as 8 kHz 8-bit mono WAV: no picture in it. */
    private static File wav() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
        int samples = 8000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV fields are little-endian while DataOutputStream writes big-endian, hence every
            // reverseBytes. The RIFF size counts the 36 header bytes after this field plus the
            // 8000 data bytes, 8036 in all.
            out.writeInt(Integer.reverseBytes(36 + samples));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk is 16 bytes: format 1 (PCM), 1 channel, 8000 samples per second, 8000
            // bytes per second (8000 × 1 channel × 1 byte), block align 1 and 8 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            // The data chunk holds 8000 one-byte samples, one second at 8000 per second.
            out.writeInt(Integer.reverseBytes(samples));
            out.write(new byte[samples]);
        }
        return file;
    }

    private static Uri cover(File audio, String self) {
        Uri.Builder uri = new Uri.Builder().scheme("content").authority("com.velvonor.file.explorer.music.metadata")
                .path("cover").appendQueryParameter("local_uri", Uri.fromFile(audio).toString());
        if (self != null) uri.appendQueryParameter("self", self);
        return uri.build();
    }

    @Test
    public void anAudioWithNoPictureGetsThePlaceholderCover() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File audio = wav();
        Bitmap cover;
        try (InputStream in = resolver.openInputStream(cover(audio, null))) {
            // Robolectric's pipe does not block its reader: wait until the writer's bytes stop coming.
            int seen = -1;
            // Polls at most 100 times, 100 ms apart (about ten seconds), and stops once some bytes
            // are available and the count did not change since the previous check. For example, 0,
            // then 4096, then 4096 again ends the wait.
            for (int i = 0; i < 100 && (in.available() == 0 || in.available() != seen); i++) {
                seen = in.available();
                Thread.sleep(100);
            }
            // readAllBytes takes whatever the writer has put in the pipe by now. decodeByteArray
            // returns null for bytes that are not a whole image, which the assertNotNull catches.
            byte[] png = in.readAllBytes();
            cover = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertTrue(png.length > 0);
            assertNotNull(cover);
        }

        // A caller that shows its own placeholder asks with self: it gets no cover.
        try {
            resolver.openInputStream(cover(audio, "1")).close();
            throw new AssertionError("a cover for self");
        } catch (FileNotFoundException | NullPointerException expected) {
            assertTrue(true);
        }
    }
}
