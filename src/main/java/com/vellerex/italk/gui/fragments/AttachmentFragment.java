/*
 * Full-screen viewer for one chat attachment. afterViews initialises the contact header child
 * fragment from the fragment arguments and places a video or image child fragment in the
 * placeholder, chosen by attachment type. onResume wires the delete, open-with and download icons
 * and, for an unmuted contact, tells the voice manager the contact is selected; onPause deselects
 * it. Taps on an image toggle the header and icons with a fade, and an event subscriber stops
 * transmission-change events for this contact from reaching lower-priority subscribers.
 */
package com.vellerex.italk.gui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager;
import com.vellerex.italk.gui.events.UIContactTransmissionChangeEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.views.helpers.DisplayContactHelper;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.contacts.Contact;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment
public class AttachmentFragment
    extends GlanceContentFragment
    implements View.OnClickListener
{

    public static final String TAG = AttachmentFragment.class.getName();

    @FragmentArg
    String contactId;

    @FragmentArg
    String attachmentPath;

    @FragmentArg
    ChatAttachmentType attachmentType;

    @FragmentArg
    String chatMessageId;

    @FragmentArg
    String chatConversationId;

    @FragmentArg
    boolean isReadOnly;

    @FragmentArg
    String contactDisplayName;

    @FragmentArg
    String contactImageUri;

    @Bean
    DisplayContactHelper displayContactHelper;

    @Bean
    ChatManager chatManager;

    @Bean
    VoiceManager voiceManager;

    @Bean
    AddressBookManager addressBookManager;

    @Bean
    PermissionsManager permissionsManager;

    @ViewById
    ImageView imageViewDelete;

    @ViewById
    ImageView imageViewOpenWith;

    @ViewById
    ImageView imageViewDownload;

    /**
     * Set only when the child in R.id.contactHeaderFragment is a ContactHeaderFragment; otherwise
     * it stays null, and toggleHeader then does nothing.
     */
    ContactHeaderFragment contactHeaderFragment;

    @AfterViews
    public void afterViews() {
        initHeaderFragment();
        initAttachmentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delete listener is attached only if the icon is visible at resume time; the other
        // two icons only need to exist.
        if (imageViewDelete != null && imageViewDelete.getVisibility() == View.VISIBLE) {
            imageViewDelete.setOnClickListener(v -> showRemoveMessageAlertDialog());
        }
        if (imageViewOpenWith != null) {
            imageViewOpenWith.setOnClickListener(v -> chooseAppSendOpenFile());
        }
        if (imageViewDownload != null) {
            imageViewDownload.setOnClickListener(v -> saveFileToStorage());
        }
        // A contact that the address book does not know, or that is muted, is not selected, yet
        // onPause still deselects contactId unconditionally.
        Contact contact = addressBookManager.getContact(contactId);
        if (contact != null && !contact.isMute()) {
            voiceManager.onUserSelectContact(contactId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        voiceManager.onUserDeselectContact(contactId);
    }

    private void initHeaderFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.contactHeaderFragment);
        // This also covers a missing fragment, since instanceof is false for null.
        if (!(fragment instanceof ContactHeaderFragment)) {
            return ;
        }
        contactHeaderFragment = (ContactHeaderFragment) fragment;
        contactHeaderFragment.initialize(contactId, contactDisplayName, contactImageUri, isReadOnly);
    }

    private void initAttachmentFragment() {
        if (TextUtils.isEmpty(attachmentPath)) {
            return ;
        }
        Fragment fragment = null;
        boolean isImage = false;
        // mp4 and 3gp map to a video child, and png, jpeg and jpg map to an image child; any other
        // type leaves fragment null, and the method returns below.
        switch (attachmentType) {
            case mp4:
            case _3gp:
                fragment = AttachmentVideoFragment_.builder().attachmentVideoPath(attachmentPath).build();
                break;
            case png:
            case jpeg:
            case jpg:
                fragment = AttachmentImageFragment_.builder().attachmentImagePath(attachmentPath).build();
                isImage = true;
                break;
        }
        if (fragment == null) {
            return ;
        }
        // The values are copied into effectively final locals so the runOnCommit lambda can
        // capture them.
        boolean finalIsImage = isImage;
        Fragment finalFragment = fragment;
        // The click listener is set in runOnCommit, once the committed child has its view. The
        // image fragment forwards image taps to that root view, so a tap reaches onClick and
        // toggles the header; video children get no listener.
        getChildFragmentManager().beginTransaction().replace(R.id.placeholder, fragment, fragment.getClass().getSimpleName()).runOnCommit(() -> {
            if (finalIsImage) {
                finalFragment.getView().setOnClickListener(this);
            }}).commit();
    }

    private void delete() {
        chatManager.removeMessage(chatMessageId, chatConversationId, false);
    }

    private void showRemoveMessageAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(getString(R.string.delete_message_alert));
        alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        // Confirming deletes the message, closes the dialog and then leaves the screen through
        // onBackPressed(false); Cancel only closes the dialog.
        alertDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            delete();
            dialog.cancel();
            onBackPressed(false);
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        // Touches outside the dialog no longer dismiss it.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void toggleHeader() {
        if (contactHeaderFragment == null || contactHeaderFragment.getView() == null) {
            return ;
        }
        // The header's visibility alone picks the direction, and all four views follow it.
        if (contactHeaderFragment.getView().getVisibility() == View.VISIBLE) {
            fadeOut(contactHeaderFragment.getView(), imageViewDelete, imageViewDownload, imageViewOpenWith);
        } else {
            fadeIn(contactHeaderFragment.getView(), imageViewDelete, imageViewDownload, imageViewOpenWith);
        }
    }

    private void fadeIn(View... views) {
        if (views == null) {
            return ;
        }
        // One animation instance is shared by every view, and setDuration overrides the resource's
        // duration with 300 ms. Visibility is set right after the animation starts, so each view
        // ends VISIBLE.
        Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        fadeAnimation.setDuration(300);
        for (View view : views) {
            view.startAnimation(fadeAnimation);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void fadeOut(View... views) {
        if (views == null) {
            return ;
        }
        // Mirrors fadeIn but ends with GONE, so the hidden icons also give up their layout space.
        Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        fadeAnimation.setDuration(300);
        for (View view : views) {
            view.startAnimation(fadeAnimation);
            view.setVisibility(View.GONE);
        }
    }

    private void saveFileToStorage()
    {
        boolean success;
        if (permissionsManager.isStoragePermissionGranted())
        {
            success = chatManager.addFileToExternalStorage(attachmentPath, attachmentType);
            if (success)
            {
                Toast.makeText(getContext(), R.string.file_saved, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getContext(), R.string.save_file_error, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Without storage permission the save is not attempted; 44 is the request code that
            // identifies this request in the permission result.
            permissionsManager.requestStoragePermission(this, 44);
        }
    }

    private void chooseAppSendOpenFile()
    {
        // attachmentPath is used here as a plain file path, while the image child parses the same
        // string as a Uri.
        File filetoSend = new File(attachmentPath);
        Intent intent = chatManager.getIntentToShareFile(filetoSend, attachmentType);
        try
        {
            startActivity(intent);
        }

        catch (ActivityNotFoundException e)
        {
            // Fallback used when no activity accepts the share intent: the system chooser keeps
            // the file and type, and reports when no app can handle them.
            intent = Intent.createChooser(intent, null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        toggleHeader();
    }

    /**
     * With priority 9 this subscriber sees the event before lower-priority subscribers; EventBus
     * allows cancelEventDelivery only from a POSTING-mode subscriber.
     */
    @Subscribe(priority = 9, threadMode = ThreadMode.POSTING)
    public void onEvent(UIContactTransmissionChangeEvent event) {
        if (TextUtils.isEmpty(event.getContactId())) {
            return ;
        }
        // Every "_vid" is stripped before comparing, so contactId "abc_vid" and "abc" both match
        // an event for "abc"; events with an empty contact id pass through untouched.
        if (contactId.replace("_vid", "").equals(event.getContactId())) {
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

}
