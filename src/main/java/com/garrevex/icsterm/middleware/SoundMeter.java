/*
 * Records microphone audio to a file with MediaRecorder and reports its loudness. start(name)
 * creates and starts the recorder and stop releases it; pause and the no-argument start pause and
 * resume it. getAmplitude scales the recorder's peak since the previous read. getAmplitudeEMA
 * smooths those readings with an exponential moving average kept in mEMA between calls.
 */
package com.garrevex.icsterm.middleware;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;

public class SoundMeter {
    // 采样模块
    private MediaRecorder mRecorder = null;
    // 指数平滑滤波法   消除噪声使用
    private static final double EMA_FILTER = 0.6;
    /**
     * Set back to 0 on each successful start(name), so smoothing does not carry over from an
     * earlier recording.
     */
    private double mEMA = 0.0;
    private boolean bStop = false;

    /**
     * 在start中使用 mRecorder 拿到录音的音频放在指定的目录中。 setOutputFile(name)
     *
     * @param name 文件路径
     */
    public void start(String name) {
        // Returns without recording when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // Does nothing while a recorder already exists, so a second start(name) keeps recording to
        // the first file.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(name);
            try {
                mRecorder.prepare();
                mRecorder.start();
                bStop = false;
                mEMA = 0.0;
            } catch (IllegalStateException e) {
                System.out.print(e.getMessage());
                // After a failure the recorder is released and set to null, so a later start(name)
                // can try again.
                mRecorder.release();
                mRecorder = null;
            } catch (IOException e) {
                System.out.print(e.getMessage());
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * 获取录音是否已停止
     */
    public boolean isStop() {
        return bStop;
    }

    public void stop() {
        if (mRecorder != null) {
            bStop = true;
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 暂停录音
     */
    public void pause() {
        if (mRecorder != null) {
            mRecorder.pause();
        }
    }

    public void start() {
        if (mRecorder != null) {
            bStop = true;
            mRecorder.resume();
        }
    }

    /**
     *音频的幅值
     */
    public double getAmplitude() {
        if (mRecorder != null)
            return (mRecorder.getMaxAmplitude() / 2700.0);
        else
            return 0;

    }

    /**
     * 去除噪声以后的值
     */
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // Example: with mEMA at 0 and two readings of 1.0, the results are 0.6 and then 0.6*1.0 +
        // 0.4*0.6 = 0.84, moving toward the steady level.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }
}
