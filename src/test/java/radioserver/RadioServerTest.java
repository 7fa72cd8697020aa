package radioserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in server's answers over HTTPS to requests shaped as the sync classes send them. */
public class RadioServerTest {
	@BeforeClass
	public static void startServer() throws Exception {
		RadioServer.start();
	}

	private static String fetch(String path, String form) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(RadioServer.BASE + path).openConnection();
		if (form != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void lastUpdateReturnsChannelsOnlyWhenChangedAndTheFavouritesSent() throws Exception {
		String favorites = "&favoritePostData=" + enc("{\"stations\":[\"HK0002\",\"XX0009\"],\"lastUpdate\":\"1911/01/01 23:59\"}") + "&azureToken=radio_service_token";
		JsonObject full = JsonParser.parseString(fetch("api/LastUpdateV2", "channelPostData=" + enc("{\"lang\":\"en\",\"lastUpdate\":\"1911/1/1 23:59\"}") + favorites)).getAsJsonObject();
		assertEquals(11, full.getAsJsonArray("stations").size());
		assertEquals("HK0002", full.getAsJsonArray("favorites").get(0).getAsJsonObject().get("channelID").getAsString());
		assertTrue(full.getAsJsonArray("favorites").get(1).getAsJsonObject().get("channelName").getAsString().contains("(F"));
		String since = full.get("stationLastUpdate").getAsString();
		JsonObject current = JsonParser.parseString(fetch("api/LastUpdateV2", "channelPostData=" + enc("{\"lastUpdate\":\"" + since + "\"}") + favorites)).getAsJsonObject();
		assertTrue(!current.has("stations"));
		JsonObject sync = JsonParser.parseString(fetch("api/SyncLastUpdate", "channelPostData=" + enc("{\"lastUpdate\":\"2026-01-01 00:00:00\"}") + favorites)).getAsJsonObject();
		assertEquals(5, sync.getAsJsonArray("stations").size());
	}

	@Test
	public void versionsMessagesSearchAndAudio() throws Exception {
		assertEquals("f0,12,TW", fetch("api/SyncProgramVersion?CountryCode=TW", null));
		assertEquals("\"f0,7,TW,5.3.0\"", fetch("api/ChannelVerCheck", "countryCode=HK&appid=tw.com.privaza.twradio&azureToken=x"));
		assertTrue(fetch("api/ToClientMessage", "messageId=0&countryCode=TW&azureToken=x").contains("\"SERIAL\":3"));
		assertEquals("NoClientMessage", fetch("api/ToClientMessage", "messageId=3&countryCode=TW&azureToken=x"));
		String soap = fetch("MobileRadioService/RadioSearchService.asmx", "<v:Envelope><v:Body><n0:SearchByAnyNameWithMMS xmlns:n0=\"http://radio.example/\">"
				+ "<n0:countryCode>JP</n0:countryCode><n0:anyChannelName>koto</n0:anyChannelName></n0:SearchByAnyNameWithMMS></v:Body></v:Envelope>");
		assertTrue(soap.contains("SearchByAnyNameWithMMSResult>[{&quot;") || soap.contains("\"ChannelID\":\"JP0003\""));
		assertTrue(soap.contains("JP0003") && !soap.contains("JP0002"));
		assertTrue(fetch("Voice/not_available.mp3", null).startsWith("\u00ff\u00fb"));
		assertTrue(fetch("stream/TW0001.wav", null).startsWith("RIFF"));
	}
}
