/*
 * Runs a small embedded HTTP server on a chosen port and passes each request to one pluggable
 * WebServerListener. startServer binds the port in RequestListenerThread's constructor and starts
 * that thread. The thread accepts connections and hands each one to its own daemon WorkerThread.
 * Each worker serves the requests on its connection through HttpService, which routes every path
 * to WebServiceHandler; that handler calls the listener under a lock shared by all instances, so
 * requests are processed one at a time. stopServer closes the socket before joining the listener
 * thread, after which startServer can run again. The URLs returned take their host from the Wi-Fi
 * connection info.
 */
package com.ralneza.jojo.device.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

public class HttpServer {
    /**
     * Written by RequestListenerThread's constructor and closed by stopServer. It is not set back
     * to null after closing.
     */
    private ServerSocket serversocket;
    private WebServerListener _listener;
    /**
     * The port shown in returned URLs. It is 12345 until startServer starts a listener, then the
     * port that listener was created with.
     */
    private int _port = 12345;
    /**
     * This lock is static, so it serialises access to the listener across every HttpServer
     * instance, not only this one.
     */
    private static final Object _synchronizedObj = new Object();
    /**
     * Null before the first start and after stopServer; startServer checks it to decide whether a
     * new listener is needed.
     */
    private Thread requestListenerThread = null;

    public void setRequestListener(WebServerListener listener) {
        synchronized (_synchronizedObj) {
            _listener = listener;
        }
    }

