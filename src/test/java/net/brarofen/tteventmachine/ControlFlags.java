/*
 * Test helper that puts a flag line in a file and makes sure a server process for it is running on
 * a fixed local port. The first call starts the server as a child JVM running a single-file source
 * program and waits for the port to accept connections. Later calls only rewrite the file.
 */
package net.brarofen.tteventmachine;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves a flag line through the control-flag stand-in in stubs/, started once and left running
 * until the JVM ends.
 */
public class ControlFlags {
	private static final File FILE = new File("target/control-flag.txt");

	public static void serve(String line) throws IOException, InterruptedException {
		// Written before the check, so the file holds the new line whether the server was already
		// up or is only now starting.
		Files.write(FILE.toPath(), line.getBytes(StandardCharsets.UTF_8));
		if(listening())
			return;
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ControlFlagServer.java", FILE.getPath())
			.inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				// Stops the child when the test JVM exits, so no server outlives the run.
				server.destroy();
			}
		});
		// Polls at most 300 times at 50 ms, about 15 seconds. If the port never opens, it returns
		// anyway without an error.
		for(int i = 0; i < 300 && !listening(); i++) {
			Thread.sleep(50);
		}
	}

	private static boolean listening() {
		try(Socket socket = new Socket()) {
			// A connect that completes within 1 second means something is listening. Refused or
			// timed-out connects count as not listening.
			socket.connect(new InetSocketAddress("127.0.0.1", 18080), 1000);
			return true;
		} catch(IOException e) {
			return false;
		}
	}
}
