/*
 * Plays a camera file on a GL view using a pool of two worker threads. The video worker pulls
 * frames from the session's VideoPlayback. MJPG frames are copied into a Bitmap that is handed to
 * the renderer. H264 frames are fed to a MediaCodec decoder that draws onto the view's
 * SurfaceTexture. The audio worker, started only when the stream has audio, writes PCM frames to
 * an AudioTrack. Each worker loops until its own future is cancelled, which stopPlayback does
 * after stopping the session playback. dCurrentTime is written by the video worker; the opened,
 * failed and stopped events are posted to mHandler, while onFramePts runs on the worker thread.
 */
package com.talrenor.customgl;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.lannotix.wifi.VideoPlayback;
import com.lannotix.wifi.WIFISDKSession;
import com.icatchtek.reliant.customer.type.ICatchAudioFormat;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class iCatchVideoPlayerView extends BaseGLView {
	
	/**
	 * Holds -1 until the first video frame, then that frame's presentation time in seconds; it is
	 * reset to 0 when either decode loop ends.
	 */
	private double dCurrentTime = -1;
	/**
	 * Each worker's loop polls its own future's isCancelled as its stop signal; audioFuture is
	 * only assigned when the stream contains audio.
	 */
	private Future videoFuture,audioFuture;
	private ExecutorService executor;
	private OnICatchVideoPlayEvent mVideoEventListener;
	/**
	 * Every listener callback except onFramePts is posted here, so it runs on this handler's
	 * thread rather than on a worker.
	 */
	private Handler mHandler;

	public interface OnICatchVideoPlayEvent {
		void onStreamOpened();
		void onFramePts(double pts);
		void onOpenFailed(String errMsg);
		void onStreamStopped();
	}

	public iCatchVideoPlayerView(Context context, Handler mHandler) {
		super(context);

		this.mHandler = mHandler;

		// The renderer's video flag follows whether the session reports stitching on the camera.
		if (true == WIFISDKSession.getInstance().isStitchedOnCamera() ) {
			mGLRender.setEnableRenderVideo(true);
		}else{
			mGLRender.setEnableRenderVideo(false);
		}
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	public iCatchVideoPlayerView(Context context, Handler mHandler, boolean isNeedStitched) {
		super(context);

		this.mHandler = mHandler;
		// The caller chooses the renderer flag instead of it being read from the session.
		mGLRender.setEnableRenderVideo(isNeedStitched);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	public iCatchVideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Posts to the looper of the thread that inflates the view, as the owner's handler would.
		this.mHandler = new Handler();
		// Rendering is set up as in the first constructor.
		mGLRender.setEnableRenderVideo(WIFISDKSession.getInstance().isStitchedOnCamera());
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	public void setPlayEventListener(OnICatchVideoPlayEvent listener){
		this.mVideoEventListener  = listener;
	}
	
	/**
	 * Does nothing if the session is not prepared; otherwise each call builds a new two-thread
	 * pool, one thread per worker.
	 */
	public void startToPlay() {
		if(WIFISDKSession.getInstance().isSessionPrepared()){
			executor = Executors.newFixedThreadPool(2);
			// Each future is stored before its task runs, so the worker's loop checks its own.
			videoFuture = new FutureTask<Void>(new VideoThread(), null);
			executor.execute((Runnable) videoFuture);
			if(WIFISDKSession.getInstance().getVideoPlayback().containsAudioStream()){
				audioFuture = new FutureTask<Void>(new AudioThread(), null);
				executor.execute((Runnable) audioFuture);
			}
		}
	}
	
	/**
	 * True from startToPlay until stopPlayback cancels the video future; a worker that returns on
	 * its own leaves it true, because only cancellation is checked, not completion.
	 */
	public boolean isHanguped(){
		return videoFuture!=null&&!videoFuture.isCancelled();
	}
	
	/**
	 * Session playback is paused and stopped first, then both futures are cancelled with
	 * interruption, then the pool is shut down. The wait is at most 500 ms, and an interrupted
	 * wait restores the caller's interrupt flag.
	 */
	public void stopPlayback() {
		VideoPlayback videoPlayback = WIFISDKSession.getInstance().getVideoPlayback();
		if (videoPlayback != null) {
			videoPlayback.pauseVideoPlay();
			videoPlayback.stopVideoPlay();
		}

		if(videoFuture!=null&&!videoFuture.isDone()){
			videoFuture.cancel(true);
		}
		
		if(audioFuture!=null&&!audioFuture.isDone()){
			audioFuture.cancel(true);
		}
		
		if(executor!=null){
			executor.shutdownNow();
			try {
				if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
					executor.shutdownNow();
				}
			} catch (InterruptedException e) {
				executor.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}

	}

	/**
	 * Returns the result of startVideoPlay for icf; the width and height getters are called but
	 * their results are not kept.
	 */
	public boolean prePlayBack(ICatchFile icf){
		boolean bRet;
		bRet = WIFISDKSession.getInstance().getVideoPlayback().startVideoPlay(icf);
		icf.getFileWidth();
		icf.getFileHeight();
		return bRet;
	}
	
	private class AudioThread extends Thread {
		private AudioTrack audioTrack;
		int sampleRateInHz = 44100;
		public AudioThread(){
		}
		
		@Override
		public void run() {
			// Channel mask and encoding follow the stream: two channels give stereo, otherwise
			// mono; 16 sample bits give PCM 16-bit, otherwise 8-bit.
			ICatchAudioFormat audioFormat = WIFISDKSession.getInstance().getVideoPlayback().getAudioFormat();
			// Without an audio format this worker ends at once and the video plays without sound.
			if(audioFormat == null){
				return;
			}
			int bufferSize = AudioTrack.getMinBufferSize(audioFormat.getFrequency(),
					audioFormat.getNChannels()==2?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO,
					audioFormat.getSampleBits()==16?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT);
			
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,audioFormat.getFrequency(),
            		audioFormat.getNChannels()==2?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO,
					audioFormat.getSampleBits()==16?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT,
            		bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play(); 
            
            // A 51,200-byte buffer that the SDK fills; getFrameSize reports how many of its bytes
            // one frame used.
            byte[] audioBuffer = new byte[1024*50];
            ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer();
            frameBuffer.setBuffer(audioBuffer);
            // Polls without sleeping and writes only when a frame arrived; the loop ends on
            // cancellation alone, not on thread interruption.
            while(!audioFuture.isCancelled()){
            	if(WIFISDKSession.getInstance().getVideoPlayback().getNextAudioFrame(frameBuffer)){
                    audioTrack.write(frameBuffer.getBuffer(), 0, frameBuffer.getFrameSize());
            	}
            }
            
            // Reached only after cancellation, so the track is stopped and released on the worker
            // thread.
            audioTrack.stop();
			audioTrack.release();
		}
	}


	private class VideoThread extends Thread {
		private MediaCodec decoder;
		/**
		 * Dequeue timeout in microseconds (50 ms); the 30000 µs fallback used with it is 30 ms.
		 */
		private int timeout = 50000;
		private int frameWidth;
		private int frameHeight;
		private ICatchVideoFormat mVideoFormat;
		private byte[] dataBuf;
		private MediaCodec.BufferInfo info;
		private boolean isStreamOpened;
		private byte[] spsData;
		private byte[] ppsData;
		private Bitmap videoFrameBitmap;
		private ByteBuffer bmpBuf;


		/**
		 * Runs on the thread calling startToPlay, so the format is first read there; zero
		 * dimensions are retried in run.
		 */
		public VideoThread() {
			mVideoFormat  = WIFISDKSession.getInstance().getVideoPlayback().getVideoFormat();
			frameWidth = mVideoFormat.getVideoW();
			frameHeight = mVideoFormat.getVideoH();
		}

		@Override
		public void run() {
			final long start = System.currentTimeMillis();
			// Retries every 200 ms; an interrupt during the sleep is only printed, and the loop
			// keeps going.
			while ( 0==frameHeight  || 0==frameWidth) {
				mVideoFormat  = WIFISDKSession.getInstance().getVideoPlayback().getVideoFormat();
				frameWidth = mVideoFormat.getVideoW();
				frameHeight = mVideoFormat.getVideoH();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// give up if the video info is still missing after 2 seconds
				if ( (System.currentTimeMillis() - start) > 2000 ) {
					break;
				}
			}

			// Only this failure is reported through onOpenFailed; onStreamStopped is not sent on
			// this path, and with no listener the worker ends silently.
			if (0==frameHeight || 0==frameWidth)
			{
				if (null != mVideoEventListener) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mVideoEventListener.onOpenFailed("Get Video info failed!");
						}
					});
				}
				return;
			}
			int videoCodec = mVideoFormat.getCodec();

			if (videoCodec == 149) //MJPG
			{
				// Four bytes per ARGB_8888 pixel, e.g. 1920x960 gives 7,372,800 bytes. bmpBuf
				// wraps this same array, so pixels the SDK writes into dataBuf are what
				// copyPixelsFromBuffer reads.
				dataBuf = new byte[frameWidth * frameHeight * 4];
				bmpBuf = ByteBuffer.wrap(dataBuf);
				videoFrameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
				ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer(frameWidth * frameHeight * 4 * 4);
				frameBuffer.setBuffer(dataBuf);
				while (!videoFuture.isCancelled() && !Thread.currentThread().isInterrupted()) {
					if (WIFISDKSession.getInstance().getVideoPlayback().getNextVideoFrame(frameBuffer)) {
						dCurrentTime = frameBuffer.getPresentationTime();
						// copyPixelsFromBuffer advances the buffer's position, so without the
						// rewind the next frame would be read from the end.
						bmpBuf.rewind();
						videoFrameBitmap.copyPixelsFromBuffer(bmpBuf);

						// The same Bitmap instance is overwritten and handed to the renderer for
						// every frame.
						mGLRender.setBitmap(videoFrameBitmap);
						if (null != mVideoEventListener) {
							// isStreamOpened lets onStreamOpened be posted once per worker;
							// onFramePts is then called for every frame.
							if (!isStreamOpened) {
								isStreamOpened = true;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mVideoEventListener.onStreamOpened();
									}
								});
							}
							mVideoEventListener.onFramePts(dCurrentTime);
						}

					}
				}
				// The MJPG path ends without posting onStreamStopped.
				dCurrentTime = 0;
			}else if (videoCodec == 41) { //H264
				// Sized to width*height*3/2, e.g. 1920x960 gives 2,764,800 bytes for one fetched
				// frame.
				dataBuf = new byte[frameWidth * frameHeight * 3 / 2];
				ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer(frameWidth * frameHeight * 3 / 2);
				frameBuffer.setBuffer(dataBuf);

				//make sure the first frame for configuration..

				boolean bGotConfig = false;
				// This wait ends on cancellation too. The frame it fetches becomes the decoder's
				// first input below.
				while (!bGotConfig && !videoFuture.isCancelled()) {
					if (WIFISDKSession.getInstance().getVideoPlayback().getNextVideoFrame(frameBuffer) ) {
						bGotConfig = true;
					}
				}
				if (!bGotConfig) {
					return;
				}
				// csd-0 and csd-1 are wrapped only up to their reported sizes, so unused array
				// bytes are not passed to the decoder; the duration is narrowed to int.
				MediaFormat mediaFormat = MediaFormat.createVideoFormat(mVideoFormat.getMineType(), frameWidth, frameHeight);
				mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mVideoFormat.getCsd_0(), 0, mVideoFormat.getCsd_0_size()));
				mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(mVideoFormat.getCsd_1(), 0, mVideoFormat.getCsd_1_size()));
				mediaFormat.setInteger(MediaFormat.KEY_DURATION, (int) mVideoFormat.getDurationUs());
				mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mVideoFormat.getMaxInputSize());
				decoder = null;
				try {
					decoder = MediaCodec.createDecoderByType(mVideoFormat.getMineType());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("image", "++++createDecoderByType failed!");
				}
				// The decoder renders into the view's SurfaceTexture; this Surface is released
				// after the decoder at the end.
				android.view.Surface s = new Surface(getSurfaceTexture());
				decoder.configure(mediaFormat, s, null, 0);
				decoder.start();

				//get buffers for input..
				ByteBuffer[] inputBuffers = decoder.getInputBuffers();
				info = new MediaCodec.BufferInfo();

				//start round..
				int index;
				// Queued timestamps are in microseconds, e.g. 1.5 s becomes 1,500,000.
				dCurrentTime = frameBuffer.getPresentationTime();

				// Retries until an input slot frees up. While none is free, it drains output (50
				// ms, then 30 ms) and sleeps 50 ms so the decoder can make room. After each queued
				// frame, one output buffer is drained so frames render as they arrive.
				do{
					index = decoder.dequeueInputBuffer(timeout);
					if(index >= 0) {
						ByteBuffer buffer = inputBuffers[index];
						buffer.clear();
						buffer.rewind();
						buffer.put(frameBuffer.getBuffer(), 0, frameBuffer.getFrameSize());
						decoder.queueInputBuffer(index, 0, frameBuffer.getFrameSize(), (long)(dCurrentTime * 1000 * 1000),0);
						dequeueAndRenderOutputBuffer(timeout);

					}else{
						if (!dequeueAndRenderOutputBuffer(timeout)){
							dequeueAndRenderOutputBuffer(30000);
						}
						try {
							Thread.sleep(50,0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}while(index < 0);

				// Frames are fetched, reported, then queued exactly as the first frame was; a
				// failed fetch just polls again with no sleep.
				while(!videoFuture.isCancelled() && !Thread.currentThread().isInterrupted() ){
					if(WIFISDKSession.getInstance().getVideoPlayback().getNextVideoFrame(frameBuffer)){
						dCurrentTime = frameBuffer.getPresentationTime();
						if (null != mVideoEventListener) {
							if (!isStreamOpened) {
								isStreamOpened = true;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mVideoEventListener.onStreamOpened();
									}
								});
							}
							mVideoEventListener.onFramePts(dCurrentTime);
						}
						do{
							index = decoder.dequeueInputBuffer(timeout);
							if(index >= 0) {
								ByteBuffer buffer = inputBuffers[index];
								buffer.clear();
								buffer.rewind();
								buffer.put(frameBuffer.getBuffer(), 0, frameBuffer.getFrameSize());
								decoder.queueInputBuffer(index, 0, frameBuffer.getFrameSize(), (long)(dCurrentTime * 1000 * 1000),0);
								dequeueAndRenderOutputBuffer(timeout);

							}else{
								if (!dequeueAndRenderOutputBuffer(timeout)){
									dequeueAndRenderOutputBuffer(30000);
								}
								try {
									Thread.sleep(50,0);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

						}while(index < 0);
						// info is only updated by dequeueOutputBuffer, so this reads the flags of
						// the last output buffer dequeued.
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							break;
						}
					}
				}

				// Reached on cancellation, interruption or end of stream; this is the only place
				// onStreamStopped is posted.
				decoder.stop();
				decoder.release();
				s.release();
				dCurrentTime = 0;
				if (null != mVideoEventListener) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mVideoEventListener.onStreamStopped();
						}
					});
				}
			}
		}
		
		/**
		 * Returns false for the status codes, and true after rendering one output buffer.
		 */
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
				// Any other value is an output buffer index; releasing it with render true sends
				// the frame to the configured Surface.
				decoder.releaseOutputBuffer(outIndex, true);
				break;
			}
			
		    return true;
		}
	}

	/**
	 * Returns the latest presentation time in seconds: -1 before the first frame and 0 after a
	 * decode loop has ended.
	 */
	public double getCurrentTime() {
		return dCurrentTime;
	}

}
