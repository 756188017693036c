/* Stand-in for the TCF agent program (e.g. shd_agent), written from the callers in this project. */
package tcf.stubs.agent;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.tcf.protocol.JSON;

/**
 * A small TCF agent stand-in. Options (as the agent launchers pass them):
 * <pre>
 *   -sTCP:[host]:[port][;Name=Value...]  listen there (no port or 0: a free one); the extra
 *                                        properties are added to the server properties
 *   -S                                   print "Server-Properties: {json}" once listening
 *   -l&lt;level&gt;  -L&lt;file&gt;|-L-              log connections (a level entry not 0) to the file or stderr
 *   -I&lt;seconds&gt;                          exit when no client was connected for that long
 * </pre>
 * It logs the HOSTFS_* and WIND_TARGET_PING_* variables of its environment and ends when it reads
 * "quit" on its standard input (as the value-add launcher, see stubs/install/bin/WRValueAddLauncher).
 * Each client gets one line <code>Services ["Locator"]</code> (the services this agent serves:
 * the locator's announcement itself); the connection then stays open until either side closes it.
 */
public class Agent {
	static PrintStream log;
	static final AtomicInteger clients = new AtomicInteger();
	static volatile long lastActivity = System.currentTimeMillis();

	/** The level: a comma-separated list of numbers (0x for hex) and names; 1 when any entry is not zero. */
	static int level(String list) {
		for (String entry : list.split(",")) if (!entry.trim().matches("(0[xX])?0*")) return 1; //$NON-NLS-1$ //$NON-NLS-2$
		return 0;
	}

	public static void main(String[] args) throws IOException {
		String url = "TCP::"; //$NON-NLS-1$
		String logFile = "-"; //$NON-NLS-1$
		boolean printProperties = false;
		int level = 0;
		long idle = 0;
		for (String arg : args) {
			if (arg.equals("-S")) printProperties = true; //$NON-NLS-1$
			else if (arg.startsWith("-s")) url = arg.substring(2); //$NON-NLS-1$
			else if (arg.startsWith("-l")) level = level(arg.substring(2)); //$NON-NLS-1$
			else if (arg.startsWith("-L")) logFile = arg.substring(2); //$NON-NLS-1$
			else if (arg.startsWith("-I")) idle = Long.parseLong(arg.substring(2)) * 1000; //$NON-NLS-1$
		}
		if (level > 0) log = logFile.equals("-") ? System.err : new PrintStream(new FileOutputStream(logFile, true), true); //$NON-NLS-1$

		String[] parts = url.split(";"); //$NON-NLS-1$
		String[] address = parts[0].split(":", -1); //$NON-NLS-1$
		if (!"TCP".equalsIgnoreCase(address[0])) throw new IOException("Unsupported transport: " + address[0]); //$NON-NLS-1$ //$NON-NLS-2$
		String host = address.length > 1 ? address[1] : ""; //$NON-NLS-1$
		String port = address.length > 2 ? address[2] : ""; //$NON-NLS-1$
		ServerSocket server = new ServerSocket(port.isEmpty() ? 0 : Integer.parseInt(port), 50, host.isEmpty() ? null : InetAddress.getByName(host));
		host = host.isEmpty() ? InetAddress.getLoopbackAddress().getHostAddress() : host;
		port = String.valueOf(server.getLocalPort());

		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("ID", "TCP:" + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		properties.put("Name", "TCF Agent Stand-in"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("OSName", System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("TransportName", "TCP"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("Host", host); //$NON-NLS-1$
		properties.put("Port", port); //$NON-NLS-1$
		for (int i = 1; i < parts.length; i++) {
			String[] nameValue = parts[i].split("=", 2); //$NON-NLS-1$
			properties.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : ""); //$NON-NLS-1$
		}
		log("Listening on " + properties.get("ID")); //$NON-NLS-1$ //$NON-NLS-2$
		if (printProperties) {
			System.out.println("Server-Properties: " + JSON.toJSON(properties)); //$NON-NLS-1$
			System.out.flush();
		}

		// As the value-add launcher: log the hostfs and target ping settings it is given; "quit" on stdin stops it
		for (Map.Entry<String, String> e : System.getenv().entrySet()) {
			if (e.getKey().startsWith("HOSTFS_") || e.getKey().startsWith("WIND_TARGET_PING_")) log(e.getKey() + "=" + e.getValue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		Thread input = new Thread(() -> {
			StringBuilder text = new StringBuilder();
			try {
				for (int c; (c = System.in.read()) != -1;) {
					if (text.append((char)c).indexOf("quit") == -1) continue; //$NON-NLS-1$
					log("Quit"); //$NON-NLS-1$
					System.exit(0);
				}
			} catch (IOException e) { /* no input */ }
		});
		input.setDaemon(true);
		input.start();

		if (idle > 0) {
			final long limit = idle;
			Thread watcher = new Thread(() -> {
				while (clients.get() > 0 || System.currentTimeMillis() - lastActivity < limit) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
				log("No client for " + limit / 1000 + " s, exiting"); //$NON-NLS-1$ //$NON-NLS-2$
				System.exit(0);
			});
			watcher.setDaemon(true);
			watcher.start();
		}

		while (true) {
			final Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static void serve(Socket socket) {
		clients.incrementAndGet();
		log("Client connected: " + socket.getRemoteSocketAddress()); //$NON-NLS-1$
		try {
			OutputStream out = socket.getOutputStream();
			out.write(("Services " + JSON.toJSON(Arrays.asList("Locator")) + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			while (in.readLine() != null) { /* clients send nothing */ }
		} catch (IOException e) {
			/* connection lost */
		}
		try {
			socket.close();
		} catch (IOException e) { /* ignored on purpose */ }
		log("Client disconnected: " + socket.getRemoteSocketAddress()); //$NON-NLS-1$
		lastActivity = System.currentTimeMillis();
		clients.decrementAndGet();
	}

	static void log(String message) {
		if (log != null) log.println(System.currentTimeMillis() + " " + message); //$NON-NLS-1$
	}
}
