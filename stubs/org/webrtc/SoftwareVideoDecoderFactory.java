// Stand-in for WebRTC's SoftwareVideoDecoderFactory: its decoders are native code and no WebRTC jar is served.
// It lists the software codecs (VP8, VP9, AV1) and hands out a decoder, which decodes nothing, for each.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
    private static final String[] CODECS = {"VP8", "VP9", "AV1"};

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        for (String codec : CODECS) {
            if (info != null && codec.equalsIgnoreCase(info.name)) {
                return new VideoDecoder() {};
            }
        }
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        VideoCodecInfo[] infos = new VideoCodecInfo[CODECS.length];
        for (int i = 0; i < CODECS.length; i++) {
            // Each info carries only a name, with none of WebRTC's format parameters.
            infos[i] = new VideoCodecInfo(CODECS[i]);
        }
        return infos;
    }
}
