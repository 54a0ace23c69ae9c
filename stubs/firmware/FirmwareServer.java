package firmware;

import com.galnetia.wifiled.task.DownloadFirmwareTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the firmware update server: the real server can't be had, so this one serves, on
 * 127.0.0.1 under /firmware/, what DownloadFirmwareTask fetches: GET version (the newest version's
 * number, text), GET introduction (its introduction, text) and GET image (the firmware image,
 * bytes), each read from the file it was given at every request; any other path gets 404. The app
 * finds it through GalnetiaBuildConfig.FIRMWARE_SERVER_URL (set it to getUrl()). Tests run it
 * in-process; main runs it as its own process.
 */
public class FirmwareServer {

	public static final String CONTEXT = "/firmware/";

	private final HttpServer mServer;
	private final Map<String, File> mFiles = new HashMap<String, File>();

	/**
	 * Starts serving the three files on the port (0: any free port).
	 */
	public FirmwareServer(File version, File introduction, File image, int port) throws IOException {
		mFiles.put(DownloadFirmwareTask.PATH_VERSION, version);
		mFiles.put(DownloadFirmwareTask.PATH_INTRODUCTION, introduction);
		mFiles.put(DownloadFirmwareTask.PATH_IMAGE, image);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.createContext(CONTEXT, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = mFiles.get(exchange.getRequestURI().getPath().substring(CONTEXT.length()));
				if (file == null || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * The base address for GalnetiaBuildConfig.FIRMWARE_SERVER_URL, ending with "/".
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * java firmware.FirmwareServer VERSION_FILE INTRODUCTION_FILE IMAGE_FILE [PORT, default 8090]
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: FirmwareServer VERSION_FILE INTRODUCTION_FILE IMAGE_FILE [PORT]");
			System.exit(2);
		}
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 8090;
		FirmwareServer server = new FirmwareServer(new File(args[0]), new File(args[1]), new File(args[2]), port);
		System.out.println("Firmware update server stand-in at " + server.getUrl());
	}
}
