/*
 * Stand-in for com.czt.mp3recorder.util.LameUtil, the JNI binding of libmp3lame, which no
 * registry serves. It keeps the four static calls the app makes and hands the work on to
 * de.sciss:jump3r, a pure-Java port of LAME.
 */
package com.czt.mp3recorder.util;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

public final class LameUtil {
    private static Lame lame;
    private static LameGlobalFlags flags;

    private LameUtil() {
    }

    /** Starts an encoder; the quality is LAME's 0 (best) to 9 (fastest). */
    public static synchronized void init(int inSampleRate, int inChannels, int outSampleRate,
                                         int outBitrate, int quality) {
        close();
        Lame l = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        l.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(l);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, l.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(l, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags gf = l.lame_init();
        gf.in_samplerate = inSampleRate;
        gf.num_channels = inChannels;
        gf.out_samplerate = outSampleRate;
        gf.brate = outBitrate;
        gf.quality = quality;
        gf.mode = inChannels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
        gf.bWriteVbrTag = false;
        gf.write_id3tag_automatic = false;
        if (l.lame_init_params(gf) < 0) {
            throw new IllegalArgumentException("LAME rejected the encoder settings");
        }
        lame = l;
        flags = gf;
    }

    /** Encodes 16-bit samples; returns the number of MP3 bytes written to mp3buf. */
    public static synchronized int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        if (lame == null) {
            return -1;
        }
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            l[i] = left[i] << 16;
            r[i] = (right != null ? right[i] : left[i]) << 16;
        }
        return lame.lame_encode_buffer_int(flags, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    /** Writes the last frames into mp3buf and returns their size. */
    public static synchronized int flush(byte[] mp3buf) {
        if (lame == null) {
            return 0;
        }
        return lame.lame_encode_flush(flags, mp3buf, 0, mp3buf.length);
    }

    public static synchronized void close() {
        if (lame != null) {
            lame.lame_close(flags);
        }
        lame = null;
        flags = null;
    }
}
