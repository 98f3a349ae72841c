/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a background thread and passes each
 * non-empty read to an FHSDK AAC encoder. startRecording sizes the buffer, creates the AudioRecord
 * on first use and starts a thread running run(). stopRecording clears the volatile flag, which
 * ends the read loop so run() deletes the encoder and stops capture. stopRecording also calls
 * FHSDK.stopTalk.
 */
package com.valdelix.baselibrary.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fh.lib.FHSDK;

public class AudioRecordUtils implements Runnable{

    /**
     * Written by the calling thread and read by the capture loop, so volatile lets the loop see
     * the cleared flag and exit.
     */
    private volatile boolean isRecording = false;

    private static final int audioSource = MediaRecorder.AudioSource.MIC;
    private static int sampleRate = 16000;
    private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private int audioBufSize = 0;
    private AudioRecord audioRecord;
    private byte[] samples;
    private int bufferRead = 0;

    public void startRecording(){
        audioBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // If the platform rejects these settings, nothing is created or started and the flag keeps
        // its old value.
        if (audioBufSize == AudioRecord.ERROR_BAD_VALUE){
            return;
        }

        // The AudioRecord is kept across start/stop cycles, sized by the buffer computed on its
        // first creation.
        if (audioRecord == null){
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat,audioBufSize);
        }

        isRecording = true;
        new Thread(this).start();
    }

    public void stopRecording(){
        isRecording = false;
        FHSDK.stopTalk();
    }

    public boolean isRecording(){
        return isRecording;
    }

    @Override
    public void run() {
        samples = new byte[audioBufSize];
        audioRecord.startRecording();
        // Encoder arguments match the capture settings: the sample rate, 16 bits and one channel.
        final long hEncoder = FHSDK.faacCreateEncoder(sampleRate,16,1);

        while (isRecording){
            bufferRead = audioRecord.read(samples, 0, audioBufSize);
            // read can return 0 or a negative error code, and only positive byte counts reach the
            // encoder.
            if(bufferRead>0){
                FHSDK.faacEncode(hEncoder,samples,bufferRead);
            }

        }
        FHSDK.faacDeleteEncoder(hEncoder);
        audioRecord.stop();
    }
}
