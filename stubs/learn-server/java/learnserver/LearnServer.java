/*
 * A stand-in for the app's learning server (http://learn.example/...), which can't be had here.
 * It answers the app's calls (manager/impl/LearnServerManagerImpl) from its seed data,
 * stubs/learn-server/data.json, and keeps what the requests change in memory until reset() or a
 * restart. An error is HTTP 500 with the header xkb-errmsg = Base64 of the message.
 */
package learnserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class LearnServer {

	/** The seed data, relative to the project's folder. */
	public static final Path SEED = Paths.get("stubs", "learn-server", "data.json");
	static final String HOST = "http://learn.example/";
	static final Gson GSON = new Gson();
	private static final String[] STAGES = { "primary", "junior", "senior" };

	private final HttpServer server;
	private final Path dataFile;
	private Seed data;

	private LearnServer(int port, Path dataFile) throws IOException {
		this.dataFile = dataFile;
		reset();
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on port with the seed data in dataFile. */
	public static LearnServer start(int port, Path dataFile) throws IOException {
		return new LearnServer(port, dataFile);
	}

	public void stop() {
		server.stop(0);
	}

	/** Drops every change (sessions, tokens, choices, records, comments, ...) and reloads the seed data. */
	public synchronized void reset() throws IOException {
		Seed seed = GSON.fromJson(Files.readString(dataFile), Seed.class);
		for (Course c : seed.courses) {
			for (Module m : c.modules) {
				m.course = c;
			}
		}
		data = seed;
		for (User u : seed.users) {
			addRecords(u, u.records);
		}
	}

	public static void main(String[] args) throws IOException {
		Path file = args.length > 0 ? Paths.get(args[0]) : SEED;
		start(80, file);
		System.out.println("learn server stand-in on port 80 with " + file);
	}

	// ---------------------------------------------------------------- seed data and state

	static class Seed {
		String newestVersion;
		List<User> users;
		List<Course> courses;
		List<Message> messages;
		List<Banner> banners;
		List<Theme> themes;
		Map<String, String> claims;
	}

	static class User {
		String username, password, displayName, color;
		/** course id -> choose time, the compulsory courses given and the electives chosen */
		Map<String, String> compulsory = new LinkedHashMap<>(), chosen = new LinkedHashMap<>();
		/** study records as the app uploads them: coursewareid, start_time, end_time (seconds) */
		List<JsonObject> records = new ArrayList<>();
		transient String token;
		transient boolean online;
		/** module id -> seconds studied, and -> end of the last study (seconds) */
		transient Map<String, Long> seconds = new HashMap<>(), last = new HashMap<>();
	}

	static class Course {
		String id, title, description, color;
		/** 1/3/5 compulsory, 2/4/6 elective of primary/junior/senior */
		int type;
		List<Module> modules;
	}

	static class Module {
		String id, title, description, color;
		/** type 1 SCORM, else video; score = credits; minutes = study needed to complete it */
		int type, score, minutes, clicks;
		Map<String, Integer> ratings = new HashMap<>();
		List<Comment> comments = new ArrayList<>();
		transient Course course;
	}

	static class Comment {
		String user, content;
	}

	static class Message {
		String user, title, content, createTime;
	}

	static class Banner {
		String color;
	}

	static class Theme {
		String name, color;
		Map<String, String> colors;
	}

	/** An answer shown to the user: HTTP 500 with xkb-errmsg. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Object answer;
			try {
				answer = answer(path, params(ex));
			} catch (Fail e) {
				answer = e;
			} catch (RuntimeException e) {
				e.printStackTrace();
				answer = new Fail("\u670d\u52a1\u5668\u9519\u8bef");
			}
			if (answer instanceof Fail) {
				byte[] msg = ((Fail) answer).getMessage().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("xkb-errmsg", Base64.getEncoder().encodeToString(msg));
				ex.sendResponseHeaders(500, -1);
				return;
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body;
			String type;
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip";
			} else if (answer instanceof String) {
				body = ((String) answer).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			} else {
				body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=UTF-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	/** The query and form fields, decoded in the charset the request names (UTF-8 if none). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Charset charset = type != null && type.contains("charset=")
				? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), charset),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), charset));
			}
		}
		return params;
	}

	private Object answer(String path, Map<String, String> p) {
		switch (path) {
		case "api-user-login.html":
			return login(p.get("username"), p.get("password"));
		case "api-user-logout.html":
			user(p.get("token"), true).online = false;
			return map();
		case "api-user-update_pass.html":
			return updatePassword(user(p.get("token"), true), p.get("original"), p.get("password"));
		case "api-index-banner.html":
			List<Object> banners = new ArrayList<>();
			for (int i = 1; i <= data.banners.size(); i++) {
				banners.add(map("imageUrl", HOST + "files/banner-" + i + ".png"));
			}
			return map("banners", banners);
		case "api-index-themes.html":
			return map("themes", data.themes.stream().map(t -> map("name", t.name, "imageUrl",
					HOST + "files/theme-" + t.name + ".png", "downloadUrl", HOST + "files/theme-" + t.name + ".zip"))
					.collect(Collectors.toList()));
		case "api-index-indexHotCoursesList.html": {
			List<Course> hot = new ArrayList<>(data.courses);
			hot.sort(Comparator.comparingInt(this::clicks).reversed());
			return page(user(p.get("token"), false), hot, p);
		}
		case "api-index-CoursesToCourseware.html": {
			int grade = number(p.get("grade"), 0), type = number(p.get("type"), 0);
			return page(user(p.get("token"), false), courses(c -> (grade < 1 || grade > 3 || grade(c) == grade)
					&& (type < 1 || type > 6 || c.type == type)), p);
		}
		case "api-index-selectcenter.html": {
			User u = user(p.get("token"), true);
			int grade = number(p.get("grade"), 0);
			return page(u, courses(c -> c.type % 2 == 0 && (grade < 1 || grade > 3 || grade(c) == grade)
					&& !u.chosen.containsKey(c.id)), p);
		}
		case "api-index-MyCourses.html": {
			User u = user(p.get("token"), true);
			String type = p.get("type");
			return page(u, courses(c -> !"1".equals(type) && u.compulsory.containsKey(c.id)
					|| !"0".equals(type) && u.chosen.containsKey(c.id)), p);
		}
		case "api-index-selectCourses.html":
		case "api-index-studentElectiveDel.html":
			return choose(user(p.get("token"), true), p, path.equals("api-index-selectCourses.html"));
		case "api-index-courses.html": {
			User u = user(p.get("token"), false);
			return map("modules", course(p.get("courseid")).modules.stream().map(m -> module(u, m))
					.collect(Collectors.toList()));
		}
		case "api-index-courseware.html": {
			Module m = module(p.get("moduleid"));
			m.clicks++;
			return map("comments", m.comments, "rank", rank(m.ratings.values()));
		}
		case "api-index-coursewareAddPinglun.html":
			return comment(user(p.get("token"), true), module(p.get("moduleid")), p.get("comment"));
		case "api-index-coursewareXingjiAdd.html": {
			User u = user(p.get("token"), true);
			Module m = module(p.get("moduleid"));
			int rank = number(p.get("rank"), 0);
			if (rank < 1 || rank > 5) {
				throw new Fail("\u8bc4\u5206\u987b\u4e3a1\u52305\u661f");
			}
			m.ratings.put(u.username, rank);
			return map();
		}
		case "api-index-offlineUploadStudyRecord.html":
			return upload(p.get("record"));
		case "api-index-LearningRecord.html":
			return footprints(user(p.get("token"), true));
		case "api-index-LearningRecordCourseware.html":
			return moduleFootprints(user(p.get("token"), true), course(p.get("moduleid")));
		case "api-index-study_progress.html":
			return progress(user(p.get("token"), true));
		case "api-index-checkversion":
			return map("downloadurl", older(p.get("version"), data.newestVersion)
					? HOST + "files/app-" + data.newestVersion + ".apk" : "");
		default:
			break;
		}
		if (path.startsWith("api-index-message-token-")) {
			User u = user(path.substring("api-index-message-token-".length()), true);
			return map("messages", data.messages.stream().filter(m -> m.user.equals(u.username))
					.map(m -> map("title", m.title, "content", m.content, "createTime", millis(m.createTime)))
					.collect(Collectors.toList()));
		}
		if (path.matches("api-index-learningClaim-grade-\\d+\\.html")) {
			String content = data.claims.get(path.replaceAll("\\D", ""));
			return content == null ? null : map("content", content);
		}
		if (path.startsWith("api-index-play-") && path.contains("-token-")) {
			int i = path.indexOf("-token-");
			user(path.substring(i + 7), true);
			Module m = find(path.substring("api-index-play-".length(), i));
			return m == null || m.type != 1 ? null : Media.page(m);
		}
		if (path.startsWith("files/")) {
			return file(path.substring(6));
		}
		return null;
	}

	// ---------------------------------------------------------------- the calls

	private Object login(String username, String password) {
		for (User u : data.users) {
			if (u.username.equals(username) && u.password.equals(password)) {
				if (u.token == null) {
					u.token = UUID.randomUUID().toString().replace("-", "");
				}
				u.online = true;
				return map("token", u.token, "avatar", HOST + "files/avatar-" + u.username + ".png",
						"displayName", u.displayName);
			}
		}
		throw new Fail("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef");
	}

	private Object updatePassword(User u, String original, String password) {
		if (!u.password.equals(original)) {
			throw new Fail("\u539f\u5bc6\u7801\u9519\u8bef");
		}
		u.password = password;
		return map();
	}

	/** Chooses (or drops) the electives courseids[0], courseids[1], ... for the user. */
	private Object choose(User u, Map<String, String> p, boolean choose) {
		List<Course> courses = new ArrayList<>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().matches("courseids\\[\\d+\\]")) {
				Course c = course(e.getValue().trim());
				if (c.type % 2 == 1) {
					throw new Fail("\u5fc5\u4fee\u8bfe\u7a0b\u4e0d\u80fd\u9009\u62e9");
				}
				if (!choose && !u.chosen.containsKey(c.id)) {
					throw new Fail("\u672a\u9009\u8be5\u8bfe\u7a0b\uff1a" + c.title);
				}
				courses.add(c);
			}
		}
		if (courses.isEmpty()) {
			throw new Fail("\u8bf7\u9009\u62e9\u8bfe\u7a0b");
		}
		for (Course c : courses) {
			if (choose) {
				u.chosen.putIfAbsent(c.id, format(System.currentTimeMillis()));
			} else {
				u.chosen.remove(c.id);
			}
		}
		return map();
	}

	private Object comment(User u, Module m, String comment) {
		if (comment == null || comment.trim().isEmpty()) {
			throw new Fail("\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
		}
		Comment c = new Comment();
		c.user = u.displayName;
		c.content = comment.trim();
		m.comments.add(0, c);
		return map();
	}

	/** record: the JSON of the app's RecordCommand, {token, record: [{coursewareid, start_time, end_time}]}. */
	private Object upload(String record) {
		JsonObject command;
		try {
			command = JsonParser.parseString(record).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail("\u5b66\u4e60\u8bb0\u5f55\u683c\u5f0f\u9519\u8bef");
		}
		JsonElement token = command.get("token");
		User u = user(token == null || token.isJsonNull() ? null : token.getAsString(), true);
		List<JsonObject> records = new ArrayList<>();
		if (command.has("record") && command.get("record").isJsonArray()) {
			command.getAsJsonArray("record").forEach(r -> records.add(r.getAsJsonObject()));
		}
		addRecords(u, records);
		return map();
	}

	private void addRecords(User u, List<JsonObject> records) {
		for (JsonObject r : records) {
			Module m = find(text(r, "coursewareid"));
			long start = number(text(r, "start_time"), 0L), end = number(text(r, "end_time"), 0L);
			if (m != null && end > start) {
				u.seconds.merge(m.id, end - start, Long::sum);
				u.last.merge(m.id, end, Math::max);
			}
		}
	}

	private Object footprints(User u) {
		Map<String, Object> stages = new LinkedHashMap<>();
		for (int grade = 1; grade <= 3; grade++) {
			int g = grade;
			stages.put(STAGES[grade - 1], courses(c -> grade(c) == g && chooseTime(u, c) != null).stream()
					.map(c -> map("id", c.id, "title", c.title, "score", credits(c), "chooseTime", chooseTime(u, c),
							"obtainedScore", obtained(u, c), "percentage", percentage(u, c),
							"duration", studied(u, c.modules) / 60))
					.collect(Collectors.toList()));
		}
		return map("courses", stages);
	}

	private Object moduleFootprints(User u, Course c) {
		return map("modules", c.modules.stream().map(m -> map("title", m.title, "score", m.score,
				"duration", studied(u, List.of(m)) / 60,
				"lastStudyTime", u.last.containsKey(m.id) ? format(u.last.get(m.id) * 1000) : "",
				"progress", progress(u, m))).collect(Collectors.toList()));
	}

	private Object progress(User u) {
		int credit = credit(u);
		long fewer = data.users.stream().filter(o -> o != u && credit(o) < credit).count();
		int compulsory = 0, compulsoryNeeded = 0, elective = 0, electiveNeeded = 0;
		for (Course c : data.courses) {
			if (u.compulsory.containsKey(c.id)) {
				compulsory += obtained(u, c);
				compulsoryNeeded += credits(c);
			} else if (u.chosen.containsKey(c.id)) {
				elective += obtained(u, c);
				electiveNeeded += credits(c);
			}
		}
		return map("credit", credit, "rank", data.users.size() < 2 ? 0 : (int) (fewer * 100 / (data.users.size() - 1)),
				"bi_credit", compulsory, "bixiu_hege_credit", compulsoryNeeded, "bi_progress", percent(compulsory, compulsoryNeeded),
				"xuan_credit", elective, "xuan_hege_credit", electiveNeeded, "xuan_progress", percent(elective, electiveNeeded));
	}

	/** A file behind a URL this server hands out: kind-id.extension. */
	private Object file(String name) {
		int dash = name.indexOf('-'), dot = name.lastIndexOf('.');
		if (dash < 0 || dot < dash) {
			return null;
		}
		String kind = name.substring(0, dash), id = name.substring(dash + 1, dot), ext = name.substring(dot + 1);
		Module m = find(id);
		Course c = data.courses.stream().filter(o -> o.id.equals(id)).findFirst().orElse(null);
		User u = data.users.stream().filter(o -> o.username.equals(id)).findFirst().orElse(null);
		Theme t = data.themes.stream().filter(o -> o.name.equals(id)).findFirst().orElse(null);
		int banner = id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0;
		switch (kind + "." + ext) {
		case "course.png":
			return c == null ? null : Media.png(c.color);
		case "module.png":
			return m == null ? null : Media.png(m.color);
		case "avatar.png":
			return u == null ? null : Media.png(u.color);
		case "banner.png":
			return banner < 1 || banner > data.banners.size() ? null : Media.png(data.banners.get(banner - 1).color);
		case "theme.png":
			return t == null ? null : Media.png(t.color);
		case "theme.zip":
			return t == null ? null : Media.theme(t);
		case "module.zip":
			return m == null || m.type != 1 ? null : Media.scorm(m);
		case "module.mp4":
			return m == null || m.type == 1 ? null : Media.video(m.color);
		case "app.apk":
			return id.equals(data.newestVersion) ? Media.apk(id) : null;
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- lookups and sums

	/** The user of an open session; null for a blank token unless one is required. */
	private User user(String token, boolean required) {
		if (token == null || token.trim().isEmpty()) {
			if (required) {
				throw new Fail("\u8bf7\u5148\u767b\u5f55");
			}
			return null;
		}
		for (User u : data.users) {
			if (token.equals(u.token) && u.online) {
				return u;
			}
		}
		throw new Fail("\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
	}

	private Course course(String id) {
		for (Course c : data.courses) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		throw new Fail("\u8bfe\u7a0b\u4e0d\u5b58\u5728");
	}

	private Module module(String id) {
		Module m = find(id);
		if (m == null) {
			throw new Fail("\u8bfe\u4ef6\u4e0d\u5b58\u5728");
		}
		return m;
	}

	private Module find(String id) {
		for (Course c : data.courses) {
			for (Module m : c.modules) {
				if (m.id.equals(id)) {
					return m;
				}
			}
		}
		return null;
	}

	private List<Course> courses(Predicate<Course> filter) {
		return data.courses.stream().filter(filter).collect(Collectors.toList());
	}

	/** One page (from 1) of size courses as the user sees them. */
	private Object page(User u, List<Course> courses, Map<String, String> p) {
		int page = Math.max(1, number(p.get("page"), 1)), size = number(p.get("size"), 20);
		return map("courses", courses.stream().skip((long) (page - 1) * Math.max(size, 0)).limit(Math.max(size, 0))
				.map(c -> map("id", c.id, "title", c.title, "description", c.description,
						"imageUrl", HOST + "files/course-" + c.id + ".png", "score", credits(c), "hitratio", clicks(c),
						"rank", rank(c.modules.stream().flatMap(m -> m.ratings.values().stream()).collect(Collectors.toList())),
						"elective", c.type % 2 == 1 ? "" : u != null && u.chosen.containsKey(c.id) ? "2" : "1",
						"learningstat", learningstat(u, c.modules)))
				.collect(Collectors.toList()));
	}

	private Map<String, Object> module(User u, Module m) {
		String download = HOST + "files/module-" + m.id + (m.type == 1 ? ".zip" : ".mp4");
		return map("id", m.id, "title", m.title, "description", m.description,
				"imageUrl", HOST + "files/module-" + m.id + ".png", "score", m.score, "hitratio", m.clicks,
				"rank", rank(m.ratings.values()), "type", m.type, "downloadUrl", download,
				"playUrl", m.type == 1 ? HOST + "api-index-play-" + m.id : download, "learningstat", learningstat(u, List.of(m)));
	}

	private static int grade(Course c) {
		return (c.type + 1) / 2;
	}

	private String chooseTime(User u, Course c) {
		return u.compulsory.containsKey(c.id) ? u.compulsory.get(c.id) : u.chosen.get(c.id);
	}

	private int clicks(Course c) {
		return c.modules.stream().mapToInt(m -> m.clicks).sum();
	}

	private static int credits(Course c) {
		return c.modules.stream().mapToInt(m -> m.score).sum();
	}

	private static int rank(Collection<Integer> ratings) {
		return (int) Math.round(ratings.stream().mapToInt(Integer::intValue).average().orElse(0));
	}

	private static long studied(User u, List<Module> modules) {
		return modules.stream().mapToLong(m -> u.seconds.getOrDefault(m.id, 0L)).sum();
	}

	/** Percent of the module's required minutes studied, at most 100. */
	private static int progress(User u, Module m) {
		return (int) Math.min(100, studied(u, List.of(m)) * 100 / Math.max(1, m.minutes * 60L));
	}

	/** 0 no user, 1 not studied, 2 studying, 3 every module complete. */
	private static int learningstat(User u, List<Module> modules) {
		if (u == null) {
			return 0;
		}
		if (studied(u, modules) == 0) {
			return 1;
		}
		return modules.stream().allMatch(m -> progress(u, m) == 100) ? 3 : 2;
	}

	private static int obtained(User u, Course c) {
		return c.modules.stream().filter(m -> progress(u, m) == 100).mapToInt(m -> m.score).sum();
	}

	private static int percentage(User u, Course c) {
		long done = 0, needed = 0;
		for (Module m : c.modules) {
			done += Math.min(studied(u, List.of(m)), m.minutes * 60L);
			needed += m.minutes * 60L;
		}
		return (int) percent(done, needed);
	}

	private int credit(User u) {
		return courses(c -> chooseTime(u, c) != null).stream().mapToInt(c -> obtained(u, c)).sum();
	}

	private static long percent(long part, long whole) {
		return whole == 0 ? 0 : part * 100 / whole;
	}

	/** Whether dotted version a is older than b. */
	private static boolean older(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = number(i < x.length ? x[i] : "", 0) - number(i < y.length ? y[i] : "", 0);
			if (d != 0) {
				return d < 0;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- small helpers

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static long number(String text, long otherwise) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}
}
