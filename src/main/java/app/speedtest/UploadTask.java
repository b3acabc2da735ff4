package app.speedtest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Writes zero-filled buffers to an already-connected socket until stopped or time runs out, then
 * shuts down and closes it. Returns 0, or 10 if the output stream could not be had or any write
 * threw.
 */
public class UploadTask implements Callable<Integer>
{
  private int bufferSize;// 버퍼의 용량

  private long durationNanos;//가능한 최대 시간을 nanosec으로 저장하는 변수

  private Socket socket;//데이터를 전송할 소켓

  private volatile boolean stopped = false;//테스트 중지 여부 판단하는 변수

  private long bytesWritten;//전송한 데이타 량 저장하는 변수

  UploadTask(Socket socket, int bufferSize, int duration) {
    this.socket = socket;
    this.bufferSize = bufferSize;
    this.durationNanos = duration * 1000000L;//ms를 ns로 변환
  }

  public Integer call()
  {
    byte[] buf = new byte[this.bufferSize];//송신할 데이터 버퍼 생성
    this.bytesWritten = 0L;
    long start = System.nanoTime();
    OutputStream os = null;
    try {
      os = this.socket.getOutputStream();
    } catch (IOException e) {
    }
    int result = os != null ? 0 : 10;
    if (os != null) {
      do {
        boolean written = true;
        try {
          os.write(buf);//데이터를 전송한다.
        } catch (IOException e) {
          result = 10;
          written = false;
        }
        // Counts the full buffer per successful write. A failed write adds nothing, and the loop
        // keeps going until time runs out.
        if (written)
          this.bytesWritten += this.bufferSize;//전송한 데이터량을 bytesWritten에 더한다.
      }
      while ((!this.stopped) && (System.nanoTime() - start < this.durationNanos));//테스트 중지 또는 제한시간 초과 전까지 데이터를 전송한다.
    }
    if (this.socket.isConnected()) {
      try {
        if (!this.socket.isInputShutdown())
          this.socket.shutdownInput();
        if (!this.socket.isOutputShutdown())
          this.socket.shutdownOutput();//입출력 스트림을 닫는다.
      }
      catch (IOException e)
      {
      }
    }
    if (!this.socket.isClosed()) {
      try {
        this.socket.close();//소켓 닫기
      }
      catch (IOException e)
      {
      }
    }
    return result;
  }
  public long getBytesWritten() {
    return this.bytesWritten;
  }

  public void setStopped(boolean stopped) {
    this.stopped = stopped;
  }
}
