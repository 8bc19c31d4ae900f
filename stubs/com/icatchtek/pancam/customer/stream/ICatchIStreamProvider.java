// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.pancam.customer.stream;

import com.icatchtek.reliant.customer.exception.IchInvalidArgumentException;
import com.icatchtek.reliant.customer.exception.IchTryAgainException;
import com.icatchtek.reliant.customer.exception.IchVideoStreamClosedException;
import com.icatchtek.reliant.customer.type.ICatchAudioFormat;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;

/**
 * The raw frames of a preview or playback stream, for callers that decode themselves. Frame calls
 * block until the next frame is due (real time, at the stream's frame rate) and fill the caller's
 * buffer, its frame size and presentation time (s). With no frame to come (stopped, paused, ended)
 * they wait one frame time and throw IchTryAgainException; once the session is gone they throw
 * IchVideoStreamClosedException.
 */
public interface ICatchIStreamProvider {
    boolean containsAudioStream();

    boolean getNextVideoFrame(ICatchFrameBuffer frame)
            throws IchTryAgainException, IchVideoStreamClosedException, IchInvalidArgumentException;

    boolean getNextAudioFrame(ICatchFrameBuffer frame)
            throws IchTryAgainException, IchVideoStreamClosedException, IchInvalidArgumentException;

    /** Null before the first start. */
    ICatchVideoFormat getVideoFormat();

    /** Null when the stream has no audio. */
    ICatchAudioFormat getAudioFormat();
}