    /**
     * Returns the first address that is neither loopback nor link-local. It can be an IPv6
     * address, since no address family is checked. Returns the empty string when no address
     * qualifies or when enumeration throws.
     */
    private String getDeviceIp() {
        String ip = "";

        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {

                NetworkInterface intf = en.nextElement();

                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (inetAddress.isLoopbackAddress()
                            || inetAddress.isLinkLocalAddress())
                        continue;

                    else
                        return inetAddress.getHostAddress().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * A listener starts only when none exists or its thread has ended or reports interrupted. Otherwise the
     * running one is kept, port is ignored and the URL shows the earlier port. A port already in
     * use throws IOException from the constructor and leaves no thread behind.
     */
    public String startServer(int port) throws Exception {
        getDeviceIp();//获取当前服务器的IP
        if (requestListenerThread == null
                || !requestListenerThread.isAlive()
                || requestListenerThread.isInterrupted()) {
            // The constructor binds the port before the thread starts. If binding throws, the
            // field keeps its earlier value and _port is not updated.
            requestListenerThread = new RequestListenerThread(port);
            requestListenerThread.setDaemon(false);
            requestListenerThread.start();//开服务监听
            _port = port;
        }
        return "http://" + getIpAddress() + ":"
                + Integer.toString(_port);
    }

    public String getServerUrl() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {

                NetworkInterface intf = en.nextElement();

                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (inetAddress.isLoopbackAddress())
                        continue;
                    // Each non-loopback IPv4 address overwrites ip, so the last one enumerated is
                    // kept. That value is only logged; the returned URL uses the Wi-Fi address, as
                    // startServer's does.
                    if (inetAddress instanceof Inet4Address)
                        ip = inetAddress.getHostAddress().toString();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("HttpServer","http://" + ip + ":"
                + Integer.toString(_port));
        return "http://" + getIpAddress() + ":"
                + Integer.toString(_port);
    }

    private String getIpAddress() {

        // Reads the address of the current Wi-Fi connection through the application-wide context.
        WifiManager wifiManager = (WifiManager) JojoApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        Log.i(ip + "==================ggggggggggg========ip   ip  ip");
        return ip;

    }

    public String intToIp(int i) {

        // Each byte is masked with 0xFF because >> keeps the sign bit; without the mask, a top
        // byte of 128 or more would print as a negative number. Since >> binds tighter than &, the
        // last term is (i >> 24) & 0xFF.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }


    /**
     * The socket must be closed first. accept() does not react to interrupt(), but closing the
     * socket makes it throw, which ends the listener loop; waiting for that end frees the port.
     * Clearing the thread field lets startServer create a fresh listener.
     */
    public void stopServer() {

        if (this.serversocket != null) {
            try {
                this.serversocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestListenerThread != null) {
            // Sets the flag that the listener loop tests, for the case where the thread is between
            // accepts rather than blocked in one.
            requestListenerThread.interrupt();
            try {
                // The port is free again only once the listener has left accept().
                requestListenerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestListenerThread = null;
        }

    }


    /**
     * Implemented by the app to fill in responses. It is called for every request, whatever its
     * method or path, while the shared lock is held.
     */
    public interface WebServerListener {
        public void onRequest(HttpRequest request, HttpResponse response);
    }

    /**
     * The class is inner rather than static so that it can write the enclosing server's socket
     * field. Because binding happens in the constructor, port errors surface on the thread that
     * calls startServer.
     */
    class RequestListenerThread extends Thread {

        private final HttpParams params;
        private final HttpService httpService;

        public RequestListenerThread(int port) throws IOException {
            HttpServer.this.serversocket = new ServerSocket(port);

            HttpProcessor httpproc = new BasicHttpProcessor();

            this.params = new BasicHttpParams();
            // These settings reach each accepted connection through conn.bind: reads wait at most
            // 5000 ms and buffers are 8 KiB. The server socket itself gets no accept timeout.
            this.params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
                    .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE,
                            8 * 1024)
                    .setBooleanParameter(
                            CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                    .setParameter(CoreProtocolPNames.ORIGIN_SERVER,
                            "HttpComponents/1.1");


            HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
            // The single pattern "*" matches every request URI, so every request reaches
            // WebServiceHandler.
            reqistry.register("*", new WebServiceHandler());


            // No interceptors are added to the processor, so it does nothing to requests or
            // responses; only HttpService and the handler shape the exchange.
            this.httpService = new HttpService(httpproc,
                    new DefaultConnectionReuseStrategy(),
                    new DefaultHttpResponseFactory());
            this.httpService.setParams(this.params);
            this.httpService.setHandlerResolver(reqistry);
        }

        @Override
        public void run() {
            Log.d("HttpServer",
                    "Listening on port "
                            + HttpServer.this.serversocket.getLocalPort());
            // Thread.interrupted() also clears the flag, so the loop condition below only sees
            // interrupts that arrive after this log call.
            Log.d("HttpServer", "Thread.interrupted = " + Thread.interrupted());
            while (!Thread.interrupted()) {
                try {
                    // Set up HTTP connection
                    Socket socket = HttpServer.this.serversocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    Log.d("HttpServer",
                            "Incoming connection from "
                                    + socket.getInetAddress());
                    conn.bind(socket, this.params);

                    // Start worker thread
                    Thread t = new WorkerThread(this.httpService, conn);
                    // Workers are daemons, and no reference to them is kept, so stopServer cannot
                    // reach them. Each worker ends on its own when its connection closes, fails or
                    // times out.
                    t.setDaemon(true);
                    t.start();
                } catch (InterruptedIOException ex) {
                    ex.printStackTrace();
                    break;
                } catch (IOException e) {
                    // Any I/O failure stops accepting entirely, including a failed bind of a
                    // single connection. Closing the socket in stopServer ends up here, because
                    // accept then throws a SocketException.
                    e.printStackTrace();
                    Log.e("HttpServer",
                            "I/O error initialising connection thread: "
                                    + e.getMessage() + e);
                    break;
                }
            }
        }
    }

    // default response handler
    class WebServiceHandler implements HttpRequestHandler {

        public WebServiceHandler() {
            super();
        }

        /**
         * Exceptions from the listener are caught and logged, and the response is sent as a 500
         * with no body. With no listener set, the response is returned untouched.
         */
        @Override
        public void handle(HttpRequest request, HttpResponse response,
                           HttpContext context) throws HttpException, IOException {
            // Please note, this is blocking - so only one handler active at a
            // time calling our callback.
            // This is fine for implementing RPC services, tho.
            synchronized (_synchronizedObj) {
                // Because the lock is held for the whole call, setRequestListener also waits until
                // the current request finishes.
                if (_listener != null) {
                    try {
                        _listener.onRequest(request, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the entity discards any body the listener set before it threw.
                        response.setEntity(null);
                        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    }
                }
            }
        }

    }

    /**
     * The class is static, so it holds no reference to the server. It stops when the connection
     * closes or fails, or when its thread is interrupted.
     */
    static class WorkerThread extends Thread {

        private final HttpService httpservice;
        private final HttpServerConnection conn;

        public WorkerThread(final HttpService httpservice,
                            final HttpServerConnection conn) {
            super();
            this.httpservice = httpservice;
            this.conn = conn;
        }

        @Override
        public void run() {
            Log.d("HttpServer", "New connection thread");
            // One context with no parent, reused for every request on this connection.
            HttpContext context = new BasicHttpContext(null);
            try {
                // Serves one request after another on the same connection until it is closed or an
                // exception ends the loop.
                while (!Thread.interrupted() && this.conn.isOpen()) {
                    this.httpservice.handleRequest(this.conn, context);
                }
            } catch (ConnectionClosedException ex) {
                // ConnectionClosedException extends IOException, so its catch must come before the
                // IOException catch.
                Log.e("HttpServer", "Client closed connection" + ex);
            } catch (IOException ex) {
                Log.e("HttpServer", "I/O error: " + ex.getMessage() + ex);
            } catch (HttpException ex) {
                Log.e("HttpServer", "Unrecoverable HTTP protocol violation: "
                        + ex.getMessage() + ex);
            } finally {
                try {
                    // Runs on every exit path, so the connection is always shut down when the
                    // worker ends.
                    this.conn.shutdown();
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }

    }
}
