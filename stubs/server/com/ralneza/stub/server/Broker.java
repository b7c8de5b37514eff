// Starts Debian's mosquitto as the MQTT broker the app names (mqtt-broker.example:1883, at the address the hosts
// file gives it) when none listens there yet, and ends it at stop() or when the JVM exits. Only what it started
// is ended.
package com.ralneza.stub.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

public final class Broker {
	private static Process started;

	private Broker() {
	}

	/** The broker's address as the app reaches it (tcp://host:1883). */
	public static String address() throws IOException {
		return "tcp://" + InetAddress.getByName("mqtt-broker.example").getHostAddress() + ":1883";
	}

	public static synchronized void start() throws IOException, InterruptedException {
		InetAddress at = InetAddress.getByName("mqtt-broker.example");
		if (listening(at))
			return;
		File conf = File.createTempFile("mosquitto", ".conf");
		conf.deleteOnExit();
		Files.writeString(conf.toPath(), "listener 1883 " + at.getHostAddress() + "\nallow_anonymous true\n");
		started = new ProcessBuilder("mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Runtime.getRuntime().addShutdownHook(new Thread(Broker::stop));
		for (int i = 0; i < 100 && !listening(at); i++)
			Thread.sleep(50);
		if (!listening(at))
			throw new IOException("mosquitto did not start on " + at.getHostAddress() + ":1883");
	}

	public static synchronized void stop() {
		if (started != null)
			started.destroy();
		started = null;
	}

	private static boolean listening(InetAddress at) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(at, 1883), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
