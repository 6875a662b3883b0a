/*
 * A stand-in for the school's server, for tests and the start on this machine (the real one is not
 * reachable here). It answers the requests the app makes, on 127.0.0.1 and a free port, from the
 * data beside it in stubs/school/: data.json (accounts, textbooks, chapters, wrong answers),
 * pages/<questionId>.html and picture.png (every answer's original picture). Tokens, uploaded
 * pictures and sync times are kept in memory only.
 */
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolServer {
	private static final String DIR = "stubs/school/";
	private static final List<String> OPS = Arrays.asList("/cloudmate/mobile/StudentGetUserClass.action?getUserClass",
			"/cloudmate/mobile/StudentGetChapter.action?getChapterByUser",
			"/cloudmate/mobile/StudentUserError.action?getUserErrorListByChapterSection",
			"/cloudmate/mobile/StudentUserError.action?submitUserError",
			"/service/mobile/StudentUserError.action?downloadUserError");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

	private final HttpServer server;
	private final JSONArray accounts;
	/** tokenId -> account */
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	/** wrong answer -> its uploaded edited picture */
	private final Map<JSONObject, byte[]> edited = new HashMap<JSONObject, byte[]>();

	private SchoolServer() throws IOException {
		try {
			accounts = new JSONObject(new String(read("data.json"), StandardCharsets.UTF_8)).getJSONArray("accounts");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	public static SchoolServer start() throws IOException {
		SchoolServer s = new SchoolServer();
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/service/files/")) {
				// /service/files/<userId>/<assignmentId>/<questionId>.zip
				String[] p = path.split("/");
				JSONObject q = null;
				for (int i = 0; i < accounts.length(); i++) {
					if (accounts.getJSONObject(i).getString("userId").equals(p[3])) {
						q = find(accounts.getJSONObject(i), p[4], p[5].replace(".zip", ""));
					}
				}
				if (q == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				send(ex, zip(q), "application/zip");
				return;
			}
			String op = path + "?" + String.valueOf(ex.getRequestURI().getQuery()).replace("=", "");
			Map<String, String> p = params(ex);
			JSONObject user = tokens.get(p.get("tokenId"));
			JSONObject out = new JSONObject().put("resultCode", 1);
			if (op.equals("/cloudmate/mobile/StudentLogin.action?login")) {
				login(p, out);
			} else if (!OPS.contains(op)) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			} else if (user == null) {
				out.put("resultCode", 0).put("msg", "Invalid tokenId, please log in again");
			} else if (op.endsWith("getUserClass")) {
				JSONArray list = new JSONArray();
				JSONArray books = user.getJSONArray("textbooks");
				for (int i = 0; i < books.length(); i++) {
					list.put(new JSONObject(books.getJSONObject(i),
							new String[] {"category", "schemaId", "subjectId", "subjectName", "textName", "textId"}));
				}
				out.put("schemaTextList", list);
			} else if (op.endsWith("getChapterByUser")) {
				out.put("chapterAndSectionList", chapters(user));
			} else if (op.endsWith("getUserErrorListByChapterSection")) {
				String c = p.get("chapterId");
				String s = p.get("sectionId");
				JSONArray list = new JSONArray();
				JSONArray errors = user.getJSONArray("userErrorList");
				for (int i = 0; i < errors.length(); i++) {
					JSONObject q = errors.getJSONObject(i);
					if ((c.equals("-1") || c.equals(q.getString("chapterId")))
							&& (s.equals("-1") || s.equals(q.getString("sectionId")))) {
						list.put(q);
					}
				}
				out.put("userErrorList", list);
			} else {
				JSONObject q = find(user, p.get("assignmentId"), p.get("questionId"));
				if (q == null) {
					out.put("resultCode", 0).put("msg", "No such wrong answer");
				} else if (op.endsWith("downloadUserError")) {
					out.put("fileUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/service/files/"
							+ user.getString("userId") + "/" + q.getString("assignmentId") + "/" + q.getString("questionId") + ".zip");
				} else {
					edited.put(q, p.get("file").getBytes(StandardCharsets.ISO_8859_1));
					q.put("syncTime", String.valueOf(System.currentTimeMillis() / 1000));
				}
			}
			send(ex, out.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void login(Map<String, String> p, JSONObject out) throws JSONException {
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (!a.getString("account").equals(p.get("account"))) {
				continue;
			}
			if (!a.getString("pwd").equals(p.get("pwd"))) {
				out.put("resultCode", 0).put("msg", "Wrong password");
				return;
			}
			String tokenId = UUID.randomUUID().toString().replace("-", "");
			tokens.put(tokenId, a);
			out.put("tokenId", tokenId).put("userId", a.getString("userId")).put("userName", a.getString("userName"));
			return;
		}
		out.put("resultCode", 0).put("msg", "Account does not exist");
	}

	/** one {chapterList, sectionList} per textbook of the user */
	private static JSONArray chapters(JSONObject user) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray books = user.getJSONArray("textbooks");
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			JSONArray chapterList = new JSONArray();
			JSONArray sectionList = new JSONArray();
			JSONArray bookChapters = book.getJSONArray("chapters");
			for (int j = 0; j < bookChapters.length(); j++) {
				JSONObject c = bookChapters.getJSONObject(j);
				chapterList.put(new JSONObject(c, new String[] {"chapterId", "chapterName"})
						.put("schemaId", book.getString("schemaId")).put("subjectId", book.getString("subjectId"))
						.put("textId", book.getString("textId")));
				JSONArray sections = c.getJSONArray("sections");
				for (int k = 0; k < sections.length(); k++) {
					sectionList.put(new JSONObject(sections.getJSONObject(k), new String[] {"sectionId", "sectionName"})
							.put("chapterId", c.getString("chapterId")));
				}
			}
			list.put(new JSONObject().put("chapterList", chapterList).put("sectionList", sectionList));
		}
		return list;
	}

	private static JSONObject find(JSONObject user, String assignmentId, String questionId) throws JSONException {
		JSONArray errors = user.getJSONArray("userErrorList");
		for (int i = 0; i < errors.length(); i++) {
			JSONObject q = errors.getJSONObject(i);
			if (q.getString("assignmentId").equals(assignmentId) && q.getString("questionId").equals(questionId)) {
				return q;
			}
		}
		return null;
	}

	/** the answer's zip: <questionId>.html, <questionId>_A.png and, once uploaded, <questionId>_E.png */
	private byte[] zip(JSONObject q) throws IOException, JSONException {
		String id = q.getString("questionId");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			entry(zip, id + ".html", read("pages/" + id + ".html"));
			entry(zip, id + "_A.png", read("picture.png"));
			if (edited.containsKey(q)) {
				entry(zip, id + "_E.png", edited.get(q));
			}
		}
		return buf.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** form fields, or multipart fields and files (file bytes kept as ISO-8859-1 text) */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> p = new HashMap<String, String>();
		if (type.startsWith("multipart/")) {
			for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
				int i = part.indexOf("\r\n\r\n");
				Matcher m = NAME.matcher(part);
				if (i > 0 && m.find()) {
					p.put(m.group(1), part.substring(i + 4, part.length() - 2));
				}
			}
			return p;
		}
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static byte[] read(String name) throws IOException {
		return Files.readAllBytes(Paths.get(DIR + name));
	}

	private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
