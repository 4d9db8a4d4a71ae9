package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in backend reached as the app reaches it: by the app's host names, through the JVM's proxy settings. */
public class BackendTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	private static byte[] read(HttpURLConnection c) throws IOException {
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static String call(String url, String jsonstr) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("jsonstr=" + URLEncoder.encode(jsonstr, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		}
		return new String(read(c), StandardCharsets.UTF_8);
	}

	private static JsonObject obj(String url, String jsonstr) throws IOException {
		return JsonParser.parseString(call(url, jsonstr)).getAsJsonObject();
	}

	@Test
	public void registerWithTheSentCodeThenLogIn() throws IOException {
		String phone = "13512345678";
		assertEquals(1, obj("http://app-server.example/interface.php?action=verify", "{\"phone\":\"" + phone + "\",\"type\":1}").get("state").getAsInt());
		String code = Backend.verifyCode(phone);
		assertNotNull(code);

		String form = "{\"email\":\"\",\"password\":\"pw1234\",\"phone\":\"" + phone + "\",\"nickname\":\"新来的小白\",\"captcha\":\"%s\"}";
		assertEquals(0, obj("http://app-server.example/interface.php?action=register", String.format(form, "x" + code)).get("state").getAsInt());
		JsonObject reg = obj("http://app-server.example/interface.php?action=register", String.format(form, code));
		assertEquals(1, reg.get("state").getAsInt());

		JsonObject login = obj("http://server.example/interface.php?action=login", "{\"password\":\"pw1234\",\"phone\":\"" + phone + "\"}");
		assertEquals(1, login.get("state").getAsInt());
		assertEquals(reg.get("uid").getAsString(), login.get("uid").getAsString());
		assertEquals("新来的小白", login.get("nickname").getAsString());

		assertEquals(0, obj("http://server.example/interface.php?action=login", "{\"password\":\"wrong\",\"phone\":\"" + phone + "\"}").get("state").getAsInt());
		assertEquals(9, obj("http://server.example/interface.php?action=login", "{\"password\":\"111111\",\"phone\":\"18600186005\"}").get("state").getAsInt());
	}

	@Test
	public void praiseTogglesAndAReplyNotifiesTheAuthor() throws IOException {
		String praise = "http://api.example/interface.php?action=praise";
		assertEquals(1, obj(praise, "{\"uid\":\"1003\",\"tid\":5006}").get("state").getAsInt());
		assertEquals(2, obj(praise, "{\"uid\":\"1003\",\"tid\":\"5006\"}").get("state").getAsInt());

		String number = "http://licai.example/interface.php?action=get_notification_number";
		int before = obj(number, "{\"uid\":\"1004\"}").getAsJsonObject("data").get("number").getAsInt();
		JsonObject r = obj("http://app-server.example/interface.php?action=addpostcomment",
				"{\"uid\":\"1002\",\"fid\":\"37\",\"message\":\"学习了\",\"tid\":\"5007\"}");
		assertEquals(1, r.get("state").getAsInt());
		assertEquals(before + 1, obj(number, "{\"uid\":\"1004\"}").getAsJsonObject("data").get("number").getAsInt());

		JsonArray list = obj("http://api.licai.example/interface.php?action=get_user_notifications",
				"{\"uid\":\"1004\",\"page_no\":\"1\",\"page_size\":\"20\"}").getAsJsonObject("data").getAsJsonArray("notifications");
		JsonObject newest = list.get(0).getAsJsonObject();
		assertEquals("学习了", newest.getAsJsonObject("post").get("message").getAsString());
		assertEquals("5007", newest.getAsJsonObject("thread").get("tid").getAsString());
		String nid = newest.getAsJsonObject("post").get("nid").getAsString();
		obj("http://api.licai.example/interface.php?action=update_notification_status", "{\"uid\":\"1004\",\"type\":\"1\",\"nid\":\"" + nid + "\"}");
		assertEquals(before, obj(number, "{\"uid\":\"1004\"}").getAsJsonObject("data").get("number").getAsInt());
	}

	@Test
	public void quotesOverHttpsKeepTheUsersPinnedOrder() throws IOException {
		String list = "https://quotes.example/interface.php?action=get_price_list";
		JsonObject before = obj(list, "{\"uid\":\"1001\",\"category\":\"default\"}");
		assertEquals("黄金", before.getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals(1, obj("https://quotes.example/interface.php?action=sort_product",
				"{\"uid\":\"1001\",\"label\":\"CONC\",\"category\":\"default\"}").get("state").getAsInt());
		assertEquals("美原油", obj(list, "{\"uid\":\"1001\",\"category\":\"default\"}").getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("黄金", obj(list, "{\"uid\":\"1002\",\"category\":\"default\"}").getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
	}

	@Test
	public void anUploadedAvatarIsServedBack() throws IOException {
		byte[] photo = Backend.png(0x336699);
		String boundary = "----b0undary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"jsonstr\"\r\n\r\n{\"uid\":\"1002\"}\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"head.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.writeBytes(photo);
		body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/interface.php?action=upavatar").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toByteArray());
		}
		JsonObject r = JsonParser.parseString(new String(read(c), StandardCharsets.UTF_8)).getAsJsonObject();
		assertEquals(1, r.get("state").getAsInt());
		String avatar = r.get("avatar").getAsString();
		assertArrayEquals(photo, read((HttpURLConnection) new URL(avatar).openConnection()));
		assertTrue(call("http://server.example/interface.php?action=login", "{\"password\":\"abc123\",\"phone\":\"13900139002\"}").contains(avatar));
	}
}
