// Stand-in for WebRTC's VideoDecoderFactory: no WebRTC jar is served, and its decoders are native code.
package org.webrtc;

public interface VideoDecoderFactory {
    VideoDecoder createDecoder(VideoCodecInfo info);

    VideoCodecInfo[] getSupportedCodecs();
}
