/*
 * Wraps a camera session's preview so callers can start it with JPEG, customer or H.264 stream
 * parameters, pull video and audio frames, and read the stream formats. The constructor takes the
 * session's preview and disables its rendering, keeping the returned stream provider; frame and
 * format calls read from that provider, while start and stop go through the preview itself. After
 * construction, nearly every method catches failures, logs them and returns false, null or zero
 * instead of throwing, so callers must check return values. Only getNextVideoFrame lets its
 * try-again and stream-closed exceptions reach the caller.
 */
package com.lannotix.wifi;

import com.icatchtek.pancam.customer.ICatchIPancamPreview;
import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.pancam.customer.stream.ICatchIStreamProvider;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchPermissionDeniedException;
import com.icatchtek.reliant.customer.exception.IchTryAgainException;
import com.icatchtek.reliant.customer.exception.IchVideoStreamClosedException;
import com.icatchtek.reliant.customer.type.ICatchAudioFormat;
import com.icatchtek.reliant.customer.type.ICatchCustomerStreamParam;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.icatchtek.reliant.customer.type.ICatchH264StreamParam;
import com.icatchtek.reliant.customer.type.ICatchJPEGStreamParam;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;
import com.talrenor.util.Tools;

public class PreviewStream {
	private ICatchIPancamPreview mPreview;
	private ICatchIStreamProvider mStreamProvider;

	public PreviewStream(ICatchPancamSession session)
			throws IchInvalidSessionException, IchPermissionDeniedException {
		mPreview = session.getPreview();
		// Disabling rendering returns the stream provider that every frame and format method in
		// this class reads from.
		mStreamProvider = mPreview.disableRender();
	}

	public boolean stopPreview() {
		boolean ret = false;
		try {
			ret = mPreview.stop();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"stopPreview failed " + e.getLocalizedMessage());
			ret = false;
		}
		return ret;
	}

	public boolean containsAudio() {
		boolean ret = false;
		try {
			ret = mStreamProvider.containsAudioStream();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"containsAudio failed " + e.getLocalizedMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the provider's result; IchTryAgainException is logged and rethrown and
	 * IchVideoStreamClosedException is rethrown without logging, so the caller can tell these two
	 * cases from a plain false, which any other failure yields after being printed and logged.
	 */
	public boolean getNextVideoFrame(ICatchFrameBuffer frame)
			throws IchTryAgainException, IchVideoStreamClosedException {
		boolean ret = false;
		try {
			ret = mStreamProvider.getNextVideoFrame(frame);
		} catch (IchTryAgainException e) {
			Tools.LogE(getClass().getName(),
					"getNextVideoFrame failed " + e.getLocalizedMessage());
			throw e;
		} catch (IchVideoStreamClosedException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"getNextVideoFrame failed " + e.getLocalizedMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * Unlike the video method, every failure here, a try-again included, becomes false without a
	 * stack trace, so callers cannot tell a retry case from an error.
	 */
	public boolean getNextAudioFrame(ICatchFrameBuffer frame) {
		boolean ret = false;
		try {
			ret = mStreamProvider.getNextAudioFrame(frame);
		} catch (Exception e) {
			Tools.LogE(getClass().getName(),
					"getNextAudioFrame failed " + e.getLocalizedMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * audioFrameLength is not passed on in this overload; the preview starts from the JPEG
	 * parameters alone.
	 */
	public boolean startPreview(ICatchJPEGStreamParam para, int audioFrameLength) {
		boolean ret = false;
		try {
			ret = mPreview.start(para);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"startPreview failed " + e.getLocalizedMessage());
			ret = false;
		}
		return ret;
	}

	public boolean startPreview(ICatchCustomerStreamParam para,
			int audioFrameLength) {
		boolean ret = false;
		try {
			// The customer-stream start passes false as its second argument and ignores
			// audioFrameLength.
			ret = mPreview.start(para, false);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"startPreview2 failed " + e.getLocalizedMessage());
			ret = false;
		}
		return ret;
	}

	public boolean startPreview(ICatchH264StreamParam para, int audioFrameLength) {
		boolean ret = false;
		try {
			// Only this overload forwards audioFrameLength, together with true as the flag
			// argument.
			ret = mPreview.start(para, true, audioFrameLength);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"startPreview3 failed " + e.getLocalizedMessage());
			ret = false;
		}
		return ret;
	}

	public boolean startPreview(ICatchH264StreamParam para, boolean auadio) {
		boolean ret = false;
		try {
			// The caller's boolean is passed straight to start, with no audio frame length.
			ret = mPreview.start(para, auadio);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"startPreview3 failed " + e.getLocalizedMessage());
			ret = false;
		}
		return ret;
	}

	public ICatchVideoFormat getVideoFormat() {
		ICatchVideoFormat format = null;
		try {
			format = mStreamProvider.getVideoFormat();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"getVideoFormat failed " + e.getLocalizedMessage());
			format = null;
		}
		return format;
	}

	public ICatchAudioFormat getAudioFormat() {
		ICatchAudioFormat format = null;
		try {
			format = mStreamProvider.getAudioFormat();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"getVideoFormat failed " + e.getLocalizedMessage());
			format = null;
		}
		return format;
	}

	/**
	 * getVideoFormat already turns failures into null, so when the provider throws, this returns 0
	 * rather than an exception.
	 */
	public int getVideoWidth() {
		int videoWidth = 0;
		try {
			ICatchVideoFormat format = getVideoFormat();
			if (format != null) {
				videoWidth = format.getVideoW();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"getVideoWidth failed " + e.getLocalizedMessage());
		}
		return videoWidth;
	}

	/**
	 * As with the width, a null format, from a failed lookup, leaves the result at 0.
	 */
	public int getVideoHeigth() {
		int videoHeight = 0;
		try {
			ICatchVideoFormat format = getVideoFormat();
			if (format != null) {
				videoHeight = format.getVideoH();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(getClass().getName(),
					"getVideoHeigth failed " + e.getLocalizedMessage());
		}
		return videoHeight;
	}

}
