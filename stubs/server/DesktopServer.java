/*
 * Stand-in for the remote desktop server: a plain one, on 127.0.0.1 only, speaking the line
 * protocol of the native stand-in (stubs/vdc/vdc.c). For each client it serves a desktop of the
 * size asked for in one plain colour, paints a small square where the left button goes down,
 * keeps a clipboard text, and prints every message it receives, one a line.
 *
 * Run: java stubs/server/DesktopServer.java [port] [clipboard text]
 */
package server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class DesktopServer implements Runnable, Closeable {
	public static final int DEFAULT_PORT = 5901;
	public static final int DESKTOP_COLOR = 0xFF0000FF;
	public static final int PAINT_COLOR = 0xFFFFFF00;
	public static final int SQUARE = 8;

	private final ServerSocket listener;
	private final List<String> received = new ArrayList<String>();
	private volatile String clipboard;

	public DesktopServer(int port, String clipboard) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.clipboard = clipboard;
	}

	public static void main(String[] args) throws IOException {
		DesktopServer server = new DesktopServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
				args.length > 1 ? args[1] : "");
		System.out.println("Desktop server on 127.0.0.1:" + server.port());
		server.run();
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** The messages received so far, in order. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	public String clipboard() {
		return clipboard;
	}

	/** What a user copying text on the remote desktop does. */
	public void setClipboard(String text) {
		clipboard = text;
	}

	public DesktopServer start() {
		Thread thread = new Thread(this, "desktop-server");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void run() {
		while (!listener.isClosed()) {
			try {
				final Socket socket = listener.accept();
				new Thread(() -> serve(socket), "desktop-client").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	public void close() throws IOException {
		listener.close();
	}

	private void serve(Socket socket) {
		int width = 0, height = 0;
		boolean leftDown = false;
		List<String> painted = new ArrayList<String>();
		try (socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String line; (line = in.readLine()) != null;) {
				System.out.println(line);
				synchronized (received) {
					received.add(line);
				}
				String[] f = line.split(" ", 2);
				String[] n = f.length > 1 ? f[1].split(" ") : new String[0];
				switch (f[0]) {
				case "SIZE":
					width = Integer.parseInt(n[0]);
					height = Integer.parseInt(n[1]);
					painted.clear();
					send(out, "NEWFB " + width + " " + height);
					// fall through: a new desktop is painted whole
				case "REFRESH":
					send(out, fill(0, 0, width, height, DESKTOP_COLOR));
					for (String square : painted) {
						send(out, square);
					}
					break;
				case "MOUSE":
					boolean left = (Integer.parseInt(n[0]) & 1) != 0;
					int x = Integer.parseInt(n[1]), y = Integer.parseInt(n[2]);
					if (left && !leftDown && x >= 0 && y >= 0 && x < width && y < height) {
						String square = fill(x, y, Math.min(SQUARE, width - x), Math.min(SQUARE, height - y), PAINT_COLOR);
						painted.add(square);
						send(out, square);
					}
					leftDown = left;
					break;
				case "CLIPREQ":
					send(out, "CLIPDATA " + HexFormat.of().formatHex(clipboard.getBytes(StandardCharsets.UTF_8)));
					break;
				case "CLIPANNOUNCE":
					send(out, "CLIPREQ");
					break;
				case "CLIPDATA":
					byte[] text = HexFormat.of().parseHex(f.length > 1 ? f[1] : "");
					clipboard = new String(text, StandardCharsets.UTF_8).replace("\0", "");
					break;
				default:
					break;
				}
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("client closed: " + e);
		}
	}

	private static String fill(int x, int y, int w, int h, int color) {
		return "FILL " + x + " " + y + " " + w + " " + h + " " + Integer.toHexString(color);
	}

	private static void send(Writer out, String line) throws IOException {
		out.write(line + "\n");
		out.flush();
	}
}
