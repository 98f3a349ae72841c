package com.valdelix.baselibrary.opengles;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records I420 frames to an MP4 file: addFrame queues a copy (dropped while the queue is full),
 * and the thread scales each frame to the recorder's size, encodes it to H.264 with MediaCodec and
 * writes it with MediaMuxer. end() closes the stream and waits until the file is finished. When
 * the encoder cannot be set up or fails, the thread releases what it made and stops taking frames.
 */
public class RecorderThread extends Thread {

    private static final String MIME = "video/avc";
    private static final long TIMEOUT_US = 10000;

    private final int width, height;
    private final String path;
    private final BlockingQueue<Frame> queue = new ArrayBlockingQueue<>(10);
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private volatile boolean ended;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private long firstUs = -1, lastUs;

    public RecorderThread(int width, int height, String path) {
        super("RecorderThread");
        this.width = width;
        this.height = height;
        this.path = path;
    }

    /**
     * Queues an I420 frame of any size; it is timed by when it arrives.
     */
    public void addFrame(byte[] yuv, int w, int h) {
        if (!ended) queue.offer(new Frame(yuv.clone(), w, h, System.nanoTime() / 1000));
    }

    /**
     * Finishes the file; returns once it is written.
     */
    public void end() {
        ended = true;
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Frame frame;
            while ((frame = queue.poll(100, TimeUnit.MILLISECONDS)) != null || !ended) {
                if (frame != null) encode(frame);
                drain(false);
            }
            int index = codec.dequeueInputBuffer(TIMEOUT_US * 10);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, lastUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
        } catch (Exception e) {
            LogUtils.e("RecorderThread", path, e);
        } finally {
            ended = true;
            queue.clear();
            release();
        }
    }

    private void encode(Frame frame) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) return; // the encoder is busy: the frame is dropped
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        int fcw = (frame.w + 1) / 2, fch = (frame.h + 1) / 2;
        int fu = frame.w * frame.h, fv = fu + fcw * fch;
        Image image = codec.getInputImage(index);
        if (image != null) {
            Image.Plane[] p = image.getPlanes();
            scale(frame, 0, frame.w, frame.h, p[0].getBuffer(), 0, p[0].getRowStride(), p[0].getPixelStride(), width, height);
            scale(frame, fu, fcw, fch, p[1].getBuffer(), 0, p[1].getRowStride(), p[1].getPixelStride(), cw, ch);
            scale(frame, fv, fcw, fch, p[2].getBuffer(), 0, p[2].getRowStride(), p[2].getPixelStride(), cw, ch);
        } else {
            // No image access: the input buffer takes planar I420
            ByteBuffer b = codec.getInputBuffer(index);
            scale(frame, 0, frame.w, frame.h, b, 0, width, 1, width, height);
            scale(frame, fu, fcw, fch, b, width * height, cw, 1, cw, ch);
            scale(frame, fv, fcw, fch, b, width * height + cw * ch, cw, 1, cw, ch);
        }
        if (firstUs < 0) firstUs = frame.us;
        lastUs = frame.us - firstUs;
        codec.queueInputBuffer(index, 0, width * height + 2 * cw * ch, lastUs, 0);
    }

    // Nearest-neighbour scaling of one plane
    private static void scale(Frame src, int srcOff, int sw, int sh, ByteBuffer dst, int dstOff,
                              int rowStride, int pixelStride, int dw, int dh) {
        for (int y = 0; y < dh; y++) {
            int row = srcOff + y * sh / dh * sw, pos = dstOff + y * rowStride;
            for (int x = 0; x < dw; x++) {
                dst.put(pos + x * pixelStride, src.yuv[row + x * sw / dw]);
            }
        }
    }

    // Moves encoded output to the muxer; at the end of the stream it waits for the last buffer.
    private void drain(boolean eos) {
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, eos ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!eos || ++idle > 100) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Codec config data is already in the track's format
                if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    // Stopping fails when the codec never started or the muxer got no data; releasing still runs.
    private void release() {
        try {
            if (codec != null) codec.stop();
        } catch (Exception ignored) {
        }
        if (codec != null) codec.release();
        try {
            if (track >= 0) muxer.stop();
        } catch (Exception ignored) {
        }
        if (muxer != null) muxer.release();
    }

    private static class Frame {
        final byte[] yuv;
        final int w, h;
        final long us;

        Frame(byte[] yuv, int w, int h, long us) {
            this.yuv = yuv;
            this.w = w;
            this.h = h;
            this.us = us;
        }
    }
}
