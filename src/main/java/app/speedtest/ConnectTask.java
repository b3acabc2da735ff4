package app.speedtest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Opens a socket to the host on port 8030, applies timeouts and buffer size, and sends one command
 * line. The socket is returned even when this fails, so callers must check isConnected or
 * isClosed.
 */
public class ConnectTask implements Callable<Socket> {
    private String host;
    private int bufferSize;
    private boolean sending;
    private String command;

    //생성자함수 -> 통신할 서버의 주소, 버퍼 크기, 송신 여부와 서버에 보낼 명령을 설정
    ConnectTask(String host, int bufferSize, int unused, boolean sending, int connectionIndex, int duration, String skey, String skeyId) {
        this.host = host;//테스트할 서버의 주소를 설정
        this.bufferSize = bufferSize;//테스트할 버퍼의 크기를 설정
        this.sending = sending;//소켓이 데이터를 수신하는지 or 송신하는지 여부를 설정

        String result;
        StringBuilder builder;
        if (sending) {//송신(업로드)할 때
            if (connectionIndex != 0) {
                builder = new StringBuilder();
                // Duration is in milliseconds and truncated to whole seconds, e.g. 2500 gives
                // "recv 2" and 999 gives "recv 0".
                builder.append("recv ").append(duration / 1000).append("\r\n");//recv ~초 만큼 테스트
                result = builder.toString();
            } else {
                builder = new StringBuilder();
                builder.append("secr ").append(duration / 1000).append(" ").append(skey).append(" ").append(skeyId).append(" plznohack\r\n");//secr ~초 만큼 테스트, 추가 인자와 함께 전송
                result = builder.toString();
            }
        } else {//수신(다운로드)할 때
            if (connectionIndex != 0) {
                builder = new StringBuilder();
                builder.append("send ").append(duration / 1000).append("\r\n");//send ~초 만큼 테스트
                result = builder.toString();
            } else {
                builder = new StringBuilder();
                builder.append("secs ").append(duration / 1000).append(" ").append(skey).append(" ").append(skeyId).append(" plznohack\r\n");//secs ~초 만큼 테스트, 추가 인자와 함께 전송
                result = builder.toString();
            }
        }
        this.command = result;
    }


    @Override
    public Socket call() {
        Socket socket = new Socket();
        InetSocketAddress sockaddr = new InetSocketAddress(this.host, 8030);//통신할 서버의 주소와 포트번호. 포트번호는 8030으로 고정
        try {
            socket.connect(sockaddr, 2000);// 2000ms 제한시간으로 서버에 연결한다.
            // With this read timeout, reads on the returned socket throw after 2000 ms without
            // data instead of blocking.
            socket.setSoTimeout(2000);// 읽기 제한시간을 2000ms로 설정한다.
            socket.setTcpNoDelay(true);// 데이터를 모아 보내지 않고 지연 없이 전송되게 한다.
            // Zero or negative leaves the system default buffer size in place.
            if (this.bufferSize > 0) {//지정된 buffer가 있다면
                if (this.sending) {//전송일시
                    socket.setSendBufferSize(this.bufferSize);//전송할 buffer의 크기를 지정된 buffersize로 한다.
                } else {
                    socket.setReceiveBufferSize(this.bufferSize);//수신할 buffer의 크기를 지정된 buffersize로 한다.
                }
            }

            OutputStream out = socket.getOutputStream();//송신 스트림을 가져온다.
            // getBytes uses the platform default charset.
            out.write(this.command.getBytes());// 생성자에서 만든 명령을 스트림에 쓴다.
            out.flush();// 버퍼에 남은 데이터를 전송한다.
        } catch (IOException e) {// 연결이나 명령 전송에 실패하면 소켓을 정리한다.

            if (socket.isConnected()) {// 소켓이 연결된 적이 있다면
                try {
                    if (!socket.isOutputShutdown()) {// 송신채널이 아직 열려 있다면
                        socket.shutdownOutput();// 송신채널을 닫는다.
                    }

                    if (!socket.isInputShutdown()) {// 수신채널이 아직 열려 있다면
                        socket.shutdownInput();// 수신채널을 닫는다.
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (!socket.isClosed()) {//소켓이 아직 닫히지 않았다면
                try {
                    socket.close();//close()를 사용해 socket 연결 자체를 해제한다.
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return socket;
    }
}
