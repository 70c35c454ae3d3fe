/*
 * Stores chat attachments on the device. It builds type-specific folders and timestamped file
 * names under the app-specific external files directory, writes captured images and bitmaps there,
 * and rewrites photos upright from their EXIF orientation. It can also copy a stored file out to
 * shared media storage. ChatAttachmentType drives each choice: getFilePrefix picks the name
 * prefix, the two path helpers pick the folder, getMediaStoreUri picks the collection and
 * getAttachmentGeneralType picks the MIME type. addFileToExternalStorage checks the storage
 * permission through permissionsManager, then takes an API-level branch. Both fields must be set
 * before any method runs, which the ChatAttachmentFileHelper_ subclass does.
 */
package com.pelberen.sdk.services.chatService;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.pelberen.sdk.common.ImageWrapper;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.PermissionsManager;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatAttachmentFileHelper {
    private static final String LOG_TAG = ChatAttachmentFileHelper.class.getSimpleName();

    /**
     * Used twice in shared-storage relative paths and once in every folder name, so changing it
     * moves where new files land.
     */
    private static final String APP_NAME = "PelbeRen";

    private static final String MEDIA = "Media";

    private static final String IMAGES = "Images";
    private static final String VIDEOS = "Videos";
    private static final String AUDIO = "Audio";
    private static final String DOCUMENT = "Documents";

    private static final String IMAGE_PREFIX = "IMG-";
    private static final String VIDEO_PREFIX = "VID-";
    private static final String AUDIO_PREFIX = "AUD-";
	private static final String LOCATION_PREFIX = "LOCATION-";
    private static final String FILE_PREFIX = "FILE-";

    /**
     * These two fields are package-private and never assigned here;
     * ChatAttachmentFileHelper_.init_ fills both, so a bare instance fails on first use.
     */
    PermissionsManager permissionsManager;

    Context context;

    // app data
    // --------------------------------------------------------------------------------------------
    private String getRootInternalStoragePath() {
        // Although named internal, the root is getExternalFilesDir(null), the app-specific
        // external directory, and everything under "Media" is built from it.
        return context.getExternalFilesDir(null).getPath();
    }

    /**
     * Location snapshots get their own prefix but share the Images folder below. A null type
     * throws, because a Java switch on a null enum throws NullPointerException.
     */
    private String getFilePrefix(ChatAttachmentType attachmentType) {
        switch (attachmentType) {
            case jpg:
            case png:
            case jpeg:
                return IMAGE_PREFIX;
            case mp4:
            case _3gp:
                return VIDEO_PREFIX;
            case mp3:
                return AUDIO_PREFIX;
	        case location:
		        return LOCATION_PREFIX;
            default:
                return FILE_PREFIX;
        }
    }

    private String getInternalStoragePath(ChatAttachmentType attachmentType) {

        // Unlisted types fall to Documents, e.g. a pdf goes to "<root>/Media/PelbeRen Documents".
        String folder = "";
        switch (attachmentType) {
            case jpg:
            case png:
            case jpeg:
            case location:
                folder = IMAGES;
                break;
            case mp4:
            case _3gp:
                folder = VIDEOS;
                break;
            case mp3:
                folder = AUDIO;
                break;
            default:
                folder = DOCUMENT;
                break;
        }

        // The app folder and the type folder are joined by a space, e.g. "<root>/Media/PelbeRen
        // Images".
        return String.format("%s/%s/%s %s", getRootInternalStoragePath(), MEDIA, APP_NAME, folder);
    }

    private String getExternalStoragePath(ChatAttachmentType attachmentType){
        if(attachmentType == null) {
            return null;
        }

        switch (attachmentType) {
            case jpg:
            case png:
            case jpeg:
            case location:
                // Each media kind goes under its own standard app-specific directory, e.g.
                // "<Pictures dir>/PelbeRen Images". Location snapshots count as images here.
                return String.format("%s/%s %s", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), APP_NAME, IMAGES);
            case mp4:
            case _3gp:
                return String.format("%s/%s %s", context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath(), APP_NAME, VIDEOS);
            case mp3:
                return String.format("%s/%s %s", context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath(), APP_NAME, AUDIO);
            default:
                return String.format("%s/%s %s", context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), APP_NAME, DOCUMENT);
        }
    }

    /**
     * Returns the length in milliseconds as reported by the retriever, or 0 for a null file. It
     * also returns 0 when the metadata is missing or not a number, since Long.parseLong then
     * throws NumberFormatException, a subclass of IllegalArgumentException caught below.
     */
    private long getMediaDuration(File file) {

        long duration = 0;

        if (file == null) {
            return 0;
        }

        // The retriever is released in finally so its native resources are freed even when reading
        // fails.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IllegalArgumentException | SecurityException exception) {
            Log.e(LOG_TAG, exception.toString());
        } finally {
            try {
                retriever.release();
            } catch (IOException exception) {
                Log.e(LOG_TAG, exception.toString());
            }
        }

        return duration;
    }

    /**
     * The folder and prefix follow the type, but the extension is always the jpg suffix. For
     * example, type mp4 at time 1000 gives "<root>/Media/PelbeRen Videos/VID-1000." plus that
     * suffix.
     */
    private File createNewInternalFile(ChatAttachmentType attachmentType) {

        String folderPath = getInternalStoragePath(attachmentType);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String fileName = String.format("%s%s.%s", getFilePrefix(attachmentType), System.currentTimeMillis(), ChatAttachmentType.jpg.getSuffix());
        return new File(folder, fileName);
    }

    /**
     * Removes the whole "<root>/Media" tree, which holds every type folder. It does nothing if
     * that path is not a directory, and it ignores whether deletion succeeded.
     */
    public void removeAppInternalMediaData() {

        String mediaPath = String.format("%s/%s", getRootInternalStoragePath(), MEDIA);

        File mediaFolder  = new File(mediaPath);
        if (!mediaFolder.isDirectory()) {
            return;
        }

        deleteDirectoryWithContent(mediaFolder);
    }

    /**
     * Deletes children depth-first before the folder itself, because File.delete cannot remove a
     * non-empty directory. It stops at the first failed delete and returns false, leaving the
     * remaining entries in place.
     */
    private static boolean deleteDirectoryWithContent(File path) {

        if (path.isDirectory()) {
            String[] children = path.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectoryWithContent(new File(path, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // A SecurityException is logged and reported as false rather than thrown.
        try {
            return path.delete();
        } catch (SecurityException securityException) {
            Log.e(LOG_TAG, securityException.toString());
        }

        return false;
    }

    /**
     * Returns a path for a new file without creating the file, though it does create the folder.
     * It returns null for a null type.
     */
    public String getInternalStoragePath(ChatAttachmentType attachmentType, String fileName) {
        if(attachmentType == null) {
            return null;
        }

        String filePath = null;
        String filePrefix = getFilePrefix(attachmentType);
        String folderPath = getInternalStoragePath(attachmentType);

        // The caller's name is kept only for types other than jpg, png, mp4, mp3 and aac. Those
        // types always get a generated prefix-plus-timestamp name.
        if (!TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(filePrefix)){
            File folder = new File(folderPath);

            if (!folder.exists()) {
                folder.mkdirs();
            }

            if (!TextUtils.isEmpty(fileName) && attachmentType != ChatAttachmentType.jpg && attachmentType != ChatAttachmentType.png && attachmentType != ChatAttachmentType.mp4
                    && attachmentType != ChatAttachmentType.mp3 && attachmentType != ChatAttachmentType.aac) {
                filePath = String.format("%s/%s.%s", folderPath, fileName, attachmentType.getSuffix());
                // A name collision gets a timestamp suffix instead of overwriting, e.g.
                // "report.pdf" already present gives "report-1700.pdf" at time 1700.
                if(new File(filePath).exists()) {
                    filePath = String.format("%s/%s-%s.%s", folderPath, fileName, System.currentTimeMillis(), attachmentType.getSuffix());
                }
                // A fileName such as "../x" resolves outside the folder, so it is replaced with a
                // generated name.
                if (!isInsideFolder(folder, filePath)) {
                    filePath = String.format("%s/%s%s.%s", folderPath, filePrefix, System.currentTimeMillis(), attachmentType.getSuffix());
                }
            }
            else {
                filePath = String.format("%s/%s%s.%s", folderPath, filePrefix, System.currentTimeMillis(), attachmentType.getSuffix());
            }
        }

        return filePath;
    }

    private static boolean isInsideFolder(File folder, String filePath) {
        try {
            // The trailing separator stops a sibling such as ".../Images2" from passing as inside
            // ".../Images" by plain prefix match.
            String base = folder.getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns false for a null type, an empty path, a missing context, a missing write permission
     * or a nonexistent file, in that order. Only after all these checks does it pick the copy
     * strategy by API level.
     */
    public boolean addFileToExternalStorage(String absoluteFilePath, ChatAttachmentType attachmentType){

        if(attachmentType == null) {
            return false;
        }

        if (TextUtils.isEmpty(absoluteFilePath) || context == null) {
            return false;
        }

        if (!permissionsManager.getWriteToStoragePermission()) {
            return false;
        }

        File file = new File(absoluteFilePath);
        if (!file.exists()){
            return false;
        }

        // From Android 10 (Q) the file goes through a MediaStore insert with a relative path.
        // Older versions copy it to an app folder and then register it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return addFileToExternalStorageNewSdk(attachmentType, file);
        }
        else {
            return addFileToExternalStorageOldSdk(attachmentType, file);
        }
    }

    /**
     * The folder comes from isVideo/isAudio/isImage, and for an image the relative path looks like
     * "DCIM/PelbeRen/PelbeRen Images". Returns false if the insert gives no Uri or the
     * source cannot be opened, read or copied.
     */
    private boolean addFileToExternalStorageNewSdk(ChatAttachmentType attachmentType, File file) {

        String folder = "";
        // Videos and images share the DCIM root and differ only in the folder name. Audio goes
        // under Music and everything else under Downloads.
        String rootDir = Environment.DIRECTORY_DCIM;
        if (attachmentType.isVideo()) {
            folder = VIDEOS;
        }
        else if (attachmentType.isAudio()) {
            folder = AUDIO;
            rootDir = Environment.DIRECTORY_MUSIC;
        }
        else if (attachmentType.isImage()) {
            folder = IMAGES;
        }
        else {
            folder = DOCUMENT;
            rootDir = Environment.DIRECTORY_DOWNLOADS;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Types without a mapping get an empty MIME type string.
        values.put(MediaStore.MediaColumns.MIME_TYPE, getAttachmentGeneralType(attachmentType));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, String.format("%s/%s/%s %s", rootDir, APP_NAME, APP_NAME, folder));

        Uri insertUri = getMediaStoreUri(attachmentType);
        // The MediaStore row is created first and then filled by streaming the file into the
        // returned Uri.
        Uri fileUri = context.getContentResolver().insert(insertUri, values);
        if (fileUri == null){
            return false;
        }

        // Try-with-resources closes both streams whether the copy succeeds or throws.
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(file.getPath()));
             BufferedOutputStream output = new BufferedOutputStream(context.getContentResolver().openOutputStream(fileUri))) {
            FileUtils.copyStream(input, output);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The copy is named from prefix and timestamp, so the source file's own name is not kept. The
     * copy goes to the app-specific media directory chosen by getExternalStoragePath.
     */
    private boolean addFileToExternalStorageOldSdk(ChatAttachmentType attachmentType, File file) {

        String externalFolderPath = getExternalStoragePath(attachmentType);
        if (TextUtils.isEmpty(externalFolderPath)) {
            return false;
        }

        File externalFolder = new File(externalFolderPath);
        if (!externalFolder.exists()) {
            externalFolder.mkdirs();
        }

        // Checked again because mkdirs can fail silently.
        if (!externalFolder.exists()) {
            return false;
        }

        String externalFilePath = String.format("%s/%s%s.%s", externalFolderPath, getFilePrefix(attachmentType), System.currentTimeMillis(), attachmentType.getSuffix());
        try {
            // Only a failure to open either stream aborts here. copyFile logs read or write errors
            // itself, so the existence check below is the remaining guard.
            copyFile(new BufferedInputStream(new FileInputStream(file.getPath())), new BufferedOutputStream(new FileOutputStream(externalFilePath, false)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        File externalFile = new File(externalFilePath);
        if (!externalFile.exists()) {
            return false;
        }

        // Documents are only copied and are not registered in MediaStore, which pre-Q has no
        // collection for them in getMediaStoreUri.
        if (!attachmentType.isImage() && !attachmentType.isAudio() && !attachmentType.isVideo()) {
            return true;
        }

        // The DATA column points MediaStore at the copied file's absolute path. Duration is added
        // only for audio and video.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, externalFile.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, externalFile.getName().toLowerCase());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATA, externalFile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, getAttachmentGeneralType(attachmentType));

        if (attachmentType.isAudio()) {
            values.put(MediaStore.Audio.Media.DURATION, getMediaDuration(externalFile));
        }
        else if (attachmentType.isVideo()) {
            values.put(MediaStore.Video.Media.DURATION, getMediaDuration(externalFile));
        }

        Uri insertUri = getMediaStoreUri(attachmentType);
        Uri fileUri = context.getContentResolver().insert(insertUri, values);
        if (fileUri == null){
            return false;
        }

        return true;
    }

    /**
     * Returns false if the file is absent or cannot be removed.
     */
    public boolean deleteFile(String absoluteFilePath) {
        File file = new File(absoluteFilePath);
        return file.delete();
    }

    /**
     * Returns the new file's absolute path, or null for a null image, for versions below KitKat,
     * or when writing fails.
     */
    public String writeImageToInternalStorage(ImageWrapper image, ChatAttachmentType attachmentType) {

        if (image == null) {
           return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }

        // The file name uses the given type's prefix and folder, with the jpg extension as in
        // createNewInternalFile.
        File file = createNewInternalFile(attachmentType);

        // write
        ByteBuffer buffer = image.getImage().getPlanes()[0].getBuffer();
        // The first plane's remaining bytes are written as they are, with no decoding or
        // re-encoding.
        byte[] bytes = new byte[buffer.remaining()];
        // get moves the position to the limit. The flip that follows sets the limit there and the
        // position back to 0, so the buffer is readable again from its start.
        buffer.get(bytes);
        ((Buffer)buffer).flip();

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(bytes);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "saveAttachedImage(): Error:", e);
            return null;
        } finally {
            // The image is closed in finally on both the success and error paths once writing has
            // started.
            image.getImage().close();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Logger.warn(LOG_TAG, "saveAttachedImage(): Error:", e);
                }
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Rewrites the file upright for EXIF rotations of 90, 180 and 270 degrees. Any value other
     * than normal, including 0 from an unreadable file or a missing tag, still re-encodes the file
     * as JPEG at quality 100 in place.
     */
    public void rotateImage(String absoluteFilePath) {

        if (TextUtils.isEmpty(absoluteFilePath)) {
            return;
        }

        File file = new File(absoluteFilePath);
        if (!file.exists()) {
            return;
        }

        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());

        int rotate = getRotate(file.getAbsolutePath());
        switch (rotate) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                image = rotateImage(image, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                image = rotateImage(image, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                image = rotateImage(image, 270);
                break;
        }

        if (rotate != ExifInterface.ORIENTATION_NORMAL) {

            try (FileOutputStream out = new FileOutputStream(file.getAbsolutePath())) {
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                Logger.error(LOG_TAG, "saveAttachedImage(): Error:", e);
            }
        }
    }

    /**
     * Returns a new bitmap; filtering is on, and for 90 or 270 degrees the width and height swap,
     * e.g. 400x300 becomes 300x400.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The bitmap is saved as JPEG at quality 100 whatever type is passed. The path is returned
     * even if the write failed, since the error is only logged.
     */
    public String writeBitmapToInternalStorage(Bitmap image, ChatAttachmentType attachmentType) {

        if (image == null) {
           return null;
        }

        File file = createNewInternalFile(attachmentType);

        try (FileOutputStream out = new FileOutputStream(file.getAbsolutePath())) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "saveAttachedImage(): Error:", e);
        }

        return file.getAbsolutePath();
    }

    /**
     * Returns the EXIF orientation tag, or 0 when the tag is missing or the file cannot be read.
     */
    private int getRotate(String absoluteFilePath) {

        ExifInterface exif;
        try {
            exif = new ExifInterface(absoluteFilePath);
        } catch (IOException e) {
            Logger.warn(LOG_TAG, "getRotate(): Error:", e);
            return 0;
        }

        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    }

    /**
     * Video is checked before audio and image, so a type that reports several kinds maps to the
     * first match. Non-media types get the Downloads collection from Q on and null before it.
     */
    private Uri getMediaStoreUri(ChatAttachmentType attachmentType) {

        if (attachmentType == null) {
            return null;
        }

        if (attachmentType.isVideo()) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        else if (attachmentType.isAudio()) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        else if (attachmentType.isImage()) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        }

        return null;
    }

    /**
     * Copies in 1 KB chunks and closes both streams itself. It does nothing if either stream is
     * null and logs rather than throws on I/O errors.
     */
    private void copyFile(BufferedInputStream input, BufferedOutputStream output) {
        if ((input != null) && (output != null)) {
            try {
                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                input.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The type must not be null, since the switch throws NullPointerException on it. Unlisted
     * types return an empty string, which callers store as the MIME type.
     */
    public String getAttachmentGeneralType(ChatAttachmentType type) {

        switch (type) {
            case jpg:
            case jpeg:
	        case location:
                return "image/jpeg";
            case png:
                return "image/png";
            case mp4:
                return "video/mp4";
            case _3gp:
                return "video/3gpp";
            case mp3:
                return "audio/mpeg";
            case xls:
            case xlsx:
                return "application/vnd.ms-excel";
            case doc:
            case docx:
                return "application/msword";
            case ppt:
            case pptx:
                return "application/mspowerpoint";
            case pdf:
                return "application/pdf";
            case txt:
                return "text/plain";
            case gif:
                return "image/gif";
            default:
                return "";
        }
    }
}
