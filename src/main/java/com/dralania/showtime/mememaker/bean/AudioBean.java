/*
 * Non-serializable audio track description. It holds a name and type, start, end and duration
 * values, int codes for mix and effect, and an EffectSource from the com.daasuu.epf library. Each
 * accessor reads or writes one field.
 */
package com.dralania.showtime.mememaker.bean;

import com.daasuu.epf.bean.EffectSource;

public class AudioBean {
    private String name;
    private String type;
    private long start;
    /**
     * start, end and duration are set independently. Setting start to 1000 and end to 5000 leaves
     * duration at 0 until setDuration is called, so duration need not equal end minus start.
     */
    private long end;
    private long duration;
    /**
     * audioMix and effect are bare ints, and this class defines no allowed values for them.
     */
    private int audioMix;
    private int effect;
    private EffectSource source;

    public int getAudioMix() {
        return audioMix;
    }

    public long getDuration() {
        return duration;
    }

    public int getEffect() {
        return effect;
    }

    public long getEnd() {
        return end;
    }

    public String getName() {
        return name;
    }

    public EffectSource getSource() {
        return source;
    }

    public long getStart() {
        return start;
    }

    public String getType() {
        return type;
    }

    public void setAudioMix(int audioMix) {
        this.audioMix = audioMix;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(EffectSource source) {
        this.source = source;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setType(String type) {
        this.type = type;
    }
}
