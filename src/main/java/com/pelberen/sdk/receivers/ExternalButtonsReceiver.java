/*
 * Turns hardware button broadcasts from rugged handsets and accessories into SDK events on the
 * shared event bus: push-to-talk press and release, emergency, map, volume and channel changes.
 * onReceive matches the intent action against fixed action lists and hands it to a handler. Some
 * handlers read a KeyEvent or integer extras to find the key and whether it went down or up. PTT
 * press, PTT release and the sound toggle are debounced with timestamps kept on the receiver
 * instance. A separate flag tracks PTT state for buttons that send one intent per press.
 */
package com.pelberen.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.receivers.events.ExternalChannelChangedEvent;
import com.pelberen.sdk.receivers.events.ExternalPttEvent;
import com.pelberen.sdk.receivers.events.ExternalSoundControlEvent;
import com.pelberen.sdk.services.contactsService.events.EmergencyKeyPressedEvent;
import com.pelberen.sdk.services.contactsService.events.OpenMapEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExternalButtonsReceiver extends BroadcastReceiver {

    public ExternalButtonsReceiver() {}

    /**
     * These codes are compared with key codes and report types read from intents in
     * singleIntentAction, soundControlAction and handleXCoverKeyEvent. The DOWN/UP report values
     * apply only to the HARD_KEY_REPORT extras.
     */
    private static final int XCOVER_PTT_KEY = 1015;
    private static final int XCOVER_SOS_KEY = 1079;
    private static final int XCOVER_ACTION_UP = 2;
    private static final int XCOVER_ACTION_DOWN = 1;
    private static final int BLUEBIRD_RP350_SOUND_CONTROL_MINUS = 291;
    private static final int BLUEBIRD_RP350_SOUND_CONTROL_PLUS = 292;
    private static final int TELO_T7_SOS_KEY = 284;
    private static final int TELO_T7_PTT_KEY = 286;

    /**
     * Actions that mean an emergency press; when the intent also carries a KeyEvent, only its down
     * action counts.
     */
    private static final List<String> ACTIONS_SOS = Arrays.asList(
            "com.sonim.intent.action.SOS_KEY_DOWN",
            "android.intent.action.SOS_BUTTON",
            "android.intent.action.sos.down",
            "android.intent.action.SOS.down",
            "com.kodiak.intent.action.KEYCODE_SOS",
            "com.ruggear.intent.action.SOS",
            "com.ecom.intent.action.SOS_BUTTON_DOWN");


    private static final List<String> ACTIONS_PTT_DOWN = Arrays.asList(
            "android.intent.action.PTT.down",
            "com.sonim.intent.action.PTT_KEY_DOWN",
            "com.android.ptt.down",
            "android.intent.action.PTT_PRESS",
            "com.dfl.a9.camdown",
            "com.android.action.PTT_DOWN",
            "com.vellerex.italk.active_button.down",
            "com.bluebird.android.barcodeservice.KEY_PTT_PRESS",
            "com.ecom.intent.action.PTT_BUTTON_DOWN");

    private static final List<String> ACTIONS_PTT_UP = Arrays.asList(
            "com.sonim.intent.action.PTT_KEY_UP",
            "android.intent.action.PTT.up",
            "com.android.ptt.up",
            "android.intent.action.PTT_RELEASE",
            "com.android.action.PTT_UP",
            "com.dfl.a9.camup",
            "com.vellerex.italk.active_button.up",
            "com.bluebird.android.barcodeservice.KEY_PTT_RELEASE",
            "com.ecom.intent.action.PTT_BUTTON_UP");

    private static final List<String> ACTIONS_MAP = Arrays.asList(
            "android.intent.action.MAP.down");

    /**
     * Actions sent once per press with no down/up distinction; each one flips the toggle state in
     * togglePtt.
     */
    private static final List<String> ACTIONS_TOGGLE_PTT = Arrays.asList(
            "com.kodiak.intent.action.PTT_BUTTON");

    /**
     * The generic KEY_EVENT action carries a KeyEvent whose key code selects SOS or PTT toggle in
     * singleIntentAction; any other code is ignored.
     */
    private static final List<String> ACTIONS_SINGLE_INTENT = Arrays.asList(
            "android.intent.action.KEY_EVENT");

    private static final List<String> SOUND_CONTROL_INTENT = Arrays.asList("com.bluebird.android.keyevent");

    private static final List<String> SOUND_CONTROL_TOGGLE_INTENT = Arrays.asList("com.pelberen.intent.android.BUTTON.UP");

    //  channels button intents
    private static final List<String> CHANNELS_BUTTON_NEXT_INTENT = Arrays.asList("com.ruggear.intent.action.PTT.CHANNEL.next",
            "android.intent.action.CHANNELUP.up",
            "android.intent.action.knob.right",
            "com.android.extKey.two.up",
            "com.dfl.knob",
            "com.ecom.intent.action.RSM_EXT_A_DOWN");

    private static final List<String> CHANNELS_BUTTON_PREV_INTENT = Arrays.asList("com.ruggear.intent.action.PTT.CHANNEL.prev",
            "android.intent.action.CHANNELDOWN.up",
            "android.intent.action.knob.left",
            "com.android.extKey.one.up",
            "com.ecom.intent.action.RSM_EXT_B_DOWN");

    /**
     * pressedToggle is the PTT state last reported by togglePtt and starts released, so the first
     * toggle posts a press. lastToggleDown is the time of the last posted sound toggle.
     */
    private boolean pressedToggle = false;
    private long lastToggleDown = 0;

    private static final List<String> HYTERA_KEYEVENT_INTENT = Arrays.asList(
            "com.meigsmart.meigkeyaccessibility.onkeyevent");

    private static final List<String> XCOVER_KEYEVENT_INTENT = Arrays.asList(
            "com.samsung.android.knox.intent.action.HARD_KEY_REPORT");

    /**
     * Union of every handled action, built in an anonymous ArrayList initializer so there is one
     * list to register for. A new action list added above is left out of it unless it is also
     * added here.
     */
    public static final List<String> ACTIONS = new ArrayList<String>() {{
        addAll(ACTIONS_SOS);
        addAll(ACTIONS_PTT_DOWN);
        addAll(ACTIONS_PTT_UP);
        addAll(ACTIONS_TOGGLE_PTT);
        addAll(ACTIONS_SINGLE_INTENT);
        addAll(SOUND_CONTROL_INTENT);
        addAll(SOUND_CONTROL_TOGGLE_INTENT);
        addAll(CHANNELS_BUTTON_NEXT_INTENT);
        addAll(CHANNELS_BUTTON_PREV_INTENT);
        addAll(HYTERA_KEYEVENT_INTENT);
        addAll(XCOVER_KEYEVENT_INTENT);
        addAll(ACTIONS_MAP);
    }};

    /**
     * Millisecond times of the last handled PTT down and up. They live on this instance, so
     * debouncing only spans broadcasts delivered to the same receiver object.
     */
    private long lastPttDown = 0;
    private long lastPttUp = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();

        // This first chain is exclusive. The checks after it run independently, and the two
        // key-report handlers return before the map check.
        if (ACTIONS_SOS.contains(action)) {
            // The KeyEvent extra is optional: without one, any matching broadcast raises SOS; with
            // one, key-up and other actions are dropped so a press yields one event.
            if (intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return;
                }
            }
            sosAction();

        } else if (ACTIONS_PTT_DOWN.contains(action)) {
            pttKeyDownAction();

        } else if (ACTIONS_PTT_UP.contains(action)) {
            pttKeyUpAction();

        } else if (ACTIONS_TOGGLE_PTT.contains(action)) {
            togglePttKeyAction();

        } else if (ACTIONS_SINGLE_INTENT.contains(action)) {
            singleIntentAction(intent);

        } else if (SOUND_CONTROL_INTENT.contains(action)) {
            soundControlAction(intent);
        }

        if (SOUND_CONTROL_TOGGLE_INTENT.contains(action)) {
            toggleSoundControlAction();
        }

        if (CHANNELS_BUTTON_NEXT_INTENT.contains(action)) {
            channelsButtonNextAction();
        }

        if (CHANNELS_BUTTON_PREV_INTENT.contains(action)) {
            channelsButtonPrevAction();
        }

        if (HYTERA_KEYEVENT_INTENT.contains(action)) {
            handleHyteraKeyEvent(intent);
            return;
        }

        if (XCOVER_KEYEVENT_INTENT.contains(action)) {
            handleXCoverKeyEvent(intent);
            return;
        }

        if (ACTIONS_MAP.contains(action)) {
            mapAction();
        }

    }

    private void sosAction() {
        SdkEventBusProvider.get().post(new EmergencyKeyPressedEvent());
    }

    private void mapAction() {
        SdkEventBusProvider.get().post(new OpenMapEvent());
    }

    private void pttKeyDownAction() {
        // A press within 550 ms of the previous one is dropped but still moves the timestamp, so a
        // run of repeats stays suppressed: down at 0 posts, downs at 300 and 700 are dropped, and
        // a down at 1300 posts.
        if (System.currentTimeMillis() - lastPttDown < 550) {
            lastPttDown = System.currentTimeMillis();
            return;
        }
        lastPttDown = System.currentTimeMillis();
        SdkEventBusProvider.get().post(new ExternalPttEvent(true));
    }

    private void pttKeyUpAction() {
        // A dropped release does not move lastPttUp: up at 0 posts, up at 150 is dropped, and up
        // at 250 posts because 250 ms have passed since the last posted release.
        if (System.currentTimeMillis() - lastPttUp < 200) {
            return;
        }

        lastPttUp = System.currentTimeMillis();
        SdkEventBusProvider.get().post(new ExternalPttEvent(false));
    }

    private void singleIntentAction(final Intent intent) {
        // A missing KeyEvent or any other key code does nothing, and no down/up check is made
        // here.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        switch (event.getKeyCode()) {
            case TELO_T7_SOS_KEY:
                sosAction();
                break;
            case TELO_T7_PTT_KEY:
                togglePtt();
                break;
        }
    }

    private void togglePttKeyAction() {
        togglePtt();
    }

    // BlueBird RP350 device
    private void soundControlAction(final Intent intent) {
        Logger.info(ExternalButtonsReceiver.class.getSimpleName(),
                "soundControlAction " + intent.getIntExtra("keycode", -1));
        // The extra reads as -1 when absent; that matches neither volume code, so the method
        // returns early.
        int keyCode = intent.getIntExtra("keycode", -1);
        if (keyCode == -1) {
            return;
        }

        switch (keyCode) {
            case BLUEBIRD_RP350_SOUND_CONTROL_MINUS:
                SdkEventBusProvider.get().post(new ExternalSoundControlEvent(ExternalSoundControlEvent.Direction.MINUS));
                break;
            case BLUEBIRD_RP350_SOUND_CONTROL_PLUS:
                SdkEventBusProvider.get().post(new ExternalSoundControlEvent(ExternalSoundControlEvent.Direction.PLUS));
                break;
        }
    }

    private void toggleSoundControlAction() {
        // Same fixed window as PTT release: a toggle within 400 ms of the last posted toggle is
        // ignored without moving the timestamp.
        if (System.currentTimeMillis() - lastToggleDown < 400) {
            return;
        }

        lastToggleDown = System.currentTimeMillis();
        SdkEventBusProvider.get().post(new ExternalSoundControlEvent(ExternalSoundControlEvent.Direction.TOGGLE));
    }

    private void channelsButtonNextAction() {
        SdkEventBusProvider.get().post(new ExternalChannelChangedEvent(ExternalChannelChangedEvent.Direction.NEXT));
    }

    private void channelsButtonPrevAction() {
        SdkEventBusProvider.get().post(new ExternalChannelChangedEvent(ExternalChannelChangedEvent.Direction.PREV));
    }

    private void handleHyteraKeyEvent(final Intent intent) {
        // Missing extras default to -1, which matches no case, so incomplete intents are ignored.
        int action = intent.getIntExtra("action", -1); // 0 - down, 1 - up

        int keyCode = intent.getIntExtra("keycode", -1);


        // Key 142 goes through the debounced PTT methods, so it shares timing with the other PTT
        // sources; key 132 raises SOS only on down.
        switch (keyCode) {
            case 142:
                if (action == 0) {
                    pttKeyDownAction();
                } else if (action == 1) {
                    pttKeyUpAction();
                }
                break;
            case 132:
                if (action == 0) {
                    sosAction();
                }
                break;
        }
    }

    private void handleXCoverKeyEvent(final Intent intent) {
        int keyCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", -1);
        int action = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", -1); // 1 - press; 2 - release


        // The PTT key feeds press and release reports to the debounced methods, and the SOS key
        // acts only on its press report.
        switch (keyCode) {
            case XCOVER_PTT_KEY:
                if (action == XCOVER_ACTION_DOWN) {
                    pttKeyDownAction();
                } else if (action == XCOVER_ACTION_UP) {
                    pttKeyUpAction();
                }
                break;
            case XCOVER_SOS_KEY:
                if (action == XCOVER_ACTION_DOWN) {
                    sosAction();
                }
                break;
        }
    }

    private void togglePtt() {
        // Each call flips the flag and posts the new state, so alternate calls post press, then
        // release. The flag is separate from the down/up timestamps, so no debouncing applies
        // here.
        pressedToggle = !pressedToggle;
        SdkEventBusProvider.get().post(new ExternalPttEvent(pressedToggle));
    }


}
