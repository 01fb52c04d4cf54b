// Stand-in for the control-flag server, which is not to be had here: serves the first line of the
// given file as the flag line on http://127.0.0.1:18080/ (string resource control_flag_url).
// The file is read on each request, so the flags can be changed while it runs.
// Run: java stubs/ControlFlagServer.java FILE
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ControlFlagServer {
	public static void main(final String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8).get(0).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}
}
