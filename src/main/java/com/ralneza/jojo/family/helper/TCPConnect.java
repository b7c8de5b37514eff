/*
 * Wraps one TCP socket and three worker threads. connect() starts a thread that opens the socket,
 * and on success that thread starts a receive thread and a send thread. send() queues byte arrays,
 * which the send thread writes in FIFO order, sleeping on wlock while the queue is empty. The
 * receive thread passes each chunk it reads to the callback. A session counter, raised on every
 * connect(), lets threads from an older connection see they are stale and exit. disConnect() sets
 * a flag, wakes the sender and closes the streams and the socket.
 */
package com.ralneza.jojo.family.helper;

import com.ralneza.jojo.app.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Vector;

public class TCPConnect {

	private Socket mSocket;
	private DataOutputStream out;
	private DataInputStream in;

	/**
	 * Connect timeout in milliseconds (60 seconds).
	 */
	private int timeOut = 60000;
	/**
	 * Reused for every read. Each chunk is copied into its own array before it reaches the
	 * callback.
	 */
	private byte[] buffer = new byte[4096];
	/**
	 * send() appends without holding wlock, and the send thread removes entries while holding it.
	 */
	private Vector<byte[]> datasToSend = new Vector<byte[]>();
	private Object wlock = new Object();

	private boolean _discounnected = false;
	/**
	 * Each worker thread keeps the value it saw at start. A later connect() changes it, and that
	 * change makes the older loops end.
	 */
	private volatile int _session = 0;

	private String _host;
	private int _port;

	private ITCPConnectCallback _callback;


	Runnable connectRunnable = new Runnable() {
		@Override
		public void run() {
				try {
					mSocket = new Socket();
					SocketAddress sa = new InetSocketAddress(_host, _port);
					mSocket.connect(sa, timeOut);
					// If connect threw, the fields are null here, so there is no onConnected and
					// no worker threads start.
					if (isConnected()) {
						out = new DataOutputStream(mSocket.getOutputStream());
						in = new DataInputStream(mSocket.getInputStream());
					}
				} catch (Exception e) {
					Log.e("TCP", "TCP connect error", e);
					mSocket = null;
					out = null;
					in = null;
					if (_callback != null) {
						_callback.onConnectFailed();
					}
				}
			if (isConnected()) {
				if (_callback != null) {
					Log.i("TCP", "TCP connected, host:" + _host + " port:" +_port);
					// onConnected runs before the worker threads start, so sends queued inside it
					// wait in the queue until the sender runs.
					_callback.onConnected();
				}
			}
			if (isConnected()) {
				new Thread(receiveDataRunnable).start();
				new Thread(sendDataRunnable).start();
			}
		}
	};
	
	Runnable receiveDataRunnable = new Runnable() {
		
		@Override
		public void run() {
			// disConnect() in the finally block sets the flag, or a newer connect() has replaced
			// this session, so this loop ends after the first read() returns or throws.
			final int session = _session;
			while (!_discounnected && session == _session) {
				Log.i("TCP", "start receive data");
				try {
					read();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("TCP", "read error", e);
				} finally {
					// Only the current session may tear the connection down, so a stale reader
					// cannot close a newer socket.
					if (session == _session) {
						disConnect();
					}
				}
			}
			Log.i("TCP", "stop receive data");
		}
	};

	Runnable sendDataRunnable = new Runnable() {

		@Override
		public void run() {
			final int session = _session;
			while (!_discounnected && session == _session) {
				Log.i("TCP", "ready to send data");
				synchronized (wlock) {
					// Waits only when the queue is empty. A notify from send() or from
					// disConnect() ends the wait.
					if (datasToSend.size() <= 0) {
						try {
							wlock.wait();
						} catch (InterruptedException e) {
							// An interrupted wait goes back to the loop test instead of sending.
							continue;
						}
					}
					Log.i("TCP", "send thread wakeup");
					// After waking, the thread exits at once if the connection was closed or
					// replaced.
					if (_discounnected || session != _session) {
						break;
					}
					if (datasToSend.size() > 0) {
						// Takes the oldest entry and reports write's result for that same array.
						byte[] buffer = datasToSend.remove(0);
						boolean result = write(buffer);
						if (_callback != null) {
							if (result) {
								_callback.onSended(buffer);
							} else {
								_callback.onSendFailded(buffer);
							}
						}
					}
				}
			}
			
			Log.i("TCP", "stop send data");
		}
	};

