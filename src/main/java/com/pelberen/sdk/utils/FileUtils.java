/*
 * Static file helpers for Android. They copy a raw resource into app-private storage, copy
 * streams, shrink image files in place as JPEG, and read or write text files in a folder on
 * external storage. Most helpers catch their own failures and signal them only by returning null
 * or by logging, so callers must check what comes back. The image helpers overwrite the file they
 * are given.
 */
package com.pelberen.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.pelberen.sdk.common.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    private static final String LOG_TAG = FileUtils.class.getCanonicalName();

    /**
     * Returns the absolute path of the copy, or null if opening or copying throws; an existing
     * file with the same name is truncated and replaced.
     */
    public static String saveRawFileToInternalStorage(Context context, int rawFileResourceId,
                                                      String filename) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        String absolutePath = null;
        try {
            File file = new File(context.getFilesDir(), filename);

            inputStream = context.getResources().openRawResource(rawFileResourceId);
            fileOutputStream = new FileOutputStream(file);

            copyStream(inputStream, fileOutputStream);

            absolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Error when trying to saveRawFileToFS: " + e.getMessage());
        } finally {
            try {
                // Either stream is still null if setup failed; each is closed on its own.
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Error when trying to close streams: " + e.getMessage());
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Error when trying to close streams: " + e.getMessage());
            }
        }

        // The logged path is null when the copy failed.
        Logger.debug(LOG_TAG, "saveRawFileToInternalStorage: path = " + absolutePath);

        return absolutePath;
    }

    /**
     * Copies in 1024-byte blocks until end of stream and closes neither stream. An IOException
     * reaches the caller, so a partial copy is not taken for a whole one.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Returns null when either argument is null; the file is neither checked for existence nor
     * created.
     */
    public static File getImageFile(Context context, String filename) {
        return (context != null && filename != null) ? new File(context.getFilesDir(), filename) : null;
    }

    /**
     * Stretches the whole image to 256x256 without keeping its aspect ratio or filtering, then
     * overwrites the file as quality-100 JPEG. Returns null if the file can't be decoded or any
     * step throws.
     */
    public static File scaleImage(File fileImg) {
        File output = null;
        try {
            Bitmap bitmapImg = BitmapFactory.decodeFile(fileImg.getAbsolutePath());
            if (bitmapImg == null) {
                return null;
            }
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmapImg, 256, 256, false);
            FileOutputStream out = new FileOutputStream(fileImg);
            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            output = fileImg;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
        return output;
    }

    public static File compressImage(File fileImg) {
        File output = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(fileImg);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            final float MAX_IMAGE_PART_SIZE = 75f;   // target size for downscaling the photo

            float maxW = MAX_IMAGE_PART_SIZE;
            float maxH = MAX_IMAGE_PART_SIZE;
            float scale = 1;
            // scale grows by 1.5 until half the scaled width or height drops below 75. For
            // 1200x900 it goes 1, 1.5, 2.25, 3.375, 5.0625, 7.59375 and stops, because
            // 900/7.59375/2 is about 59. If the bounds decode failed, outWidth is -1 and scale
            // stays 1.
            while (((o.outWidth / scale) / 2 >= maxW) && ((o.outHeight / scale) / 2 >= maxH)) {
                scale *= 1.5;
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The cast truncates 7.59375 to 7, and the decoder rounds sample sizes down to a power
            // of two, so 4 is used.
            opt.inSampleSize = (int) scale;
            inputStream = new FileInputStream(fileImg);
            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, opt);
            inputStream.close();
            if (selectedBitmap == null) {
                return null;
            }

            if (!fileImg.createNewFile()) {
                Logger.error(LOG_TAG, "Create a new image file failed");
            }
            FileOutputStream outputStream = new FileOutputStream(fileImg);
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            output = fileImg;
        } catch (Exception e) {
            // Any failure, including a missing file, returns null.
            output = null;
        }
        return output;
    }

    /**
     * Writes text into a fixed folder under the external storage root, replacing any existing file
     * of that name. Errors are only printed.
     */
    public static void writeFileToItalkExternalStorage(String filename, String fileContent) {
        File f = new File(Environment.getExternalStorageDirectory() + "/iTalkApp");
        if (!f.exists()) {
            // The result of mkdir is ignored; if the folder can't be made, opening the writer
            // throws and is caught below.
            f.mkdir();
        }
        try {
            File file = new File(f, filename);
            // FileWriter uses the platform default charset and truncates the file.
            FileWriter writer = new FileWriter(file);
            writer.append(fileContent);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads line by line and adds "\n" after each line, so CRLF endings become "\n" and the last
     * line always ends in a newline. An empty stream gives "", and a read error returns null.
     */
    public static String convertStreamToString(InputStream inputStream) {
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = r.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // Closing the reader also closes the underlying stream passed in.
            r.close();
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }

    public static String getFileContentFromItalkExternalStorage(String filename) {
        // Builds the same folder path that writeFileToItalkExternalStorage writes to.
        String fullFilename = String.format("%s/iTalkApp/%s", Environment.getExternalStorageDirectory(), filename);
        File configFile = new File(fullFilename);
        FileInputStream inputStream;
        String fileContent = null;
        try {
            inputStream = new FileInputStream(configFile);
            fileContent = convertStreamToString(inputStream);
            // On success convertStreamToString has already closed this stream, so this second
            // close has no effect.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when the file is missing or can't be opened, because FileNotFoundException is
        // an IOException.
        return fileContent;
    }
}
