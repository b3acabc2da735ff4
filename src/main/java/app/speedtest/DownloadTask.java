package app.speedtest;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Reads from an already-connected socket until stopped or the duration passes, then shuts down and
 * closes that socket. Returns 0, or 9 if the input stream could not be had or any read threw.
 */
public class DownloadTask implements Callable<Integer> {
    private int bufferSize;
    private Socket socket;
    private long durationNanos;
    private volatile boolean stopped = false;
    private long bytesRead;

    //생성자함수
    DownloadTask(Socket socket, int bufferSize, int duration) {
        this.socket = socket;
        this.bufferSize = bufferSize;
        // The long multiply keeps large values from overflowing int, e.g. 10000 ms gives
        // 10,000,000,000 ns.
        this.durationNanos = duration * 1000000L;//ms를 ns로 변환
    }

    @Override
    public Integer call() {
        byte[] buf = new byte[bufferSize];//수신데이터를 받아들일 버퍼 생성
        bytesRead = 0;
        long start = System.nanoTime();//테스트 시작시간
        InputStream in = null;
        try {
            in = socket.getInputStream();//입력채널열기
        } catch (IOException e) {}

        int res = in != null ? 0 : 9;
        if (in != null) {
            // Time is checked only after each read, so a read waiting on the socket timeout can
            // run past the duration.
            do {
                int count = 0;
                try {
                    count = in.read(buf);//데이터를 읽는다.
                } catch (IOException e) {
                    res = 9;
                }

                // At end of stream read returns -1, which adds nothing, and the loop keeps calling
                // read until time runs out.
                if (count > 0) {
                    bytesRead += count;//읽은 데이터량을 bytesRead에 더한다.
                }
            } while (!stopped && (System.nanoTime() - start) < durationNanos);//테스트 중지 또는 제한시간 초과 전까지 데이터를 읽는다.
        }

        if (socket.isConnected()) {
            try {
                if (!socket.isInputShutdown()) {
                    socket.shutdownInput();
                }

                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }//입출력 스트림을 닫는다.
            } catch (IOException e) {}
        }

        if (!socket.isClosed()) {
            try {
                socket.close();//소켓 닫기
            } catch (IOException e) {}
        }

        return res;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
