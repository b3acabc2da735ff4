package app.speedtest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

//일종의 다운로드 작업을 대행하는 클래스
public class DownloadProbeTask implements Callable<Integer>
{
  private int bufferSize;//읽기 buffer의 size

  private String host;//서버의 주소

  private long durationNanos;//가능한 최대 시간을 nanosec으로 저장하는 변수

  private long targetBytes;//최대로 읽어들일 데이터량

  private boolean stopped = false;//테스트가 멈추었는지 판단하는 변수

  private long bytesRead;//서버로부터 읽어들인 토탈데이타량

  /**
   * Duration is capped at 2 s and the byte target at 30 MB, so a probe always stays short.
   */
  DownloadProbeTask(String host, int bufferSize, long durationMillis, long maxBytes) {
    this.host = host;
    this.bufferSize = bufferSize;
    this.durationNanos = Math.min(2000000000L, durationMillis * 1000000L);//최대 2초로 제한
    this.targetBytes = Math.min(31457280L, maxBytes);//최대 30MB로 제한
  }

  public Integer call() {
    double d = this.durationNanos;
    // Seconds are rounded up, e.g. 1500 ms gives "send 2". With the 2 s cap the command never asks
    // for more than 2.
    String command = "send " + (int)Math.ceil(d / 1.0E9D) + "\r\n";//서버에 보낼 명령 (초 단위)
    Socket socket = new Socket();
    InetSocketAddress address = new InetSocketAddress(this.host, 8030);//서버 주소, 포트는 8030으로 고정
    // Stays 2 unless the command was sent and an input stream was opened. Only then does it become
    // connectResult, which is 0.
    int result = 2;
    int connectResult;
    try {
      socket.connect(address, 2000);//2000ms 제한시간으로 서버에 연결한다.
      socket.setSoTimeout(2000);//소켓 제한시간을 걸고(Timeout)
      socket.setTcpNoDelay(true);
      OutputStream os = socket.getOutputStream();//명령을 서버에 전송
      os.write(command.getBytes());
      os.flush();
      connectResult = 0;
    }
    catch (IOException e) {
      if (socket.isConnected()) {
        try {
          if (!socket.isOutputShutdown())
            socket.shutdownOutput();
          if (!socket.isInputShutdown())
            socket.shutdownInput();
        }
        catch (IOException e1) {
        }
      }
      if (!socket.isClosed()) {
        try {
          socket.close();
        }
        catch (IOException e1) {
        }
      }
      connectResult = 2;
    }

    //연결되어 있으면 서버로부터 지정된 bufferSize 단위로 데이터를 읽어들인다.
    if (socket.isConnected()) {
      InputStream in = null;
      try {
        in = socket.getInputStream();
      }
      catch (IOException e) {
      }
      
      if (in != null) {
        byte[] buf = new byte[this.bufferSize];
        this.bytesRead = 0L;
        long start = System.nanoTime();
        int count = 0;
        // Stops at the byte target, a stop request or the time limit, whichever comes first.
        // bytesRead can pass the target by up to one buffer. Read errors are ignored and reading
        // continues.
        do
          try {
            if ((count = in.read(buf)) > 0)
              this.bytesRead += count;
          }
          catch (IOException e) {
          }
        while ((!this.stopped) && (this.bytesRead < this.targetBytes) && (System.nanoTime() - start < this.durationNanos));
        result = connectResult;
      }
      if (socket.isConnected()) {
        try {
          if (!socket.isInputShutdown())
            socket.shutdownInput();
          if (!socket.isOutputShutdown())
            socket.shutdownOutput();
        }
        catch (IOException e) {
        }
      }
    }
    if (!socket.isClosed()) {
      try {
        socket.close();//끝에는 소켓을 닫는다.
      }
      catch (IOException e)
      {
      }
    }
    return Integer.valueOf(result);
  }

  long getBytesRead() {
    return this.bytesRead;
  }
}
