/*
 * Reads datagrams from a socket bound to the URI's host and port, and hands out each packet's
 * bytes across one or more read calls. open must run before read. close releases the sockets
 * whether or not open succeeded. Progress is reported through the base class's transfer callbacks.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.Objects;

/**
 * DataSource for UDP data, read from the host and port of the opened URI. A multicast host
 * address joins its group.
 */
public final class UdpDataSource extends BaseDataSource {

  public final int timeoutMs;
  /**
   * Holds one datagram; payload beyond 2000 bytes is dropped by the receive.
   */
  public final byte[] packetBuffer;
  public final DatagramPacket packet;

  public Uri uri;
  public DatagramSocket socket;
  public MulticastSocket multicastSocket;
  public InetAddress address;

  public boolean opened;
  /**
   * Counts the bytes of the current packet not yet returned; it is not a position. 0 means the
   * next read receives a new packet.
   */
  public int packetOffset;

  public UdpDataSource() {
    super( /* isNetwork= */ true);
    this.timeoutMs = 8000;
    this.packetBuffer = new byte[2000];
    this.packet =
        new DatagramPacket(packetBuffer,
            /* offset= */
            0,
            2000);
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public long open(DataSpec dataSpec) throws UdpDataSourceException {
    uri = dataSpec.uri;
    String host = Objects.requireNonNull(uri.getHost());
    int port = uri.getPort();
    transferInitializing(dataSpec);
    try {
      // The socket is bound to this address and port, so data sent there is received here.
      address = InetAddress.getByName(host);
      InetSocketAddress socketAddress = new InetSocketAddress(address, port);
      if (address.isMulticastAddress()) {
        multicastSocket = new MulticastSocket(socketAddress);
        multicastSocket.joinGroup(address);
        socket = multicastSocket;
      } else {
        socket = new DatagramSocket(socketAddress);
      }
      // A read that waits longer than 8000 ms throws a timeout exception.
      socket.setSoTimeout(timeoutMs);
    } catch (SecurityException e) {
      // Security failures and I/O failures map to different error codes.
      throw new UdpDataSourceException(e, 2006);
    } catch (IOException e) {
      throw new UdpDataSourceException(e, 2001);
    }
    opened = true;

    transferStarted(dataSpec);
    // UDP data does not have a defined length.
    return -1L;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength)
      throws UdpDataSourceException {
    // A zero-length request returns before any receive can block.
    if (readLength == 0) {
      return 0;
    }
    if (packetOffset == 0) {
      // We've read all of the data from the current packet. Get another.
      try {
        Objects.requireNonNull(socket).receive(packet);
      } catch (SocketTimeoutException e) {
        throw new UdpDataSourceException(e, 2002);
      } catch (IOException e) {
        throw new UdpDataSourceException(e, 2001);
      }
      packetOffset = packet.getLength();
      // Bytes are counted once per packet when it is received, not once per read.
      bytesTransferred(packetOffset);
    }

    // We've received a packet previously and have some or all of its data available. Return it.
    int packetRemaining = packet.getLength();
    // Example: a 1500-byte packet read with length 1000 copies bytes 0 to 999 and leaves 500. The
    // next read starts at 1500 minus 500, copies 500 bytes, and brings the count to 0.
    int bytesToRead = Math.min(packetOffset, readLength);
    System.arraycopy(
        packetBuffer, packetRemaining - packetOffset, buffer, offset, bytesToRead);
    packetOffset -= bytesToRead;
    return bytesToRead;
  }

  @Override
  public void close() {
    uri = null;
    if (multicastSocket != null) {
      try {
        Objects.requireNonNull(address);
        // A failure to leave the group is ignored, so the socket below is still closed.
        multicastSocket.leaveGroup(address);
      } catch (IOException e) {
        // Do nothing.
      }
      multicastSocket = null;
    }
    if (socket != null) {
      socket.close();
      socket = null;
    }
    address = null;
    // Resetting the count makes a reopened source start with a fresh packet.
    packetOffset = 0;
    // transferEnded fires only after a successful open, so repeated close calls report the end
    // once.
    if (opened) {
      opened = false;
      transferEnded();
    }
  }
}
