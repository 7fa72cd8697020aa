package radioserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server (R.string.radioserviceServer and R.string.radioserviceHost),
 * which cannot be had. A small HTTPS server on localhost:18443 (JDK com.sun.net.httpserver, the
 * self-signed certificate in stubs/server/localhost.p12) that answers from the channel data in
 * stubs/server/channels.json: api/LastUpdateV2, api/SyncLastUpdate, api/SyncProgramVersion,
 * api/ChannelVerCheck, api/ToClientMessage, api/RequestUrl, api/DecodeCRHKUrl, the SOAP search
 * SearchByAnyNameWithMMS (RadioSearchService.asmx), the about pages, the channel suggestion
 * (ChannelSuggestionInsert.aspx: UpdateSuccess for a named channel), Voice/*.mp3 (silent MP3
 * frames made here) and the channels' audio streams (stream/ID.wav, PCM WAV tones made here).
 * It checks no token and decrypts nothing; post data that is not plain JSON is read as Base64 of
 * JSON where it can be.
 */
public final class RadioServer {
	public static final int PORT = 18443;
	public static final String BASE = "https://localhost:" + PORT + "/";
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern DATE = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})(?:\\D+(\\d{1,2})\\D(\\d{1,2})(?:\\D(\\d{1,2}))?)?");

	private static HttpsServer server;
	/**
	 * The paths asked for so far, in order (for tests that check which calls a client made). The
	 * list is kept JVM-wide: a Robolectric test loads its own copy of this class, while the server
	 * answering may be another test's copy.
	 */
	@SuppressWarnings("unchecked")
	public static final List<String> requests = (List<String>) System.getProperties()
			.computeIfAbsent("radioserver.requests", k -> Collections.synchronizedList(new ArrayList<String>()));
	private final JsonObject data;

	private RadioServer(JsonObject data) {
		this.data = data;
	}

	/** The folder holding the data file and the keystores: stubs/server, or -Dradioserver.dir. */
	public static File dir() {
		return new File(System.getProperty("radioserver.dir", "stubs/server"));
	}

	/**
	 * Starts the server once in this JVM and returns its base address. Where the port is already
	 * taken (a stand-in started by another JVM), that one is used. Sets the trust store to the
	 * stand-in's certificate where none is set yet.
	 */
	public static synchronized String start() throws Exception {
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", new File(dir(), "truststore.p12").getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		if (server != null) {
			return BASE;
		}
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir(), "channels.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir(), "localhost.p12"))) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		} catch (BindException e) {
			return BASE;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "radioserver");
			t.setDaemon(true);
			return t;
		}));
		RadioServer handler = new RadioServer(data);
		https.createContext("/", handler::handle);
		https.start();
		server = https;
		return BASE;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Runs the stand-in until the process is stopped. */
	public static void main(String[] args) throws Exception {
		System.out.println("stand-in server at " + start());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String text = new String(body, StandardCharsets.UTF_8);
			if (!path.contains(".asmx")) {
				params.putAll(form(text));
			}
			if (path.endsWith("/api/LastUpdateV2")) {
				send(exchange, 200, "application/json", checkLast(params, false).toString());
			} else if (path.endsWith("/api/SyncLastUpdate")) {
				send(exchange, 200, "application/json", checkLast(params, true).toString());
			} else if (path.endsWith("/api/SyncProgramVersion")) {
				send(exchange, 200, "text/plain", programVersion(params.get("CountryCode")));
			} else if (path.endsWith("/api/ChannelVerCheck")) {
				send(exchange, 200, "application/json", new Gson().toJson(channelVersion(params.get("countryCode"))));
			} else if (path.endsWith("/api/ToClientMessage")) {
				send(exchange, 200, "application/json", clientMessage(params.get("messageId"), params.get("countryCode")));
			} else if (path.endsWith("/api/RequestUrl")) {
				send(exchange, channel(params.get("channelID")) != null ? 200 : 404, "text/plain", requestUrl(params.get("channelID")));
			} else if (path.endsWith("/api/DecodeCRHKUrl")) {
				String url = params.getOrDefault("urlEncode", "");
				send(exchange, 200, "text/plain", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
			} else if (path.contains("RadioSearchService.asmx")) {
				send(exchange, 200, "application/soap+xml; charset=utf-8", search(text));
			} else if (path.startsWith("/Voice/") && path.endsWith(".mp3")) {
				send(exchange, 200, "audio/mpeg", silentMp3());
			} else if (path.startsWith("/stream/") && path.endsWith(".wav") && channel(path.substring(8, path.length() - 4)) != null) {
				send(exchange, 200, "audio/wav", wav(channel(path.substring(8, path.length() - 4)).get("tone").getAsInt()));
			} else if (path.endsWith("/ChannelProgram.aspx") && channel(params.get("ChannelID")) != null) {
				JsonObject program = channel(params.get("ChannelID"));
				send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + program.get("channelName").getAsString()
						+ "</h1><p>Program: " + program.get("hasProgram").getAsString() + "</p></body></html>");
			} else if (path.endsWith("/ChannelSuggestionInsert.aspx")) {
				send(exchange, 200, "text/plain", params.getOrDefault("ChannelName", "").isEmpty() ? "UpdateFail" : "UpdateSuccess");
			} else if (path.endsWith(".aspx")) {
				send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>TW Radio</h1><p>Internet radio by country and category.</p></body></html>");
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", "data invalid");
		} finally {
			exchange.close();
		}
	}

	/**
	 * LastUpdateV2 (full) and SyncLastUpdate (incremental): channels changed after the client's
	 * lastUpdate (all live ones for the full update, none when nothing changed), the favourites sent
	 * back with their channel data ("(F" in the name for ones that no longer exist) and, for the
	 * full update, the channels with programs. Only the channels of the country the client sends as
	 * selectCountry ("HK" or "HK,1") are answered; without it, those of every country.
	 */
	private JsonObject checkLast(Map<String, String> params, boolean sync) {
		JsonObject device = postData(params.get("channelPostData"));
		JsonObject favorite = postData(params.get("favoritePostData"));
		LocalDateTime since = date(device.has("lastUpdate") ? device.get("lastUpdate").getAsString() : null);
		LocalDateTime stationUpdate = date(data.get("stationLastUpdate").getAsString());
		String country = device.has("selectCountry") ? device.get("selectCountry").getAsString().split(",")[0].trim() : "";
		JsonObject reply = new JsonObject();
		JsonArray stations = new JsonArray();
		JsonArray programs = new JsonArray();
		for (JsonElement element : data.getAsJsonArray("channels")) {
			JsonObject channel = element.getAsJsonObject();
			if (!country.isEmpty() && !channel.get("countryCode").getAsString().equalsIgnoreCase(country)) {
				continue;
			}
			boolean live = channel.get("channelState").getAsInt() == 1;
			boolean changed = date(channel.get("lastUpdate").getAsString()).isAfter(since);
			if (sync ? changed : live) {
				JsonObject station = station(channel);
				station.addProperty("channelState", channel.get("channelState").getAsInt());
				stations.add(station);
			}
			if (live && !"None".equalsIgnoreCase(channel.get("hasProgram").getAsString())) {
				programs.add(channel.get("channelID").getAsString());
			}
		}
		if (sync || stationUpdate.isAfter(since)) {
			reply.add("stations", stations);
			reply.addProperty("stationLastUpdate", data.get("stationLastUpdate").getAsString());
		}
		if (favorite.has("stations")) {
			JsonArray favorites = new JsonArray();
			String now = LocalDateTime.now().format(STAMP);
			for (JsonElement id : favorite.getAsJsonArray("stations")) {
				JsonObject channel = channel(id.getAsString());
				JsonObject entry;
				if (channel != null && channel.get("channelState").getAsInt() == 1) {
					entry = station(channel);
				} else {
					entry = new JsonObject();
					entry.addProperty("channelID", id.getAsString());
					entry.addProperty("channelName", "(F)");
					entry.addProperty("hasProgram", "None");
				}
				entry.addProperty("LST_Update", now);
				favorites.add(entry);
			}
			reply.add("favorites", favorites);
			reply.addProperty("favoriteLastUpdate", now);
		}
		if (!sync) {
			reply.add("programs", programs);
		}
		return reply;
	}

	private JsonObject station(JsonObject channel) {
		JsonObject station = new JsonObject();
		for (String key : new String[] {"countryCode", "categoryName", "channelID", "channelName", "channelType", "hasProgram"}) {
			station.addProperty(key, channel.get(key).getAsString());
		}
		station.addProperty("channelMMS", BASE + "stream/" + channel.get("channelID").getAsString() + ".wav");
		return station;
	}

	private JsonObject channel(String id) {
		for (JsonElement element : data.getAsJsonArray("channels")) {
			if (element.getAsJsonObject().get("channelID").getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private int version(String country) {
		JsonObject versions = data.getAsJsonObject("channelVersions");
		return country != null && versions.has(country) ? versions.get(country).getAsInt() : 0;
	}

	/** SyncProgramVersion: plain "f0,version,ipLocation", or "Fail" for an unknown country. */
	private String programVersion(String country) {
		if (version(country) == 0) {
			return "Fail";
		}
		return "f0," + version(country) + "," + data.get("ipLocation").getAsString();
	}

	/** ChannelVerCheck: "f0,version,ipLocation,latest app version", sent as a JSON string. */
	private String channelVersion(String country) {
		return "f0," + version(country) + "," + data.get("ipLocation").getAsString() + "," + data.get("latestAppVersion").getAsString();
	}

	/** ToClientMessage: the country's newest message when its SERIAL is above the id sent. */
	private String clientMessage(String messageId, String country) {
		long last = messageId == null || messageId.isEmpty() ? 0 : Long.parseLong(messageId.trim());
		JsonObject newest = null;
		for (JsonElement element : data.getAsJsonArray("messages")) {
			JsonObject message = element.getAsJsonObject();
			if (message.get("CountryCode").getAsString().equals(country) && message.get("SERIAL").getAsLong() > last
					&& (newest == null || message.get("SERIAL").getAsLong() > newest.get("SERIAL").getAsLong())) {
				newest = message;
			}
		}
		if (newest == null) {
			return "NoClientMessage";
		}
		JsonArray reply = new JsonArray();
		reply.add(newest);
		return reply.toString();
	}

	/** RequestUrl: the channel's stream info as Base64 of JSON (the stand-in encrypts nothing); 404 for an unknown channel. */
	private String requestUrl(String channelId) {
		JsonObject info = new JsonObject();
		JsonObject channel = channel(channelId);
		if (channel != null) {
			info.addProperty("currentPlayMMS", station(channel).get("channelMMS").getAsString());
		}
		return Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** SearchByAnyNameWithMMS (SOAP 1.2): live channels of the country whose name holds the text. */
	private String search(String request) {
		String country = element(request, "countryCode");
		String name = element(request, "anyChannelName").toLowerCase(Locale.ROOT);
		JsonArray found = new JsonArray();
		for (JsonElement element : data.getAsJsonArray("channels")) {
			JsonObject channel = element.getAsJsonObject();
			if (channel.get("channelState").getAsInt() == 1
					&& (country.isEmpty() || channel.get("countryCode").getAsString().equalsIgnoreCase(country))
					&& channel.get("channelName").getAsString().toLowerCase(Locale.ROOT).contains(name)) {
				JsonObject station = station(channel);
				JsonObject row = new JsonObject();
				row.addProperty("CountryCode", station.get("countryCode").getAsString());
				row.addProperty("CategoryName", station.get("categoryName").getAsString());
				row.addProperty("ChannelID", station.get("channelID").getAsString());
				row.addProperty("ChannelName", station.get("channelName").getAsString());
				row.addProperty("ChannelMMS", station.get("channelMMS").getAsString());
				row.addProperty("ChannelTypeV2", station.get("channelType").getAsString());
				row.addProperty("hasProgram", station.get("hasProgram").getAsString());
				found.add(row);
			}
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap12:Body><SearchByAnyNameWithMMSResponse xmlns=\"http://radio.example/\">"
				+ "<SearchByAnyNameWithMMSResult>" + escape(found.toString()) + "</SearchByAnyNameWithMMSResult>"
				+ "</SearchByAnyNameWithMMSResponse></soap12:Body></soap12:Envelope>";
	}

	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
		if (!m.find()) {
			return "";
		}
		return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&").trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** channelPostData/favoritePostData: plain JSON, or Base64 of JSON; anything else is empty. */
	private static JsonObject postData(String value) {
		if (value == null) {
			return new JsonObject();
		}
		try {
			return JsonParser.parseString(value).getAsJsonObject();
		} catch (RuntimeException notJson) {
			try {
				return JsonParser.parseString(new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (RuntimeException unreadable) {
				return new JsonObject();
			}
		}
	}

	/** Reads "1911/1/1 23:59", "1911/01/01 23:59", "1911-01-01 00:00:00" and the like. */
	static LocalDateTime date(String text) {
		Matcher m = DATE.matcher(text == null ? "" : text);
		if (!m.find()) {
			return LocalDateTime.of(1900, 1, 1, 0, 0);
		}
		return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
				m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return params;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** One second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
	private static byte[] silentMp3() {
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0xC4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 39; i++) {
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}

	/** Ten seconds of a sine tone as 16-bit mono PCM WAV at 8 kHz. */
	private static byte[] wav(int tone) {
		int rate = 8000;
		int samples = rate * 10;
		byte[] wav = new byte[44 + samples * 2];
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			b.putShort((short) (Math.sin(2 * Math.PI * tone * i / rate) * 8000));
		}
		return wav;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int count;
		while ((count = in.read(chunk)) != -1) {
			out.write(chunk, 0, count);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
