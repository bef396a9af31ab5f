// Stand-in for WebRTC's VideoDecoder: no WebRTC jar is served, and its decoders are native code.
package org.webrtc;

/**
 * Empty, unlike WebRTC's.
 */
public interface VideoDecoder {
}
