/*
 * Java side of a native audio capture path. It records 16-bit PCM from the voice-communication
 * source on its own urgent-audio thread, one 20 ms block at a time, and after each full block
 * calls native code with the byte count and the handle given at construction. InitRecording only
 * stores the sample rate and channel count; Start launches the thread, which builds the
 * AudioRecord and platform effects through InitRecordingEx and retries until it succeeds or is
 * stopped. Stop ends the thread and frees the recorder and effects, and the private methods report
 * failure as a message string.
 */
package ics.mediasdk.audio;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.pub.PubFun;

import java.nio.ByteBuffer;

public class AudioCaptureNative { 
	private ByteBuffer mByteBuffer;
	private AudioRecord mAudioRecord;
	private AudioRecordThread mAudioThread;

	private boolean mEnableAEC = true; // 回声消除 
	private boolean mEnableAGC = false; // 自动增益控制.
	private boolean mEnableNS = true; // 降噪
	
	private AcousticEchoCanceler mSysAEC = null;
	private AutomaticGainControl mSysAGC = null;
	private NoiseSuppressor mSysNS = null;

	private int mCapSampleRate = 16000; 
	private int mCapChannels = 1;
	
	private static final String TAG = "AudioRecord";
	private static final int CALLBACK_BUFFER_SIZE_MS = 20;
	/**
	 * 1000 / 20 = 50 blocks per second.
	 */
	private static final int BUFFERS_PER_SECOND = 1000 / CALLBACK_BUFFER_SIZE_MS;
	private static final int BITS_PER_SAMPLE = 16;
	/**
	 * Multiplier applied to the platform minimum, so the recorder's internal buffer holds ten
	 * minimum-size buffers.
	 */
	private static final int BUFFER_SIZE_FACTOR = 10;

	private static final long AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS = 2000;
	/**
	 * This handle is passed back unchanged on every nativeGetCaptureData call.
	 */
	private final long mNativeAudioRecord;

	public AudioCaptureNative(long nativeAudioRecord) {
		mNativeAudioRecord = nativeAudioRecord;
	}

	/**
	 * Returns a message and does nothing else if RECORD_AUDIO is not granted or a recorder still
	 * exists. Otherwise it stores the rate and channel count for the recording thread and returns
	 * the initial result unchanged.
	 */
	private String InitRecording(int sampleRate, int channels) {
		String result = "";
		if(!AudioUtils.hasPermission(PubCfg.appContext, Manifest.permission.RECORD_AUDIO)){
			result = "RECORD_AUDIO permission is missing";
			LogFile.i(TAG, result);
			return result;
		}
		if (mAudioRecord != null) {
			result = "InitRecording called twice without StopRecording.";
			LogFile.i(TAG, result);
			return result;
		}
		
		mCapSampleRate = sampleRate;
		mCapChannels = channels;
		LogFile.i(TAG, "InitRecording mCapSampleRate = " + mCapSampleRate + ", mCapChannels = " + mCapChannels);
		
		return result;
	}
	
