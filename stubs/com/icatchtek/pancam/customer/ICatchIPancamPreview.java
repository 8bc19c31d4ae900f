// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.pancam.customer;

import com.icatchtek.control.customer.SimulatedCamera;
import com.icatchtek.pancam.customer.stream.ICatchIStreamProvider;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.type.ICatchCustomerStreamParam;
import com.icatchtek.reliant.customer.type.ICatchH264StreamParam;
import com.icatchtek.reliant.customer.type.ICatchJPEGStreamParam;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;

/** The camera's live preview stream. */
public class ICatchIPancamPreview {
    private final ICatchPancamSession session;
    private final SimulatedStream stream;

    ICatchIPancamPreview(ICatchPancamSession session) {
        this.session = session;
        this.stream = new SimulatedStream(session);
    }

    /** Turns off the SDK's own rendering; the returned provider serves every later start. */
    public ICatchIStreamProvider disableRender() {
        return stream;
    }

    /** H.264 at the asked size and rate (30 fps if none); bitrate 0 lets the camera choose. */
    public boolean start(ICatchH264StreamParam param, boolean enableAudio) throws IchInvalidSessionException {
        int fps = param.getFrameRate() > 0 ? param.getFrameRate() : SimulatedCamera.FPS;
        return start(SimulatedCamera.h264Format(param.getWidth(), param.getHeight(), fps, param.getBitrate(), 0),
                enableAudio);
    }

    /** Audio frames are always 1024 samples, whatever audioFrameLength asks. */
    public boolean start(ICatchH264StreamParam param, boolean enableAudio, int audioFrameLength)
            throws IchInvalidSessionException {
        return start(param, enableAudio);
    }

    /** One JPEG per frame. */
    public boolean start(ICatchJPEGStreamParam param) throws IchInvalidSessionException {
        return start(SimulatedCamera.mjpgFormat(param.getWidth(), param.getHeight(), SimulatedCamera.FPS), false);
    }

    public boolean start(ICatchCustomerStreamParam param, boolean enableAudio) throws IchInvalidSessionException {
        return start(SimulatedCamera.h264Format(param.getWidth(), param.getHeight(), SimulatedCamera.FPS, 0, 0),
                enableAudio);
    }

    private boolean start(ICatchVideoFormat format, boolean enableAudio) throws IchInvalidSessionException {
        session.check();
        if (format.getVideoW() <= 0 || format.getVideoH() <= 0) {
            return false;
        }
        stream.start(format, enableAudio, 0, null);
        SimulatedCamera.get().setStreaming(true);
        return true;
    }

    /** Always possible, even after the session is gone. */
    public boolean stop() {
        close();
        return true;
    }

    void close() {
        stream.stop();
        SimulatedCamera.get().setStreaming(false);
    }
}
