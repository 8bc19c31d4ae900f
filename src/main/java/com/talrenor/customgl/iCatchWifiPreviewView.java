/*
 * Shows a live camera preview. startPreview starts one worker that reads the stream's format into
 * previewInfo and configures a MediaCodec decoder on the view's SurfaceTexture. The worker then
 * loops, pulling H264 frames from the session's Preview, copying each to pushManager when that is
 * enabled and queueing it to the decoder. setCameraPreviewMode asks the camera to stream in its
 * current format or a default one. stopPreview cancels the worker and stops the camera stream.
 * Status is reported to mPreviewListener from the worker thread.
 */
package com.talrenor.customgl;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.lannotix.wifi.WIFISDKSession;
import com.icatchtek.reliant.customer.exception.IchTryAgainException;
import com.icatchtek.reliant.customer.exception.IchVideoStreamClosedException;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.icatchtek.reliant.customer.type.ICatchH264StreamParam;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class iCatchWifiPreviewView extends H264PreviewView {
	

	
	public iCatchWifiPreviewView(Context context) {
		super(context);
	}
	
	@Override
	public void startPreview(){
		// Reset so that PREVIEW_SUCCESS is sent again after each start.
		bisPreviewing = false;
		if(WIFISDKSession.getInstance().isSessionPrepared()){
			// The pool holds a single thread, and only the video worker is scheduled on it.
			executor = Executors.newFixedThreadPool(1);
			// The future is stored before the task runs, so the worker's loop checks its own.
			videoFuture = new FutureTask<Void>(new VideoThread(), null);
			executor.execute((Runnable) videoFuture);
		}
	}

	public boolean setCameraPreviewMode(){
		// Used whole when the camera gives no format; with a format, only non-positive width or
		// height fall back, e.g. 0x720 becomes 1920x720, while frame rate and bitrate are passed
		// as given.
		int defaultPreviewWidth = 1920, defaultPreivewHeight = 960, defaultFrameRate = 30;
		ICatchVideoFormat format = WIFISDKSession.getInstance().getCameraProperty().getCurrentStreamFormat();

		ICatchH264StreamParam param;
		if (null == format) {
			param = new ICatchH264StreamParam(defaultPreviewWidth, defaultPreivewHeight, defaultFrameRate);
		}else{
			int width = format.getVideoW() > 0 ? format.getVideoW() : defaultPreviewWidth;
			int height = format.getVideoH() > 0 ? format.getVideoH() : defaultPreivewHeight;
			param = new ICatchH264StreamParam(width, height, format.getFrameRate(), format.getBitrate());
		}
		return WIFISDKSession.getInstance().getPreview().startPreview(param, false);
	}

	@Override
	public void stopPreview(int renderState){
		// Cancels the futures with interruption and calls shutdownNow without waiting, so the
		// worker may still be releasing its decoder when this returns; the camera stream is
		// stopped only if the Wi-Fi check passes.
		this.setRenderState(renderState);

		if (videoFuture != null && !videoFuture.isDone()) {
			videoFuture.cancel(true);
		}

		if (audioFuture != null && !audioFuture.isDone()) {
			audioFuture.cancel(true);
		}

		if(executor!=null){
			executor.shutdownNow();
		}
		
		if(WIFISDKSession.getInstance().checkWifiConnection()){
			if(WIFISDKSession.getInstance().getPreview()!=null){
				WIFISDKSession.getInstance().getPreview().stopPreview();
			}
		}
	}

	private class AudioThread extends Thread{
		private AudioTrack audioTrack;
		int sampleRateInHz = 44100;
		public AudioThread(){
		}
		
		@Override
		public void run() {
			// Uses fixed settings: 44,100 Hz, stereo, PCM 16-bit, whatever the stream carries.
			int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,sampleRateInHz, AudioFormat.CHANNEL_OUT_STEREO, 
            		AudioFormat.ENCODING_PCM_16BIT,bufferSize,AudioTrack.MODE_STREAM);
            audioTrack.play(); 
            
            // A 524,288-byte buffer that the SDK fills per frame.
            byte[] audioBuffer = new byte[1024*1024/2];
            ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer();
            frameBuffer.setBuffer(audioBuffer);
            while(!audioFuture.isCancelled()){
            	if(WIFISDKSession.getInstance().getPreview().getNextAudioFrame(frameBuffer)){
                    audioTrack.write(frameBuffer.getBuffer(), 0, frameBuffer.getFrameSize());
            	}
            }
            
            audioTrack.stop();
			audioTrack.release();
		}
	}
	
	
	/**
	 * Reads the byte just past the SPS and PPS lengths plus 4, e.g. lengths 10 and 4 give index
	 * 18, and compares it with a fixed value; every call logs at error level.
	 */
	private boolean isKeyFrame(int spslen,int ppslen,byte[] buf){
		int nalStartIdx;
		nalStartIdx = spslen+ppslen+4;
		Log.e("gkm", "buf[spslen+ppslen+4] = "+buf[spslen+ppslen+4]+",sps="+spslen+",pps = "+ppslen);
		return buf[nalStartIdx] == 37;
	}
	
	/**
	 * Replaces any file at the temp path with the first frame that arrives, polling every 300 ms
	 * with no time limit; it returns true whether or not the write succeeded.
	 */
	public boolean h264StreamAnalysed(){
		File file=new File(AppBase.getInstance().getTempH264Path());
		if(file.exists()){
			file.delete();
		}
		try {
			FileOutputStream fos=new FileOutputStream(file,true);
			byte[] buf=new byte[3686400];
			ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer();
	        frameBuffer.setBuffer(buf);
			while(!WIFISDKSession.getInstance().getPreview().getNextVideoFrame(frameBuffer)){
				Thread.sleep(300);
			}
			fos.write(frameBuffer.getBuffer(), 0, frameBuffer.getFrameSize());
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

	private class VideoThread extends Thread{
		/**
		 * The same size as the buffer in h264StreamAnalysed; one frame must fit in it.
		 */
		private int BUFFER_LENGTH = 3686400;
		/**
		 * Zero means the first output dequeue does not wait; the 30000 µs fallback waits up to 30
		 * ms.
		 */
		private int timeout = 0;
		private MediaCodec.BufferInfo info;
		public VideoThread(){
		}
		
		@Override
		public void run() {
			super.run();
			ICatchVideoFormat videoFormat = WIFISDKSession.getInstance().getPreview().getVideoFormat();
			if(videoFormat==null){
				Log.e("image", "videoFormat == null");
				return;
			}
			int width=videoFormat.getVideoW();
			int height=videoFormat.getVideoH();
			// previewInfo keeps the stream size and the csd-0 and csd-1 arrays as SPS and PPS for
			// other users of the view.
			previewInfo.previewW = width;
			previewInfo.previewH = height;
			previewInfo.previewSPS = videoFormat.getCsd_0();
			previewInfo.previewPPS = videoFormat.getCsd_1();
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(videoFormat.getMineType(), width, height);
			mediaFormat.setByteBuffer("csd-0",
				    ByteBuffer.wrap(videoFormat.getCsd_0(),0,videoFormat.getCsd_0_size()));
			mediaFormat.setByteBuffer("csd-1",
				    ByteBuffer.wrap(videoFormat.getCsd_1(),0,videoFormat.getCsd_1_size()));
			mediaFormat.setInteger(MediaFormat.KEY_DURATION, (int)videoFormat.getDurationUs());
			mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, videoFormat.getMaxInputSize());
			
			String mime=videoFormat.getMineType();
			decoder = null;
			try {
				decoder = MediaCodec.createDecoderByType(mime);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The decoder draws into the view's SurfaceTexture; the Surface is released with the
			// decoder on every exit path.
			android.view.Surface s = new Surface(getSurfaceTexture());
			decoder.configure(mediaFormat, s, null, 0);
			decoder.start();
			
			ByteBuffer[] inputBuffers = decoder.getInputBuffers();
			info = new MediaCodec.BufferInfo();
			
			byte[] h264StreamBuffer = new byte[BUFFER_LENGTH];
			ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer();
			frameBuffer.setBuffer(h264StreamBuffer);

			int frameSize;
			long pts;

			int inIndex = -1;
			long errCount = 0;
			while(!videoFuture.isCancelled() && !Thread.currentThread().isInterrupted()){
				try{
					// A false result or IchTryAgainException restarts the loop at once, with no
					// sleep, and leaves errCount unchanged.
					if(!WIFISDKSession.getInstance().getPreview().getNextVideoFrame(frameBuffer))
					{
						continue;
					}

				}catch (IchTryAgainException e){
					continue;
				}catch (IchVideoStreamClosedException e){
					e.printStackTrace();
					errCount++;
					// After 60 stream-closed errors with no frame handled in between,
					// PREVIEW_STREAM_CLOSED is reported and the decoder is released. Any other
					// exception reports PREVIEW_FAILED at once. previewStatus is called on this worker thread.
					if (errCount >= 60) {
						if (null != mPreviewListener) {
							mPreviewListener.previewStatus(PREVIEW_STREAM_CLOSED);
						}
						decoder.stop();
						decoder.release();
						s.release();
						return;
					}
					continue;
				}catch (Exception e){
					e.printStackTrace();
					if (null != mPreviewListener) {
						mPreviewListener.previewStatus(PREVIEW_FAILED);
					}
					decoder.stop();
					decoder.release();
					s.release();
					return;
				}


				frameSize = frameBuffer.getFrameSize();
				// Empty frames are skipped before reaching pushManager or the decoder.
				if( frameSize <=0 )
				{
					Tools.LogE("tigertiger", "frameBuffer.getFrameSize() <=0" );
					continue;
				}
				// pushManager gets a copy trimmed to frameSize, because the stream buffer is
				// overwritten by the next fetch. Its pts is in milliseconds while the decoder's is
				// in microseconds, e.g. 2.5 s gives 2,500 and 2,500,000.
				if (pushManager.isEnable()) {
					H264Object h264Object = new H264Object();
					h264Object.data = Arrays.copyOf(frameBuffer.getBuffer(), frameSize);
					h264Object.size = frameSize;
					h264Object.pts = (long)(frameBuffer.getPresentationTime()*1000);
					h264Object.isKeyFrame = isKeyFrame(videoFormat.getCsd_0_size(), videoFormat.getCsd_1_size(), frameBuffer.getBuffer());
					pushManager.addVideoFrame(h264Object);
				}
				// A timeout of -1 blocks until the decoder has a free input buffer.
				inIndex = decoder.dequeueInputBuffer( -1);
				if (inIndex >= 0) {
					pts = (long)(frameBuffer.getPresentationTime()*1000*1000);
					ByteBuffer buffer = inputBuffers[inIndex];
					buffer.clear();
					buffer.rewind();
					buffer.put(frameBuffer.getBuffer(), 0, frameSize);
					
					decoder.queueInputBuffer(inIndex, 0, frameSize, pts, 0);
					dequeueAndRenderOutputBuffer(timeout);

					// PREVIEW_SUCCESS follows the first frame queued to the decoder, before it is
					// rendered.
					if(!bisPreviewing){
						//show back image until first h264 frame received success!
						bisPreviewing = !bisPreviewing;
						if (null != mPreviewListener) {
							mPreviewListener.previewStatus(PREVIEW_SUCCESS);
						}
					}
				}else{
					if (!dequeueAndRenderOutputBuffer(timeout)){
						dequeueAndRenderOutputBuffer(30000);
					}
				}

				// All decoded frames have been rendered, we can stop playing now
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
				errCount = 0;
			}
			
			// Reached on cancellation, interruption or end of stream, with no status sent to the
			// listener.
			decoder.stop();
			decoder.release();
			s.release();
		}
		
		public boolean dequeueAndRenderOutputBuffer(int timeout)
		{
			int outIndex = decoder.dequeueOutputBuffer( info, timeout);
			switch(outIndex)
			{
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				return false;

			default:
				// Any other value is an output index; releasing it with render true sends the
				// frame to the Surface.
				decoder.releaseOutputBuffer(outIndex, true);
				break;
			}
			
		    return true;
		}
	}
}
