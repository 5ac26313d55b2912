/*
 * Wraps the file descriptor of a DatagramSocket in a java.net.Socket object, so code that takes a
 * Socket can carry that descriptor and the local port. The constructor passes a custom SocketImpl
 * to Socket's protected SocketImpl constructor. That impl only fills the protected localport and
 * fd fields, and each of its operations throws UnsupportedOperationException, so any Socket method
 * that delegates to one of them fails at run time.
 */
package app.support;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * 用于表示某些Datagram套接字拥有的文件描述符的受支持套接字对象。
 */
public class DatagramBackedSocket extends Socket {

    public DatagramBackedSocket(DatagramSocket datagramSocket, FileDescriptor fd)
            throws SocketException {
        // Socket(SocketImpl) is a protected constructor and can only be reached from a subclass
        // like this one; it may throw SocketException.
        super(new UnsupportedDatagramSocketImpl(datagramSocket, fd));
    }

    public static class UnsupportedDatagramSocketImpl extends SocketImpl {

        /**
         * 仅用于填写字段。 不支持任何方法。
         */
        public UnsupportedDatagramSocketImpl(DatagramSocket datagramSocket, FileDescriptor fd) {
            // The port is copied once at construction, so a later change to datagramSocket's
            // binding is not reflected here.
            this.localport = datagramSocket.getLocalPort();
            this.fd = fd;
        }

        @Override
        public void accept(SocketImpl newSocket) throws IOException {
            // Each override from here down throws UnsupportedOperationException, which is
            // unchecked, so it escapes callers that only catch IOException.
            throw new UnsupportedOperationException();
        }

        @Override
        public int available() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void bind(InetAddress host, int port) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void close() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void connect(String host, int port) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void connect(InetAddress address, int port) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void create(boolean stream) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getOption(int optID) throws SocketException {
            throw new UnsupportedOperationException();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void listen(int backlog) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sendUrgentData(int value) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setOption(int optID, Object val) throws SocketException {
            throw new UnsupportedOperationException();
        }
    }
}
