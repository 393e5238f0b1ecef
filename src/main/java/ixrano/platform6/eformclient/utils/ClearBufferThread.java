/*
 * Reads a stream to its end and throws the bytes away, so the process writing to it never stalls
 * on a full pipe; the stream is closed when reading ends or fails.
 */
package ixrano.platform6.eformclient.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读空一个进程的输出流，避免缓冲区写满导致进程阻塞
 */
public class ClearBufferThread implements Runnable {

    private final InputStream in;

    public ClearBufferThread(InputStream in) {
        this.in = in;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try (InputStream stream = in) {
            while (stream.read(buffer) != -1) {
                // 丢弃
            }
        } catch (IOException e) {
            // 进程已结束
        }
    }
}
