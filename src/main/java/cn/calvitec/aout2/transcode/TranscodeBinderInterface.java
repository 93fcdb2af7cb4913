package cn.calvitec.aout2.transcode;

import app.listener.StatusListener;

/**
 * What ExtractAudioActivity asks of the bound Transcode service.
 */
public interface TranscodeBinderInterface {
    public void setProgressCallback(StatusListener callback);

    /**
     * Runs the first length entries of args as one ffmpeg command line on a worker thread.
     */
    public void doFFmpegTranscode(String[] args, int length);

    public void startServiceForeground(Class<?> activity);
}
