/*
 * Gson model pairing a voice string with its voice_len. Both are kept as strings, so the length
 * must be parsed before arithmetic.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

public class Voice {
    @Expose
    private String voice;
    @Expose
    private String voice_len;
    public String getVoice() {
        return voice;
    }
    public void setVoice(String voice) {
        this.voice = voice;
    }
    public String getVoice_len() {
        return voice_len;
    }
    public void setVoice_len(String voice_len) {
        this.voice_len = voice_len;
    }

}