	//region Public Methods
	/**
	 * 
	 * @param host ip地址
	 * @param port 端口
	 */
	public TCPConnect(String host, int port, ITCPConnectCallback callback) {
		this._host = host;
		this._port = port;
		this._callback = callback;
	}
	
	public void connect() {
		// The session is raised before the new thread starts, so threads still running from the
		// last connection see themselves as stale.
		_session++;
		_discounnected = false;
		new Thread(connectRunnable).start();
	}

	/**
	 * Called by users and by the receive thread when a read ends. onDisconnected fires in the
	 * finally block even if closing throws.
	 */
	public void disConnect() {
		_discounnected = true;
		synchronized (wlock) {
			// Wakes a sender blocked in wait() so it sees the flag and leaves its loop.
			wlock.notify();
		}
		try {
			if (mSocket != null) {
				if (!mSocket.isInputShutdown()) {
					mSocket.shutdownInput();
				}
				if (!mSocket.isOutputShutdown()) {
					mSocket.shutdownOutput();
				}
			}
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			if (mSocket != null && !mSocket.isClosed()) {
				mSocket.close();
			}
		} catch (Exception e) {
			Log.i("TCP", "Disconnected error", e);
		} finally {
			if (_callback != null) {
				_callback.onDisconnected();
			}
			out = null;
			in = null;
			mSocket = null;

			Log.i("TCP", "TCP disconnected");
		}
	}

	/**
	 * True only while a socket exists, has connected and is not closed.
	 */
	public boolean isConnected() {
		return 
			mSocket != null 
			&& !mSocket.isClosed()
			&& mSocket.isConnected()
			&& !mSocket.isClosed();
	}

	public void send(byte[] data) {
		try {
			Log.i("TCP", "new send data: " + new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {

		}
		// The data is queued even when there is no connection; it is written once a send thread is
		// running.
		datasToSend.add(data);
		synchronized (wlock) {
			wlock.notify();
		}
	}
	
	public void setCallback(ITCPConnectCallback callBack) {
		this._callback = callBack;
	}
	//endregion

	//region Private Method

	private boolean write(byte[] buffer) {
		boolean success = false;
		if (out != null) {
			try {
				out.write(buffer);
				out.flush();
				success = true;
			} catch (IOException e) {
				Log.e("TCP", "write data error", e);
				success = false;
			}
		}
		return success;
	}

	/**
	 * Blocks until the stream ends. Each read of 1 to 4096 bytes goes to onReceived as one chunk,
	 * with no message framing, so one logical message may arrive split across several calls.
	 */
	public void read() throws IOException {
		if (in != null) {
			if (in != null) {
				while (true) {
					int len = in.read(buffer);
					if (len > 0) {
						byte[] tmpBuffer = new byte[len];
						System.arraycopy(buffer, 0, tmpBuffer, 0, len);
						Log.i("TCP", "receive data: " + new String(tmpBuffer, "UTF-8"));
						String s = new String(tmpBuffer, "UTF-8");
						if (_callback != null) {
							_callback.onReceived(tmpBuffer);
						}
					} else {
						break;
					}
				}
			}
		}
	}
	//endregion

	public interface ITCPConnectCallback {
		/**
		 * The connect thread calls onConnected and onConnectFailed. onReceived runs on the receive
		 * thread, onSended and onSendFailded on the send thread, and onDisconnected on whichever
		 * thread calls disConnect.
		 */
		void onConnected();
		void onConnectFailed();
		void onSended(byte[] bytes);
		void onSendFailded(byte[] bytes);
		void onReceived(byte[] bytes);
		void onDisconnected();
	}
}
