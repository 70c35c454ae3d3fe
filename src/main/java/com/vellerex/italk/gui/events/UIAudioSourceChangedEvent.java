/*
 * Carries the AudioSource given to the constructor, and the final field means a listener always
 * reads that same value.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.AudioSource;

public class UIAudioSourceChangedEvent {
    private final AudioSource audioSource;

    public UIAudioSourceChangedEvent(AudioSource audioSource){
        this.audioSource = audioSource;
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }
}
