// Stand-in for PJSIP's pjsua2 Java binding (not served): parameters of a video codec.
package org.pjsip.pjsua2;

/**
 * The encoder and decoder formats have getters only here, unlike pjsua2's class, which also has
 * setters for them.
 */
public class VidCodecParam {
    private final MediaFormatVideo encFmt = new MediaFormatVideo(352, 288, 15, 256000);
    private final MediaFormatVideo decFmt = new MediaFormatVideo(352, 288, 15, 256000);
    private CodecFmtpVector encFmtp = new CodecFmtpVector();
    private CodecFmtpVector decFmtp = new CodecFmtpVector();
    private long encMtu = 1400;
    private int packing = pjmedia_vid_packing.PJMEDIA_VID_PACKING_PACKETS;
    private boolean ignoreFmtp;

    public MediaFormatVideo getEncFmt() {
        return encFmt;
    }

    public MediaFormatVideo getDecFmt() {
        return decFmt;
    }

    public void setEncFmtp(CodecFmtpVector encFmtp) {
        this.encFmtp = encFmtp;
    }

    public void setDecFmtp(CodecFmtpVector decFmtp) {
        this.decFmtp = decFmtp;
    }

    public void setEncMtu(long encMtu) {
        this.encMtu = encMtu;
    }

    public void setPacking(int packing) {
        this.packing = packing;
    }

    public void setIgnoreFmtp(boolean ignoreFmtp) {
        this.ignoreFmtp = ignoreFmtp;
    }
}