	private String InitRecordingEx(int sampleRate, int channels) {
		String result = "";
		
		// For 16 kHz mono, 1 * 2 bytes per frame times 16000 / 50 = 320 frames gives a 640-byte
		// direct buffer, which is 20 ms of audio.
		final int bytesPerFrame = channels * (BITS_PER_SAMPLE / 8);
		final int framesPerBuffer = sampleRate / BUFFERS_PER_SECOND;

		mByteBuffer = ByteBuffer.allocateDirect(bytesPerFrame * framesPerBuffer);
		LogFile.i(TAG, "byteBuffer.capacity: " + mByteBuffer.capacity());

		final int channelConfig = channelCountToConfiguration(channels);
			
		final int minBufferSize = AudioRecord.getMinBufferSize(
				sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize == AudioRecord.ERROR
				|| minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
			result ="Init recording error: AudioRecord.getMinBufferSize failed: ";
			LogFile.i(TAG, result + minBufferSize);
			return result;
		}
		
		// For example, a platform minimum of 1280 bytes gives max(12800, 640) = 12800 bytes.
		final int bufferSizeInBytes = Math.max(BUFFER_SIZE_FACTOR * minBufferSize, mByteBuffer.capacity());
		try {
			if (AudioUtils.runningOnMarshmallowOrHigher()) {
				mAudioRecord = createAudioRecordOnMarshmallowOrHigher(sampleRate, channelConfig, bufferSizeInBytes);
			} else {
				mAudioRecord = new AudioRecord(
						MediaRecorder.AudioSource.VOICE_COMMUNICATION,
						sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
						bufferSizeInBytes);
			}
		} catch (Exception ex) { 
			result = "AudioRecord ctor error: " + ex.getMessage();
			LogFile.i(TAG, result);
			// Any failure here leaves mAudioRecord null, which makes the recording thread's setup
			// loop try again.
			releaseAudioResources();
			return result;
		}
		if (mAudioRecord == null || mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			result = "Failed to create a new AudioRecord instance";
			LogFile.i(TAG, result);
			releaseAudioResources();
			return result;
		}
		
		int iAudioSessionId = mAudioRecord.getAudioSessionId();
		// The session id is published in PubCfg while capture runs, and Stop resets it to -1.
		PubCfg.mAudioCapSessionId = iAudioSessionId;
		
		String str_brand = Build.MANUFACTURER;
		if(	null != str_brand && 0==str_brand.compareToIgnoreCase("alps") )
		{
			
		}
		
		// Each effect is created only where the platform reports it available, then enabled
		// according to its flag: echo cancellation and noise suppression on, gain control off. A
		// failed create is only logged.
		if (AcousticEchoCanceler.isAvailable()) {
			mSysAEC = AcousticEchoCanceler.create(iAudioSessionId);
			if(null != mSysAEC) {
				mSysAEC.setEnabled(mEnableAEC);
				LogFile.i(TAG, "set AEC " + mEnableAEC);
			} else {
				LogFile.i(TAG, "AEC create fail");
			}	
		}
		if (AutomaticGainControl.isAvailable()) {
			mSysAGC = AutomaticGainControl.create(iAudioSessionId);
			if(null != mSysAGC) {
				mSysAGC.setEnabled(mEnableAGC);
				LogFile.i(TAG, "set AGC " + mEnableAGC);
			} else {
				LogFile.i(TAG, "AGC create fail");
			}	
		}
		if (NoiseSuppressor.isAvailable()) {
			mSysNS = NoiseSuppressor.create(iAudioSessionId);
			if(null != mSysNS) {
				mSysNS.setEnabled(mEnableNS);
				LogFile.i(TAG, "set NS " + mEnableNS);
			} else {
				LogFile.i(TAG, "NS create fail");
			}
		}

		LogFile.i(TAG, "Audio capture start");
		return result;
	}

	private String Start() {
		LogFile.i(TAG, "AudioRecord start in"); 
		String result = "";
		
		// A second Start while a thread exists is rejected with a message, so there is never a
		// second reader.
		if (mAudioThread != null) {
			result = "AudioRecord thread is already exisit.";
			LogFile.i(TAG, result);
			return result;
		}
		mAudioThread = new AudioRecordThread();
		mAudioThread.start();
		
		LogFile.i(TAG, "AudioRecord start out"); 
		return result;
	}

	private String Stop() {
		LogFile.i(TAG, "AudioRecord Stop in"); 
		String result = "";
		
		if (mAudioThread != null) {
			// keepAlive is cleared first so that both loops in run see the stop request; the
			// thread is then interrupted.
			mAudioThread.stopThread();
			LogFile.i(TAG, "Stopping the AudioRecordThread...");
			mAudioThread.interrupt(); 
			// Waits in 2000 ms rounds until the thread ends; it gives up after a timed-out round
			// only when PubCfg.sdkRelease is set.
			while (!mAudioThread.joinUninterruptibly(AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS)) {
				LogFile.i(TAG, "Join of AudioRecordThread timed out.");
				if (PubCfg.sdkRelease) {
					break;
				}
			}
			LogFile.i(TAG, "AudioRecordThread has now been stopped.");
			mAudioThread = null;
		}
		
		PubCfg.mAudioCapSessionId = -1;
		// Resources are released only after the thread has been joined or given up on.
		releaseAudioResources();
		LogFile.i(TAG, "AudioRecord Stop out"); 
		return result;
	}
	
	/**
	 * Frees the recorder and each effect and nulls their fields, so a repeat call, or a call on a
	 * partly built setup, releases nothing twice.
	 */
	private void releaseAudioResources() {
		LogFile.i(TAG, "releaseAudioResources");
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}

