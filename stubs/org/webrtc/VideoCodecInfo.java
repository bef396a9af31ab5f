// Stand-in for WebRTC's VideoCodecInfo: no WebRTC jar is served.
package org.webrtc;

public class VideoCodecInfo {
    public final String name;

    public VideoCodecInfo(String name) {
        this.name = name;
    }
}
