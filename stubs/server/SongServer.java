package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for the song server the app calls, for tests and local runs. It serves the paths of
 * the app's API (songs paged by version, backgrounds, activation, lyrics AES-encrypted with the
 * app's key, feedback) and the song files under /files/, on 127.0.0.1. Data is read from
 * stubs/data (relative to the working directory) or the system property "songserver.data": songs.tsv
 * and backgrounds.tsv (tab separated, header line), lyrics/NUMBER.txt (the lyric as plain UTF-8 in
 * the karaoke text format) and files/ (served as stored). The licence check always refuses; a card
 * payment succeeds only for a card a test has set paid.
 * Run alone: java stubs/server/SongServer.java [port]
 */
public class SongServer {
	private final File data = new File(System.getProperty("songserver.data", "stubs/data"));
	private final HttpServer server;
	private final Map<String, String> clients = new ConcurrentHashMap<>();
	private final Set<String> paidCards = ConcurrentHashMap.newKeySet();
	private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
	private volatile int maxPageSize = Integer.MAX_VALUE;
	private volatile int failFromPage = Integer.MAX_VALUE;

	private SongServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes any free port. */
	public static SongServer start(int port) throws IOException {
		return new SongServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Test hook: card payments with this card number answer SUCCESS from now on. */
	public void setCardPaid(String cardNumber) {
		paidCards.add(cardNumber);
	}

	/** Test hook: at most this many songs a page, as a server that caps the asked page size. */
	public void setMaxPageSize(int maxPageSize) {
		this.maxPageSize = maxPageSize;
	}

	/** Test hook: song pages from this one on answer an error, as a server lost in the middle of a sync. */
	public void setFailFromPage(int page) {
		this.failFromPage = page;
	}

	/** The feedbacks received, each the posted form fields by name. */
	public List<Map<String, String>> feedbacks() {
		return feedbacks;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		q.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/files/";
		String json;
		try {
			if (path.startsWith("/files/")) {
				File f = new File(data, path.substring(1));
				send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0], "application/octet-stream");
				return;
			}
			switch (path) {
			case "/api/songs":
				json = songs(q, base);
				break;
			case "/api/backgrounds":
				List<String> list = new ArrayList<>();
				for (Map<String, String> b : rows("backgrounds.tsv")) {
					list.add(json("id", Integer.valueOf(b.get("id")), "title", b.get("title"), "video_file", base + b.get("video_file"), "thumb", base + b.get("thumb")));
				}
				json = "{\"status\":\"SUCCESS\",\"backgrounds\":[" + String.join(",", list) + "]}";
				break;
			case "/api/active":
				json = json("status", "SUCCESS", "client_id", clients.computeIfAbsent(String.valueOf(q.get("android_id")), k -> String.valueOf(1001 + clients.size())));
				break;
			case "/api/getExpireDate":
				json = json("status", "SYSTEM_REJECTED");
				break;
			case "/api/mobileCardPayment":
				if (paidCards.contains(q.get("card_number"))) {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					long now = System.currentTimeMillis();
					json = json("status", "SUCCESS", "current_server_date", f.format(new Date(now)), "expiry_date", f.format(new Date(now + 30L * 24 * 3600 * 1000)));
				} else {
					json = json("status", "CARD_NOT_PAID");
				}
				break;
			case "/api/lyrics":
				String name = String.valueOf(q.get("lyric_file"));
				File file = new File(data, "lyrics/" + name.substring(name.lastIndexOf('/') + 1));
				json = file.isFile() ? json("status", "SUCCESS", "lyric", encrypt(lyric(file))) : json("status", "NOT_FOUND");
				break;
			case "/api/feedback":
				feedbacks.add(q);
				json = json("status", "SUCCESS");
				break;
			default:
				send(ex, 404, new byte[0], "text/plain");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = json("status", "ERROR");
		}
		send(ex, 200, json.getBytes(UTF_8), "application/json; charset=utf-8");
	}