		if(null != mSysAEC) {
			mSysAEC.release();
			mSysAEC = null;
		}
		if(null != mSysAGC) {
			mSysAGC.release();
			mSysAGC = null;
		}
		if(null != mSysNS) {
			mSysNS.release();
			mSysNS = null;
		}
	}

	private class AudioRecordThread extends Thread {
		/**
		 * volatile, so that a value written by stopThread on the caller's thread is seen by the
		 * recording loop.
		 */
		private volatile boolean keepAlive = true;

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
	
			// The setup loop runs until a recorder exists. If creation fails, the thread sleeps
			// 3000 ms before retrying; if startRecording throws or the state is not RECORDING, the
			// recorder is released and the loop retries at once. A stop request seen after a setup
			// attempt makes the thread return.
			while(mAudioRecord == null){
					InitRecordingEx(mCapSampleRate, mCapChannels);
					if(keepAlive)
					{
						if(mAudioRecord != null){
							try {
								mAudioRecord.startRecording();
							} catch (Exception ex) {
								String error = "AudioRecord.startRecording failed: " + ex.getMessage();
								LogFile.i(TAG, error);
								releaseAudioResources();
								continue;
							}
							if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
								String error = "AudioRecord.startRecording failed - incorrect state :"
										+ mAudioRecord.getRecordingState();
								LogFile.i(TAG, error);
								releaseAudioResources();
							}
						}else
						{
							PubFun.sleep(3000);
						}
					}		
					else
					{
						return;
					}
			}
				
			while (keepAlive) {
				// Only a read that fills the whole 20 ms block is delivered. Shorter reads are
				// logged and dropped, and ERROR_INVALID_OPERATION ends the loop.
				int bytesRead = mAudioRecord.read(mByteBuffer, mByteBuffer.capacity());
				if (bytesRead == mByteBuffer.capacity()) {
					if (PubCfg.sdkRelease) {
						break;
					}
					if (keepAlive) {
						// When muted, the block is overwritten with zeros, so nativeGetCaptureData
						// is still called for every block but receives silence.
						if(PubCfg.mAudioCapMute)
						{
							mByteBuffer.clear();
							for(int i=0; i<mByteBuffer.capacity(); ++i)
							{
								mByteBuffer.put((byte)0);
							}
						}
						
						// Only the byte count and the native handle are passed; the samples stay
						// in mByteBuffer.
						nativeGetCaptureData(bytesRead, mNativeAudioRecord);
					}
				} else {
					String error = "AudioRecord.read failed: " + bytesRead;
					LogFile.i(TAG, error);
					if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
						keepAlive = false;
						LogFile.i(TAG, error);
					}
				}
			} 

			if (mAudioRecord != null) {
				LogFile.i(TAG, "Calling AudioRecord.stop...");
				try {
					// stop throws IllegalStateException if the recorder is not in a stoppable
					// state; that case is logged and ignored, and releasing is left to Stop.
					mAudioRecord.stop();
					LogFile.i(TAG, "AudioRecord.stop is done.");
				} catch (IllegalStateException e) { 
					LogFile.i(TAG, "AudioRecord.stop failed: " + e.getMessage()); 
				}
			}
		}

		public void stopThread() {
			LogFile.i(TAG, "stopThread");
			keepAlive = false;
		}
		
		/**
		 * Waits up to timeoutMs even if the calling thread is interrupted, recomputing the
		 * remaining time after each interrupt. For example, an interrupt after 500 ms of a 2000 ms
		 * wait leaves 1500 ms. The interrupt flag is restored before returning, and the result is
		 * true only if the thread has ended.
		 */
		public boolean joinUninterruptibly(long timeoutMs) {
	        final long startTimeMs = SystemClock.elapsedRealtime();
	        long timeRemainingMs = timeoutMs;
	        boolean wasInterrupted = false;
	        while (timeRemainingMs > 0) {
	            try {
	                join(timeRemainingMs);
	                break;
	            } catch (InterruptedException e) {
	                // Someone is asking us to return early at our convenience. We can't cancel out the
	                // timeout, but we can do our best to approximate it.
	                wasInterrupted = true;
	                final long elapsedTimeMs = SystemClock.elapsedRealtime() - startTimeMs;
	                timeRemainingMs = timeoutMs - elapsedTimeMs;
	            }
	        }

	        if (wasInterrupted) {
	            Thread.currentThread().interrupt();
	        }

	        return !isAlive();
		}
	}

	private int channelCountToConfiguration(int channels) {
		// A count of 1 maps to mono; any other count, including 0, maps to stereo.
		return (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
	}
	
	/**
	 * Used on Marshmallow and later; it builds the same voice-communication, 16-bit recorder as
	 * the older constructor path.
	 */
	private AudioRecord createAudioRecordOnMarshmallowOrHigher(
			int sampleRateInHz, int channelConfig, int bufferSizeInBytes) {
		LogFile.i(TAG, "createAudioRecordOnMarshmallowOrHigher");
		return new AudioRecord.Builder()
				.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
				.setAudioFormat(new AudioFormat.Builder()
						.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
						.setSampleRate(sampleRateInHz)
						.setChannelMask(channelConfig)
						.build())
				.setBufferSizeInBytes(bufferSizeInBytes)
				.build();
	}

	private native void nativeGetCaptureData(int capcount, long nativeAudioRecord);
}
