package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN of the app's own server, which can't be had here: a small working replacement written
 * from the app's calls. It serves users, shops and listings from data.json (beside this folder),
 * keeps what the app posts in memory, and answers on 127.0.0.1 only. Signing in with the
 * marketplace is a sign-in service, so its page here is a plain stand-in that takes a login name.
 * Each device (android_id) is remembered with the login name it signed in with.
 */
public class StubServer {
	private static final List<String> PAGES = Arrays.asList("", "search.php", "advanceSearch.php", "category.php",
			"sub_category.php", "cart.php", "favorites.php", "wait.php", "listing.php");
	private final HttpServer http;
	private final String base;
	private final JSONArray users;
	private final JSONArray listings;
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

	/** Starts on the port given (0: any free one) and points the app's setting at it. */
	public static StubServer start(int port) throws IOException, JSONException {
		StubServer server = new StubServer(port);
		System.setProperty("etsy.server.port", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	private StubServer(int port) throws IOException, JSONException {
		InputStream in = StubServer.class.getResourceAsStream("/data.json");
		JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		users = data.getJSONArray("users");
		listings = data.getJSONArray("listings");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The login name a device signed in with, or null. */
	public String userOf(String androidId) {
		return devices.get(androidId);
	}

	public void signIn(String androidId, String loginName) {
		devices.put(androidId, loginName);
	}

	/** The shop of a user, or null when the user has none. */
	public JSONObject shopOf(String loginName) {
		JSONObject user = user(loginName);
		return user == null ? null : user.optJSONObject("shop");
	}

	/** The listings uploaded to or given for a shop, in order. */
	public List<JSONObject> listingsOf(String shopId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < listings.length(); i++) {
			if (shopId.equals(listings.optJSONObject(i).optString("shop_id"))) {
				found.add(listings.optJSONObject(i));
			}
		}
		return found;
	}

	/** The bytes of a listing's image, as uploaded. */
	public byte[] image(JSONObject listing) {
		return images.get("listing" + listing.optString("listing_id"));
	}

	private JSONObject user(String loginName) {
		for (int i = 0; loginName != null && i < users.length(); i++) {
			if (loginName.equals(users.optJSONObject(i).optString("login_name"))) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		parseQuery(exchange.getRequestURI().getRawQuery(), p);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], p, files);
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8), p);
		}
		String device = p.get("android_id");
		String action = p.getOrDefault("action", "");
		if (path.equals("/")) {
			JSONObject answer = new JSONObject().put("s", devices.containsKey(device));
			if (action.equals("getRequestUrl")) {
				answer.put("s", true).put("u", base + "signin.php?android_id=" + device);
			}
			json(exchange, answer);
		} else if (path.equals("/ajax.php")) {
			json(exchange, new JSONObject().put("status", devices.containsKey(device))
					.put("loginname", devices.getOrDefault(device, "")));
		} else if (path.equals("/makeApiRequest.php") || path.equals("/signin.php")) {
			signInPage(exchange, device, p.get("name"));
		} else if (path.equals("/app/ajax.php")) {
			json(exchange, ajax(action, device, p, files));
		} else if (path.equals("/app/image.php") && images.containsKey(p.get("id"))) {
			send(exchange, 200, "image/png", images.get(p.get("id")));
		} else if (path.startsWith("/app/") && PAGES.contains(path.substring(5))) {
			page(exchange, path.substring(5), device, p);
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject ajax(String action, String device, Map<String, String> p, Map<String, byte[]> files)
			throws JSONException {
		String login = devices.get(device);
		JSONObject shop = shopOf(login);
		JSONObject answer = new JSONObject().put("status", login != null);
		if (login == null) {
			return answer;
		}
		if (action.equals("findAllUserShops")) {
			if (shop == null) {
				return answer.put("status", false);
			}
			JSONArray templates = shop.getJSONArray("ShippingTemplates");
			return answer.put("shop", new JSONObject(shop.toString()).put("shoppingTemplatesCount", templates.length()));
		} else if (action.equals("validateAllPermisions")) {
			// the status above already tells whether the device is signed in
		} else if (action.equals("disconnectEtsy")) {
			devices.remove(device);
		} else if (action.equals("saveFeedback")) {
			Map<String, String> note = new HashMap<String, String>();
			note.put("email", p.get("email"));
			note.put("feedback", p.get("feedback"));
			note.put("login_name", login);
			feedback.add(note);
		} else if (shop == null || p.containsKey("shop_id") && !shop.getString("shop_id").equals(p.get("shop_id"))) {
			// every other action changes the user's own shop
			return answer.put("status", false);
		} else if (action.equals("safeShopInfo")) {
			shop.put("title", p.get("title")).put("announcement", p.get("announcement"))
					.put("sale_message", p.get("message"));
		} else if (action.equals("safeShopPolicies")) {
			for (String key : new String[] { "policy_welcome", "policy_payment", "policy_shipping",
					"policy_refunds", "policy_additional", "policy_seller_info" }) {
				shop.put(key, p.get(key));
			}
		} else if (action.equals("uploadShopBanner") && files.containsKey("image")) {
			String id = "banner" + shop.getString("shop_id") + "-" + images.size();
			images.put(id, files.get("image"));
			shop.put("image_url_760x100", base + "app/image.php?id=" + id);
		} else if (action.equals("removeBanner")) {
			shop.put("image_url_760x100", "");
		} else if (action.equals("creatListing") && files.containsKey("image")) {
			JSONObject listing = new JSONObject();
			for (String key : new String[] { "title", "description", "price", "quantity", "tags", "materials",
					"category", "who_made", "when_made", "recepient", "occassion", "shipping_id", "state" }) {
				listing.put(key, p.get(key));
			}
			String id = String.valueOf(listings.length() + 1);
			images.put("listing" + id, files.get("image"));
			listings.put(listing.put("listing_id", id).put("shop_id", shop.getString("shop_id"))
					.put("image", base + "app/image.php?id=listing" + id));
			answer.put("listing_id", id);
		} else {
			answer.put("status", false);
		}
		return answer;
	}

	private void signInPage(HttpExchange exchange, String device, String name) throws IOException {
		String html;
		if (name != null && !name.trim().isEmpty()) {
			devices.put(device, name.trim());
			html = "<p>Signed in as " + escape(name.trim()) + ".</p><script>Android.EtsyValidated('"
					+ js(name.trim()) + "');</script>";
		} else {
			html = "<h3>Sign in (stand-in of the marketplace's sign-in)</h3><form><input type=hidden name=android_id value='"
					+ escape(String.valueOf(device)) + "'><input name=name placeholder='Login name'><button>Sign in</button></form>";
		}
		send(exchange, 200, "text/html", html(html));
	}

	/** The pages: listings that match the parameters, with links that call the app's bridge. */
	private void page(HttpExchange exchange, String name, String device, Map<String, String> p)
			throws IOException, JSONException {
		String login = devices.get(device);
		JSONObject user = user(login);
		String query = p.getOrDefault("query", "").toLowerCase();
		boolean byTags = "Tags".equals(p.get("searchby"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		String html = "";
		boolean basket = name.equals("cart.php") || name.equals("favorites.php");
		if (basket && user == null) {
			send(exchange, 200, "text/html", html("<script>Android.changeActivity();</script>"));
			return;
		}
		JSONArray wanted = user == null ? null : user.optJSONArray(name.equals("cart.php") ? "cart" : "favorites");
		for (int i = 0; i < listings.length(); i++) {
			JSONObject l = listings.getJSONObject(i);
			String words = byTags ? l.optString("tags") : l.optString("title") + " " + l.optString("description");
			String category = p.getOrDefault("categoryname", p.get("category"));
			boolean match = "active".equals(l.optString("state"));
			if (basket) {
				match &= wanted != null && wanted.toString().contains("\"" + l.optString("listing_id") + "\"");
			} else if (name.equals("search.php") || name.equals("advanceSearch.php")) {
				match &= words.toLowerCase().contains(query);
			}
			if (category != null && !category.equals("All")) {
				match &= category.equals(l.optString("category"));
			}
			if (p.containsKey("subcategoryname")) {
				match &= p.get("subcategoryname").equals(l.optString("subcategory"));
			}
			if (match) {
				found.add(l);
			}
		}
		if (name.equals("wait.php")) {
			html = "<p>Please wait...</p>";
		} else if (name.equals("listing.php")) {
			for (int i = 0; i < listings.length(); i++) {
				JSONObject l = listings.getJSONObject(i);
				if (l.optString("listing_id").equals(p.get("listing_id"))) {
					html = "<script>Android.changeTitle('" + js(l.optString("title")) + "');</script>"
							+ row(l) + "<p>" + escape(l.optString("description")) + "</p>";
				}
			}
		} else {
			String sort = p.getOrDefault("sorton", "");
			Comparator<JSONObject> byPrice = Comparator.comparingDouble(l -> Double.parseDouble(l.optString("price", "0")));
			if (sort.startsWith("Price (Lowest")) {
				found.sort(byPrice);
			} else if (sort.startsWith("Price (Highest")) {
				found.sort(byPrice.reversed());
			} else {
				Collections.reverse(found);
			}
			for (JSONObject l : found) {
				html += row(l);
			}
			if (found.isEmpty()) {
				html = "<p>No items found.</p>";
			}
			if (name.equals("search.php")) {
				html += "<p><a href=\"javascript:Android.switchToOtherActivity('com.shopping.etsy.ADVANCEDSEARCH')\">Advanced search</a></p>";
			} else if (name.isEmpty()) {
				html += "<p><a href=\"javascript:Android.loadAnotherUrl('Jewelry', '" + base
						+ "app/category.php?categoryname=Jewelry')\">More jewelry</a></p>";
			}
		}
		send(exchange, html.isEmpty() ? 404 : 200, "text/html", html(html));
	}

	private String row(JSONObject l) {
		String link = base + "app/listing.php?listing_id=" + l.optString("listing_id");
		String image = l.optString("image").isEmpty() ? "" : "<img src=\"" + escape(l.optString("image")) + "\" width=120>";
		return "<div>" + image + "<a href=\"" + link + "\">"
				+ escape(l.optString("title")) + "</a> $" + escape(l.optString("price"))
				+ " <button onclick=\"Android.shareIt('" + escape(js(l.optString("title") + " " + link))
				+ "')\">Share</button> <button onclick=\"Android.CheckOutOnEtsy('" + link
				+ "')\">Buy</button></div>";
	}

	private static byte[] html(String body) {
		return ("<!DOCTYPE html><html><head><meta charset=utf-8></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/** A text to put between single quotes in JavaScript. */
	private static String js(String text) {
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}

	private static void json(HttpExchange exchange, JSONObject answer) throws IOException {
		send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Decodes leniently: some screens send spaces and other characters unencoded. */
	private static void parseQuery(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				into.put(key, value);
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
			Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (split < 0 || nameAt < 0 || nameAt > split) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(split + 4, part.length() - 2);
			if (part.substring(0, split).contains("filename=")) {
				files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}
}