	/** Songs with a version above the asked one, by version, one page of them. */
	private String songs(Map<String, String> q, String base) throws IOException {
		int version = Integer.parseInt(q.getOrDefault("version", "0"));
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		int size = Math.min(Integer.parseInt(q.getOrDefault("pagesize", "500")), maxPageSize);
		if (page >= failFromPage) {
			throw new IOException("page " + page + " lost");
		}
		List<Map<String, String>> rows = rows("songs.tsv");
		rows.sort(Comparator.comparingInt(r -> Integer.parseInt(r.get("version"))));
		int max = 0;
		int newVersion = 0;
		List<String> songs = new ArrayList<>();
		for (Map<String, String> r : rows) {
			int v = Integer.parseInt(r.get("version"));
			max = Math.max(max, v);
			// new songs start at the lowest version among the songs marked new
			if ("1".equals(r.get("is_new")) && (newVersion == 0 || v < newVersion)) {
				newVersion = v;
			}
			if (v <= version) {
				continue;
			}
			String n = r.get("number");
			String type = r.get("karaoke_type");
			String ext = "midi".equals(type) ? ".mid" : "mtv".equals(type) ? ".mp4" : ".mp3";
			songs.add(json("number", n, "title", r.get("title"), "title_shortcut", shortcut(r.get("title")),
					"title_search", search(r.get("title")), "title_search2", "", "music_by", r.get("music_by"),
					"lyric_by", r.get("lyric_by"), "karaoke_type", type, "karaoke_file", base + n + ext, "version", v,
					"singer", r.get("singer"), "singer_search", search(r.get("singer")), "language", r.get("language"),
					"is_free", Integer.valueOf(r.get("is_free")), "is_new", Integer.valueOf(r.get("is_new")),
					"short_lyric", lyric(new File(data, "lyrics/" + n + ".txt")).split("\n")[4],
					"lyric_file", base + n + ".txt", "genre", r.get("genre"), "genre_search", r.get("genre_search"),
					"karaoke_track", Integer.valueOf(r.get("karaoke_track"))));
		}
		int from = Math.min((page - 1) * size, songs.size());
		int to = Math.min(from + size, songs.size());
		return "{\"status\":\"SUCCESS\",\"is_end\":" + (to >= songs.size() ? 1 : 0) + ",\"version\":" + max
				+ ",\"new_songs_version\":" + newVersion + ",\"songs\":[" + String.join(",", songs.subList(from, to)) + "]}";
	}

	/** The lyric text without its word times. */
	private static String lyric(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), UTF_8).replaceAll("\\[\\d+\\]", "");
	}

	private static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("a1b2c3d4e5f6g7h8".getBytes(UTF_8), "AES"),
				new IvParameterSpec("fedcba9876543210".getBytes(UTF_8)));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
	}

	/** Lower case without Vietnamese marks, the app's search form. */
	private static String search(String s) {
		return Normalizer.normalize(s.toLowerCase().replace('đ', 'd'), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/** The first letters of the words. */
	private static String shortcut(String s) {
		StringBuilder sb = new StringBuilder();
		for (String w : search(s).split(" ")) {
			sb.append(w.charAt(0));
		}
		return sb.toString();
	}

	private List<Map<String, String>> rows(String file) throws IOException {
		List<String> lines = Files.readAllLines(new File(data, file).toPath(), UTF_8);
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isEmpty()) {
				String[] cells = line.split("\t");
				Map<String, String> row = new HashMap<>();
				for (int i = 0; i < head.length; i++) {
					row.put(head[i], cells[i]);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String p : s.split("&")) {
				int i = p.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
			}
		}
		return map;
	}

	/** A JSON object of name/value pairs; strings are quoted, numbers are not. */
	private static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(quote((String) kv[i])).append(':');
			sb.append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : kv[i + 1]);
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		SongServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Song server at http://127.0.0.1:" + server.port() + "/");
	}
}
