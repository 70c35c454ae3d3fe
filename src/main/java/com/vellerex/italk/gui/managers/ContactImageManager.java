/*
 * Loads contact photos and shows them in ImageViews, keeping decoded bitmaps per Activity in four
 * variants: big or thumbnail, each rounded or plain. A PhotoLoader first checks that cache, then
 * the contact's stored image URIs, and otherwise asks for a new load and waits on EventBus for a
 * ContactImageChangeEvent for its contact; handleContactsId records which contacts already have a
 * load requested. Each finished drawable is posted to the handler's thread, where
 * DrawableDisplayer shows it only if displayImageViewTable still maps the view to the same
 * contact. cleanBitmaps recycles and drops everything cached for one Activity.
 */
package com.vellerex.italk.gui.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.gui.views.helpers.BitmapHelper;
import com.vellerex.italk.service.events.ContactImageChangeEvent;
import com.pelberen.sdk.models.contacts.Contact;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactImageManager {

    private static String LOG_TAG = ContactImageManager.class.getName();
    /**
     * Used as the thread count of the loader pool.
     */
    private final int STORED_PAGES_COUNT = 5;
    AddressBookManager addressBookManager;
    ApplicationDataManager applicationDataManager;
    ServiceConnectionManager serviceConnectionManager;
    /**
     * Used to decode bitmaps and to read resources; afterInject needs it to be set already.
     */
    Context context;
    /**
     * A handler class to post runnable commands to the main thread
     */
    private Handler handler;
    /**
     * a collections of contacts that currently in loading to ignore loading from thread
     */
    private ArrayList<String> handleContactsId = null;
    /**
     * A collection of contact displayers that currently in the screen
     */
    private Hashtable<ImageView, String> displayImageViewTable;
    /**
     * Holds all the contact bitmaps
     * Context - In memory contact images storage (associated with specific activity)
     */
    private Hashtable<Context, Hashtable<String, ContactImageHolder>> bitmapsTable;
    /**
     * Side length in pixels for both dimensions of the square that rounded event bitmaps are
     * resized to.
     */
    private int thumbnailSize;
    private ExecutorService executorService;

    public ContactImageManager() {
        // Handler() binds to the Looper of the thread that builds this object, so construction
        // must happen on the thread that owns the views; otherwise it throws.
        handler = new Handler();
        handleContactsId = new ArrayList<String>();
        displayImageViewTable = new Hashtable<ImageView, String>();
        bitmapsTable = new Hashtable<Context, Hashtable<String, ContactImageHolder>>();
    }

    /**
     * After dependency injection actions
     */
    public void afterInject() {
        // Must be called after injection, because context is null in the constructor.
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.image_item_list_size);
        executorService = Executors.newFixedThreadPool(STORED_PAGES_COUNT);
    }

    /**
     * Picks the cache key for a view: its root view's context, and only when that context is an
     * Activity. A null result disables caching both when storing and when looking up.
     */
    private Context getRootContext(View view) {

        if (view == null) {
            return null;
        }

        View rootView = view.getRootView();
        if (rootView == null) {
            return null;
        }

        if (rootView.getContext() instanceof Activity) {
            return rootView.getContext();
        }

        return null;
    }

    /**
     * Get bitmap if it is already stored
     */
    private Bitmap getExistsBitmap(ImageView view, String contactId,
                                   boolean isBigImageWanted, boolean isScaleBitmap) {

        Bitmap bitmap = null;

        // The two flags choose one of four holder slots; for example big=true with scaled=false
        // reads bigBitmap. Returns null when there is no Activity root, no table for it, no holder
        // for the contact, or an empty slot.
        Context rootContext = getRootContext(view);
        if (rootContext == null) {
            return null;
        }

        if (!bitmapsTable.containsKey(rootContext)) {
            return null;
        }

        if (!bitmapsTable.get(rootContext).containsKey(contactId)) {
            return null;
        }

        ContactImageHolder contactImageHolder = bitmapsTable
                .get(rootContext).get(contactId);

        if (isBigImageWanted && isScaleBitmap) {
            bitmap = contactImageHolder.scaledBigBitmap;
        } else if (isBigImageWanted && !isScaleBitmap) {
            bitmap = contactImageHolder.bigBitmap;
        } else if (!isBigImageWanted && isScaleBitmap) {
            bitmap = contactImageHolder.scaledThumbnailBitmap;
        } else if (!isBigImageWanted && !isScaleBitmap) {
            bitmap = contactImageHolder.thumbnailBitmap;
        }

        return bitmap;
    }

    /**
     * Add contact image holder to the bitmap collection
     *
     * @param bitmap            Bitmap
     * @param isBigImageWanted  Is big image wanted
     * @param isScaleRoundImage Is scale round image
     */
    private void addBitmapToTable(ImageView view, Bitmap bitmap,
                                  String contactId, boolean isBigImageWanted,
                                  boolean isScaleRoundImage) {

        // Without an Activity root nothing is stored. Otherwise the per-Activity table and the
        // contact's holder are created when needed.
        Context rootContext = getRootContext(view);
        if (rootContext == null) {
            return;
        }

        ContactImageHolder holder;

        if (bitmapsTable.containsKey(rootContext)) {

            Hashtable<String, ContactImageHolder> contactImages = bitmapsTable
                    .get(rootContext);

            if (contactImages.containsKey(contactId)) {
                holder = contactImages.get(contactId);
            } else {
                holder = new ContactImageHolder();
                holder.contactId = contactId;
                contactImages.put(contactId, holder);
            }
        } else {
            Hashtable<String, ContactImageHolder> contactImages = new Hashtable<String, ContactImageHolder>();
            holder = new ContactImageHolder();
            holder.contactId = contactId;
            contactImages.put(contactId, holder);
            bitmapsTable.put(rootContext, contactImages);
        }

        // Big image with round edges
        if (isBigImageWanted && isScaleRoundImage) {
            holder.scaledBigBitmap = bitmap;
        } else if (isBigImageWanted && !isScaleRoundImage) {
            holder.bigBitmap = bitmap;
        }

        // Small image with round edges
        if (!isBigImageWanted && isScaleRoundImage) {
            holder.scaledThumbnailBitmap = bitmap;
        } else if (!isBigImageWanted && !isScaleRoundImage) {
            holder.thumbnailBitmap = bitmap;
        }
    }

    /**
     * Scan contact holder properties and recycle all their bitmaps
     *
     * @param holder Contact holder
     */
    private void recycleContactImageHolder(ContactImageHolder holder) {

        // Null holders are ignored; BitmapHelper.recycleBitmap receives each slot, including empty
        // ones.
        if (holder == null) {
            return;
        }

        BitmapHelper.recycleBitmap(holder.bigBitmap);
        BitmapHelper.recycleBitmap(holder.thumbnailBitmap);
        BitmapHelper.recycleBitmap(holder.scaledBigBitmap);
        BitmapHelper.recycleBitmap(holder.scaledThumbnailBitmap);
    }

    /**
     * Clean bitmap table collection
     *
     * @param context Context to clean his contact images
     */
    public void cleanBitmaps(Context context) {

        if (context == null) {
            return;
        }

        if (!bitmapsTable.containsKey(context)) {
            return;
        }

        // Walks a snapshot of the holders, then clears and removes the whole Activity table, so
        // later lookups for that Activity start empty.
        for (ContactImageHolder holder : new ArrayList<ContactImageHolder>(bitmapsTable.get(context).values())) {
            recycleContactImageHolder(holder);
        }

        bitmapsTable.get(context).clear();
        bitmapsTable.remove(context);
    }

    /**
     * Checks if contact have image full resolution respectively to the photo request
     *
     * @param contactId Current photo request contact id
     */
    public boolean contactHaveFullImageResolution(String contactId) {
        return false;
    }

    /**
     * A task to load the contact bitmap
     */
    class PhotoLoader implements Runnable {

        String contactId;
        Boolean scaled;
        Boolean bigImage;
        ImageView imageView;
        int imageViewHeight;
        int imageViewWidth;
        View coverView;
        Contact contact;
        boolean isLoginUser;
        /**
         * Set when a load was requested or is being awaited; run() unregisters from EventBus only
         * when it is false, so a waiting loader stays subscribed until onEvent handles its
         * contact.
         */
        boolean waitingForImage;

        PhotoLoader(String contactId,
                    ImageView imageView,
                    boolean bigImage, int imageViewHeight, int imageViewWidth,
                    boolean scaled, View coverView) {

            // Registers before any load is requested, so an event sent by that load cannot arrive
            // before the subscription exists.
            EventBus.getDefault().register(this);

            this.contactId = contactId;
            this.imageView = imageView;
            this.bigImage = bigImage;
            this.imageViewHeight = imageViewHeight;
            this.imageViewWidth = imageViewWidth;
            this.scaled = scaled;
            this.coverView = coverView;

            // The contact is looked up on the constructing thread, not inside run().
            contact = addressBookManager.getContact(contactId);

            // A null contactId leaves isLoginUser false and sends the loader down the contact
            // branch.
            if (contactId != null) {
                isLoginUser = contactId.equals(applicationDataManager.getMyUserId());
            }
        }

        @Override
        public void run() {

            Bitmap bitmap = null;
            try {

                // The signed-in user's image comes from its own stored URI and skips the
                // per-Activity cache lookup; if there is none, a fresh load is requested.
                if (isLoginUser) {
                    Uri userImageUri = getSignUserImageUriFromStorage(contactId);
                    if (userImageUri != null) {
                        bitmap = BitmapHelper.getBitmapFromStorageUri(
                                userImageUri,
                                context, imageViewHeight, imageViewWidth);
                    }
                    if (bitmap == null) {
                        loadImage();
                    }

                } else {//contact

                    // Use the already stored bitmap if it exists
                    bitmap = getExistsBitmap(imageView, contactId, bigImage, scaled);

                    if (bitmap == null) {

                        // If we couldn't find already loaded bitmap create it
                        if (contact != null && bigImage && contact.getBigImageUri() != null) {
                            // Decoded to the view's height and width from the contact's stored big
                            // image.
                            bitmap = BitmapHelper.getBitmapFromStorageUri(contact.getBigImageUri(),
                                    context, imageViewHeight, imageViewWidth);

                            // When contactHaveFullImageResolution reports false, the stored image
                            // is shown at once and a full load is still requested. bitmap is
                            // cleared afterwards so the shared display step does not post it a
                            // second time.
                            if (!contactHaveFullImageResolution(contactId)) {
                                // Reloading the big scaled image from the local cache
                                if (bitmap != null) {
                                    displayImage(bitmap);
                                    // Already shown, so the display below is skipped
                                    bitmap = null;
                                }

                                // Loading full image resolution
                                loadImage();
                            }

                        } else if (contact != null && !bigImage && contact.getThumbnailUri() != null) {
                            // Reloading the thumbnail image from the local cache
                            bitmap = BitmapHelper.getBitmapFromStorageUri(contact.getThumbnailUri(),
                                    context, imageViewHeight, imageViewWidth);

                        } else {
                            // With neither URI the loader waits even if another loader already
                            // requested this contact. It then skips its own request but still gets
                            // that load's event, so its own view is updated too.
                            waitingForImage = true;
                            boolean alreadyLoading;
                            // Checking and adding under the list's lock keeps two loaders from
                            // both requesting the same contact.
                            synchronized (handleContactsId) {
                                alreadyLoading = handleContactsId.contains(contactId);
                                if (!alreadyLoading) {
                                    handleContactsId.add(contactId);
                                }
                            }
                            if (!alreadyLoading) {
                                loadImage();
                            }
                        }
                    }
                }

                // Display the image if was successfully created
                if (bitmap != null) {
                    displayImage(bitmap);
                }

            } catch (Throwable ex) {
                // Catches every Throwable, including Errors, and only logs it, so the pool thread
                // carries on.
                Log.e(LOG_TAG, ex.toString());
            }

            if (!waitingForImage) {
                EventBus.getDefault().unregister(this);
            }
        }

        /**
         * Display contact image
         *
         * @param bitmap Bitmap for his display
         */
        private void displayImage(Bitmap bitmap) {

            Drawable drawable;

            // Should create round bitmap ?
            if (scaled) {
                // Create scaled bitmap with round edges and display
                drawable = BitmapHelper
                        .getRoundedBitmapDrawable(bitmap, context);
            } else {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }

            DrawableDisplayer displayer = new DrawableDisplayer(contactId,
                    imageView, drawable, coverView);

            addBitmapToTable(imageView, bitmap, contactId, bigImage, scaled);

            // Display bitmap
            // Run in UI thread
            handler.post(displayer);
        }

        private void loadImage() {

            // Unlike the no-URI branch in run(), this always requests a load even when the contact
            // is already in the list; it only avoids adding a duplicate entry.
            waitingForImage = true;

            // Lock the loader to this contact
            synchronized (handleContactsId) {
                if (!handleContactsId.contains(contactId)) {
                    handleContactsId.add(contactId);
                }
            }

            // Request loading of the contact image
            loadContactImage(contactId, bigImage, isLoginUser);
        }

        @Subscribe
        public void onEvent(ContactImageChangeEvent event) {
            // Events for other contacts, or without a bitmap, are ignored and the loader stays
            // registered. EventBus's default mode delivers on the thread that posted the event.
            if (event.ContactId.equals(contactId) && event.Bitmap != null) {

                EventBus.getDefault().unregister(this);
                synchronized (handleContactsId) {
                    // Releases the contact so a later loader can request it again.
                    handleContactsId.remove(contactId); // release loader of this contact, everything finished
                }
                Bitmap bitmap = event.Bitmap;

                // Update contact properties
                if (!isLoginUser && contact != null) {
                    // Only other contacts get their URIs refreshed, so later loaders can decode
                    // from storage instead of waiting for another event.
                    contact.setThumbnailUri(getContactThumbnailUri(contactId));
                    contact.setBigImageUri(getContactBigImageUri(contactId));
                }

                // Should scale bitmap?
                if (scaled) {
                    // Create the scaled bitmap
                    bitmap = BitmapHelper.createScaledBitmap(bitmap, thumbnailSize, thumbnailSize);
                }

                if (bitmap != null) {
                    displayImage(bitmap);
                }
            }
        }
    }

    /**
     * Runs on the handler's thread and throws away its drawable when any field is null or the view
     * is now mapped to another contact. For example, a view mapped to "b" ignores a drawable for
     * "a", and a view missing from displayImageViewTable never shows anything. On success the view
     * is made visible and coverView is hidden.
     */
    class DrawableDisplayer implements Runnable {

        String contactId;
        Drawable drawable;
        ImageView imageView;
        View coverView;

        public DrawableDisplayer(String contactId, ImageView imageView,
                                 Drawable drawable, View coverView) {
            this.imageView = imageView;
            this.contactId = contactId;
            this.drawable = drawable;
            this.coverView = coverView;
        }

        @Override
        public void run() {

            if (drawable == null || contactId == null || imageView == null) {
                return;
            }

            String displayingContactId = displayImageViewTable.get(imageView);

            if (displayingContactId == null || !displayingContactId.equals(contactId)) {
                return;
            }

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawable);

            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One contact's cached bitmaps within one Activity, one slot for each combination of big and
     * rounded; any slot can be null.
     */
    class ContactImageHolder {

        String contactId;
        Bitmap bigBitmap;
        Bitmap thumbnailBitmap;
        Bitmap scaledBigBitmap;
        Bitmap scaledThumbnailBitmap;
    }

    public void displayBigImage(String contactId, ImageView imageView,
                                int imageViewHeight, int imageViewWidth, boolean scaled,
                                View coverView) {

    }

    public void displayThumbnailImage(String contactId, ImageView imageView,
                                      int imageViewHeight, int imageViewWidth, boolean scaled,
                                      View coverView) {

    }

    public void loadContactImage(String contactId,
                                 Boolean bigImage, boolean isLoginUser) {

    }

    public void uploadContactImage(File selectedFile, String resultPath) {

    }

    public void removeSignUserImageUriFromStorage(String userId) {

    }

    public Uri getSignUserImageUriFromStorage(String userId) {
        return null;
    }

    public Uri getContactBigImageUri(String id) {
        return null;
    }

    public Uri getContactThumbnailUri(String id) {
        return null;
    }
}
