// Stand-in for the app's backend, which can't be had: a small working replacement for tests and local runs (stubs/README.md).
package stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stub.State.Achievement;
import stub.State.Category;
import stub.State.Comment;
import stub.State.Cooked;
import stub.State.Grant;
import stub.State.Image;
import stub.State.Item;
import stub.State.Notify;
import stub.State.Recipe;
import stub.State.Tip;
import stub.State.Topic;
import stub.State.User;

/**
 * Stand-in for the app's backend, for tests and local runs. The real server can't be had; this one
 * answers the app's calls (rest_3.0.php menus, image files, avatars, badges, print and share pages)
 * from an in-memory state seeded from stubs/seed.xml, in the reply formats of
 * shared/design/protocol.md.
 *
 * The app keeps its URLs (many *.example hosts). It reaches this server through the JVM proxy
 * settings: http.proxyHost=127.0.0.1 / http.proxyPort=getPort() for plain http (requests arrive
 * with absolute URLs and are routed by path and `menu`, whatever the host), and
 * https.proxyHost=127.0.0.1 / https.proxyPort=getTlsPort() for the https URLs (www.recipe-service.example):
 * that port answers CONNECT, terminates TLS with the key store target/stub-keystore.p12 (system
 * property stub.keystore) and passes the plain requests on to the http port.
 *
 * Only the JDK is used. Run alone: java -cp CLASSES stub.BackendServer [port [tlsPort]].
 */
public final class BackendServer {

	private static final String FILES = "http://files.recipe-service.example/";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
	private static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern AVATAR = Pattern.compile(".*/_user/(big|medium|small)/([^/]+)\\.jpg");
	private static final Pattern IMAGE = Pattern.compile(".*/(big|medium|small)Images/([^/]+)\\.(jpg|jpeg|png)");
	private static final Pattern TOPIC_IMAGE = Pattern.compile(".*/topicImages/(big|medium|small)/([^/]+)\\.png");
	private static final Pattern AMOUNT = Pattern.compile("(\\d+/\\d+|\\d+(?:[.,]\\d+)?|[½¼¾])(.*)");

	private final Path seedFile;
	private final Map<String, String> mails = new ConcurrentHashMap<>();
	private final Set<Socket> tunnels = ConcurrentHashMap.newKeySet();
	private final Object tlsLock = new Object();
	private final Random random = new Random();
	private State state;
	private HttpServer http;
	private ServerSocket tlsServer;
	private ExecutorService pool;
	private SSLContext sslContext;

	private BackendServer(Path seedFile) {
		this.seedFile = seedFile;
		this.state = State.load(seedFile);
	}

	/**
	 * Starts the stand-in on 127.0.0.1 (port 0 = any free port), seeded from stubs/seed.xml
	 * relative to the working directory or from the system property stub.seed. The TLS (CONNECT)
	 * port is free-chosen unless the system property stub.tlsPort names one.
	 */
	public static BackendServer start(int port) {
		return start(port, Integer.getInteger("stub.tlsPort", 0));
	}

	private static BackendServer start(int port, int tlsPort) {
		BackendServer server = new BackendServer(Path.of(System.getProperty("stub.seed", "stubs/seed.xml")));
		try {
			server.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-backend");
				t.setDaemon(true);
				return t;
			});
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			server.http = HttpServer.create(new InetSocketAddress(loopback, port), 50);
			server.http.createContext("/", server::handle);
			server.http.setExecutor(server.pool);
			server.http.start();
			server.tlsServer = new ServerSocket(tlsPort, 50, loopback);
			server.pool.execute(server::acceptTunnels);
		} catch (IOException e) {
			server.stop();
			throw new UncheckedIOException(e);
		}
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getTlsPort() {
		return tlsServer.getLocalPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		try {
			if (tlsServer != null) {
				tlsServer.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		for (Socket s : tunnels) {
			closeQuietly(s);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
	}

	/** Throws away every change and loads the seed file again. */
	public synchronized void reset() {
		state = State.load(seedFile);
		mails.clear();
	}

	/** The password last "mailed" to this address by register or passwordReminder, or null. */
	public String lastMail(String email) {
		return mails.get(email.trim().toLowerCase(Locale.ROOT));
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int tlsPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("stub.tlsPort", 0);
		BackendServer server = start(port, tlsPort);
		System.out.println("Backend stand-in: http proxy port " + server.getPort() + ", https (CONNECT) proxy port "
				+ server.getTlsPort() + ", seed " + server.seedFile.toAbsolutePath());
		Thread.currentThread().join();
	}

	//
	// HTTP
	//

	/** Query and form parameters of one request, merged. */
	private static final class Request {
		final String path;
		final Map<String, List<String>> params = new HashMap<>();

		Request(HttpExchange ex) throws IOException {
			URI uri = ex.getRequestURI();
			String p = uri.getRawPath();
			path = p == null || p.isEmpty() ? "/" : p;
			parse(uri.getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || !type.startsWith("multipart/"))) {
				parse(new String(body, UTF_8));
			}
		}

		private void parse(String text) {
			if (text == null) {
				return;
			}
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq));
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		String get(String name) {
			List<String> values = params.get(name);
			return values == null || values.isEmpty() ? "" : values.get(0);
		}

		/** A text field the app sends HTML-escaped. */
		String text(String name) {
			return Xml.unescapeHtml(get(name)).replace("\r\n", "\n").trim();
		}

		boolean flag(String name) {
			return "true".equalsIgnoreCase(get(name));
		}

		List<String> all(String name) {
			return params.getOrDefault(name, List.of());
		}
	}

	private record Reply(int status, String type, byte[] body) {
		static Reply xml(String xml) {
			return new Reply(200, "text/xml; charset=UTF-8", xml.getBytes(UTF_8));
		}

		static Reply image(byte[] bytes) {
			boolean png = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N';
			boolean jpeg = bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
			return new Reply(200, png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", bytes);
		}

		static Reply notFound() {
			return new Reply(404, "text/plain; charset=UTF-8", "Not found\n".getBytes(UTF_8));
		}
	}

	private void handle(HttpExchange ex) {
		try {
			Reply reply;
			try {
				Request q = new Request(ex);
				synchronized (this) {
					reply = route(q);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = new Reply(500, "text/plain; charset=UTF-8", ("Stand-in error: " + e + "\n").getBytes(UTF_8));
			}
			ex.getResponseHeaders().set("Content-Type", reply.type());
			boolean head = "HEAD".equals(ex.getRequestMethod());
			ex.sendResponseHeaders(reply.status(), head || reply.body().length == 0 ? -1 : reply.body().length);
			if (!head && reply.body().length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(reply.body());
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	private Reply route(Request q) {
		String path = q.path;
		Matcher m;
		if (path.endsWith("/rest_3.0.php")) {
			return Reply.xml(rest(q));
		}
		if (path.endsWith("/indexBlank.php")) {
			return page(q, true);
		}
		if (path.equals("/") || path.endsWith("/index.php")) {
			return page(q, false);
		}
		if (path.endsWith("/achievement.php")) {
			Achievement a = state.achievements.get(q.get("id"));
			return a == null ? Reply.notFound() : Reply.image(a.image);
		}
		if ((m = AVATAR.matcher(path)).matches()) {
			User u = state.users.get(m.group(2));
			return u == null || u.avatar == null ? Reply.notFound() : Reply.image(u.avatar);
		}
		if ((m = IMAGE.matcher(path)).matches()) {
			Object[] found = state.findImage(m.group(2));
			return found == null ? Reply.notFound() : Reply.image(((Image) found[1]).bytes);
		}
		if ((m = TOPIC_IMAGE.matcher(path)).matches()) {
			Topic t = state.topics.get(m.group(2));
			return t == null ? Reply.notFound() : Reply.image(t.image);
		}
		return Reply.notFound();
	}

	//
	// rest_3.0.php
	//

	private String rest(Request q) {
		String menu = q.get("menu");
		switch (menu) {
		case "login": return login(q);
		case "register": return register(q);
		case "passwordReminder": return passwordReminder(q);
		case "changePW": return changePassword(q);
		case "getUserStats": return userStats(q);
		case "getUserProfile": return userProfile(q);
		case "getCategories": return categories();
		case "getTopics": return topics();
		case "getCookingTips": return cookingTips();
		case "getActivityStream_3": return activityStream();
		case "search_2": return search(q);
		case "getRecipe": return recipeList(list(q.get("recipeID")));
		case "getTopic": {
			Topic t = state.topics.get(q.get("topicID"));
			return recipeList(t == null ? List.of() : list(t.recipes.toArray(new String[0])));
		}
		case "getCategory":
			return recipeList(newest(state.recipes.values().stream()
					.filter(r -> r.categories.contains(q.get("categoryID"))).toList(), 100));
		case "getFeatured":
			return recipeList(newest(state.recipes.values().stream().filter(r -> r.featured).toList(), 10));
		case "getNewestRecipes":
			return recipeList(newest(state.recipes.values(), 20));
		case "getBestOff":
			return recipeList(state.recipes.values().stream().filter(r -> !r.ratings.isEmpty())
					.sorted(Comparator.comparingInt(BackendServer::rating).reversed()
							.thenComparing(r -> -r.ratings.size()))
					.limit(10).toList());
		case "getRandom": return random(q);
		case "getFavorites": case "getOwnRecipes": case "getCookedRecipes": return userList(q, menu);
		case "setFavorite": case "setRating": case "setComment": case "setRecipeCooked": case "createRecipe":
		case "createCookingTip": case "createImage": case "uploadUserImage": case "deleteRecipe": case "deleteCookingTip":
		case "deleteImage": case "setMainImage": case "removeNotifictionMarker": {
			User me = auth(q);
			return me == null ? setter(false, false, "Login failed", 0) : write(q, menu, me);
		}
		case "recipeViewed": {
			Recipe r = state.recipes.get(q.get("recipeID"));
			if (r != null) {
				r.views++;
			}
			return setter(true, r != null, r == null ? "Unknown recipe" : "" + r.views, 0);
		}
		default:
			return setter(false, false, "Unknown menu " + menu, 0);
		}
	}

	/** The user named by u whose p is the login token (or the plain password), or null. */
	private User auth(Request q) {
		User u = state.users.get(q.get("u"));
		String p = q.get("p");
		if (u == null || p.isEmpty()) {
			return null;
		}
		return p.equals(u.token) || p.equals(u.password) || Xml.unescapeHtml(p).equals(u.password) ? u : null;
	}

	private static String setter(boolean login, boolean ok, String response, int newAchievements) {
		return new Xml().open("reply").empty("login", "result", "" + login)
				.empty("result", "value", "" + ok, "response", response, "newAchievements", "" + newAchievements).toString();
	}

	private static String result(boolean ok, String response) {
		return new Xml().open("reply").empty("result", "value", "" + ok, "response", response).toString();
	}

	//
	// Accounts
	//

	private String login(Request q) {
		User u = state.userByEmail(q.text("email"));
		Xml x = new Xml().open("reply");
		if (u == null || !u.password.equals(Xml.unescapeHtml(q.get("password")))) {
			return x.empty("login", "result", "false").toString();
		}
		return x.empty("login", "result", "true", "userId", u.id, "password", u.token, "username", u.name, "email", u.email).toString();
	}

	private String register(Request q) {
		String email = q.text("email");
		String name = q.text("name");
		List<String> errors = new ArrayList<>();
		if (!q.flag("agb")) {
			errors.add("Please accept the terms of use.");
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			errors.add("Please enter a valid e-mail address.");
		} else if (state.userByEmail(email) != null) {
			errors.add("This e-mail address is already registered.");
		}
		if (name.isEmpty()) {
			errors.add("Please enter a user name.");
		} else if (state.users.values().stream().anyMatch(u -> u.name.equalsIgnoreCase(name))) {
			errors.add("This user name is already taken.");
		}
		if (!errors.isEmpty()) {
			Xml x = new Xml().open("reply").empty("result", "value", "false").open("messages");
			errors.forEach(e -> x.text("message", e));
			return x.toString();
		}
		User u = new User();
		u.id = state.newId("u");
		u.email = email;
		u.name = name;
		u.password = State.newPassword();
		u.token = State.newToken();
		state.users.put(u.id, u);
		mail(u);
		return result(true, "");
	}

	private String passwordReminder(Request q) {
		User u = state.userByEmail(q.text("email"));
		if (u == null) {
			return result(false, "No user is registered with this e-mail address.");
		}
		mail(u);
		return result(true, "");
	}

	private void mail(User u) {
		mails.put(u.email.toLowerCase(Locale.ROOT), u.password);
		System.out.println("MAIL to " + u.email + ": " + u.password);
	}

	private String changePassword(Request q) {
		User u = state.users.get(q.get("u"));
		String newPassword = q.text("passwordNew");
		if (u == null || !u.password.equals(q.text("passwordOld")) || newPassword.isEmpty()) {
			return result(false, "");
		}
		u.password = newPassword;
		u.token = State.newToken();
		return result(true, u.token);
	}

	private String userStats(Request q) {
		User me = auth(q);
		Xml x = new Xml().open("userstats");
		if (me == null) {
			return x.empty("login", "result", "false").toString();
		}
		x.empty("login", "result", "true");
		x.open("favorites");
		for (Recipe r : state.recipes.values()) {
			if (r.favorites.contains(me.id)) {
				x.empty("favorite", "recipeID", r.id);
			}
		}
		x.close().open("ratings");
		for (Recipe r : state.recipes.values()) {
			if (r.ratings.containsKey(me.id)) {
				x.empty("rating", "recipeID", r.id, "rating", "" + r.ratings.get(me.id));
			}
		}
		x.close().open("lastcookedList");
		for (Recipe r : state.recipes.values()) {
			LocalDateTime last = lastCooked(r, me.id);
			if (last != null) {
				x.empty("lastcooked", "recipeID", r.id, "lastCooked", DAY.format(last));
			}
		}
		List<Notify> notifications = new ArrayList<>(me.notifications);
		Collections.reverse(notifications);
		notifications.sort(Comparator.comparing((Notify n) -> n.date).reversed());
		x.close().open("notifications", "new", "" + notifications.stream().filter(n -> n.isNew).count());
		for (Notify n : notifications) {
			x.empty("notify", "id", n.id, "pk", n.pk, "notificationType", n.notificationType, "type", n.type,
					"text", notifyText(n), "summary", n.summary, "date", DAY_TIME.format(n.date), "icon", n.type, "new", "" + n.isNew);
		}
		x.close().open("achievements");
		for (Achievement a : state.achievements.values()) {
			Grant g = me.achievements.get(a.id);
			x.empty("achievement", "achievementID", a.id, "name", a.name, "date", g == null ? "" : DAY.format(g.date),
					"assigned", "" + (g != null), "isNew", g != null && g.isNew ? "1" : "0");
		}
		return x.toString();
	}

	private String notifyText(Notify n) {
		String actor = userName(n.actorId);
		Recipe r = state.recipes.get(n.pk);
		switch (n.type) {
		case "comment": return actor + " wrote a comment";
		case "cooked": return actor + (r != null && State.COCKTAIL_BOOK.equals(r.cookbook) ? " mixed your cocktail" : " cooked your recipe");
		case "image": return actor + " added a picture";
		case "achievement": {
			Achievement a = state.achievements.get(n.pk);
			return "New achievement: " + (a == null ? n.pk : a.name);
		}
		default: return actor;
		}
	}

	private String userProfile(Request q) {
		User u = state.users.get(q.get("id"));
		Xml x = new Xml().open("reply");
		if (u != null) {
			x.open("userprofile", "id", u.id, "name", u.name,
					"recipeCount", "" + state.recipes.values().stream().filter(r -> r.authorId.equals(u.id)).count(),
					"cookingTipCount", "" + state.tips.values().stream().filter(t -> t.authorId.equals(u.id)).count());
			for (String id : u.achievements.keySet()) {
				x.empty("achievement", "achievementID", id);
			}
		}
		return x.toString();
	}

	private String userName(String id) {
		User u = state.users.get(id);
		return u == null ? "" : u.name;
	}

	//
	// Categories, topics, cooking tips
	//

	private String categories() {
		Xml x = new Xml().open("categories");
		for (Category c : state.categories.values()) {
			long count = state.recipes.values().stream().filter(r -> r.categories.contains(c.id)).count();
			x.open("category", "id", c.id, "recipeTypeID", c.cookbook, "recipeCount", "" + count).text("name", c.name).close();
		}
		return x.toString();
	}

	private String topics() {
		Xml x = new Xml().open("topics");
		Topic featured = state.topics.getOrDefault(state.featuredTopic,
				state.topics.isEmpty() ? null : state.topics.values().iterator().next());
		if (featured != null) {
			x.open("featured").text("featuredTopicID", featured.id).text("featuredSummary", featured.summary)
					.text("featuredDescription", featured.description).close();
		}
		for (Topic t : state.topics.values()) {
			x.open("topic", "id", t.id, "image", FILES + "topicImages/medium/" + t.id + ".png")
					.text("summary", t.summary).text("description", t.description).close();
		}
		return x.toString();
	}

	private String cookingTips() {
		Xml x = new Xml().open("cookingtips");
		for (Item t : newest(state.tips.values(), Integer.MAX_VALUE)) {
			x.open("cookingtip", "id", t.id).text("summary", t.summary).text("description", t.description)
					.text("commentCount", "" + t.comments.size()).text("author", userName(t.authorId)).text("authorPk", t.authorId);
			images(x, t);
			categories(x, t);
			comments(x, t);
			x.close();
		}
		return x.toString();
	}

	//
	// Recipe lists
	//

	/** One entry of a recipe list: the recipe or tip and its info line. */
	private record Entry(Item item, String infotext, String infoicon, String userId, LocalDateTime date) {
	}

	/** Plain list: info line = creation date, icon "new", user = author. */
	private String recipeList(List<Recipe> recipes) {
		List<Entry> entries = new ArrayList<>();
		for (Recipe r : recipes) {
			entries.add(new Entry(r, DAY.format(r.created), "new", r.authorId, r.created));
		}
		return entries(entries);
	}

	private String entries(List<Entry> entries) {
		Xml x = new Xml().open("recipes");
		for (Entry e : entries) {
			String userId = e.userId() == null || e.userId().isEmpty() ? e.item().authorId : e.userId();
			if (e.item() instanceof Recipe r) {
				recipe(x, r, e.infotext(), e.infoicon(), userId);
			} else {
				x.open("cookingtip", "id", e.item().id).text("infotext", e.infotext()).text("infoicon", e.infoicon())
						.text("summary", e.item().summary).text("infousername", userName(userId)).text("infouserid", userId).close();
			}
		}
		return x.toString();
	}

	private void recipe(Xml x, Recipe r, String infotext, String infoicon, String infoUserId) {
		x.open("recipe", "id", r.id, "rating", "" + rating(r), "createDate", STAMP.format(r.created), "recipeTypeID", r.cookbook);
		x.text("summary", r.summary).text("ingredients", r.ingredients).text("description", r.description)
				.text("portions", r.portions)
				.text("cookTime", minutes(r.cookTime)).text("cookTimeOriginal", r.cookTime)
				.text("preparationTime", minutes(r.preparationTime)).text("preparationTimeOriginal", r.preparationTime)
				.text("levelOfDifficulty", State.difficultyName(r.difficulty)).text("calorieProPortion", r.calories)
				.text("author", userName(r.authorId)).text("authorPk", r.authorId)
				.text("commentCount", "" + r.comments.size()).text("cookedCount", "" + r.cooked.size())
				.text("favoriteCount", "" + r.favorites.size());
		if (r.edited != null) {
			x.text("edited", DAY.format(r.edited));
		}
		x.text("infotext", infotext).text("infoicon", infoicon).text("infousername", userName(infoUserId)).text("infouserid", infoUserId);
		if (!r.images.isEmpty()) {
			x.open("mainImage");
			image(x, r.images.get(0));
			x.close();
		}
		images(x, r);
		categories(x, r);
		comments(x, r);
		x.open("cookingtips");
		for (String id : r.tips) {
			Tip t = state.tips.get(id);
			if (t != null) {
				x.open("cookingtip", "id", t.id).text("summary", t.summary).close();
			}
		}
		x.close().close();
	}

	private static String minutes(String raw) {
		return raw.matches("\\d+") ? raw + " min" : raw;
	}

	private void images(Xml x, Item item) {
		x.open("images");
		item.images.forEach(i -> image(x, i));
		x.close();
	}

	private void image(Xml x, Image i) {
		x.empty("image", "pk", i.pk, "small", FILES + "smallImages/" + i.pk + ".jpg", "medium", FILES + "mediumImages/" + i.pk + ".jpg",
				"big", FILES + "bigImages/" + i.pk + ".jpg", "username", userName(i.authorId), "authorPk", i.authorId, "date", DAY.format(i.date));
	}

	private void categories(Xml x, Item item) {
		x.open("categories");
		for (String id : item.categories) {
			Category c = state.categories.get(id);
			if (c != null) {
				x.empty("category", "id", c.id, "name", c.name);
			}
		}
		x.close();
	}

	private void comments(Xml x, Item item) {
		x.open("comments");
		for (Comment c : item.comments) {
			x.open("comment").text("date", ISO_DAY.format(c.date)).text("author", userName(c.authorId))
					.text("authorPk", c.authorId).text("description", c.text).close();
		}
		x.close();
	}

	/** Community average x 100. */
	private static int rating(Recipe r) {
		return (int) Math.round(r.ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0) * 100);
	}

	private static LocalDateTime lastCooked(Recipe r, String userId) {
		return r.cooked.stream().filter(c -> c.userId.equals(userId)).map(c -> c.date).max(Comparator.naturalOrder()).orElse(null);
	}

	private List<Recipe> list(String... ids) {
		List<Recipe> list = new ArrayList<>();
		for (String id : ids) {
			if (state.recipes.containsKey(id)) {
				list.add(state.recipes.get(id));
			}
		}
		return list;
	}

	private static <T extends Item> List<T> newest(Iterable<T> items, int limit) {
		List<T> list = new ArrayList<>();
		items.forEach(list::add);
		list.sort(Comparator.comparing((Item i) -> i.created).reversed());
		return list.subList(0, Math.min(limit, list.size()));
	}

	private String activityStream() {
		List<Entry> events = new ArrayList<>();
		for (Item item : state.allItems()) {
			events.add(new Entry(item, "New " + (item instanceof Recipe ? "recipe" : "cooking tip"), "new", item.authorId, item.created));
			for (Comment c : item.comments) {
				events.add(new Entry(item, "New comment", "comment", c.authorId, c.date));
			}
			for (Image i : item.images) {
				if (i.upload) {
					events.add(new Entry(item, "New picture", "image", i.authorId, i.date));
				}
			}
			if (item instanceof Recipe r) {
				for (Cooked c : r.cooked) {
					events.add(new Entry(r, State.COCKTAIL_BOOK.equals(r.cookbook) ? "Mixed" : "Cooked", "cooked", c.userId, c.date));
				}
			}
		}
		Collections.reverse(events);
		events.sort(Comparator.comparing(Entry::date).reversed());
		List<Entry> latest = new ArrayList<>();
		for (Entry e : events.subList(0, Math.min(30, events.size()))) {
			latest.add(new Entry(e.item(), e.infotext() + ", " + DAY.format(e.date()), e.infoicon(), e.userId(), e.date()));
		}
		return entries(latest);
	}

	private String userList(Request q, String menu) {
		User me = auth(q);
		if (me == null) {
			return new Xml().open("recipes").toString();
		}
		if (menu.equals("getCookedRecipes")) {
			List<Entry> entries = new ArrayList<>();
			for (Recipe r : state.recipes.values()) {
				LocalDateTime last = lastCooked(r, me.id);
				if (last != null) {
					entries.add(new Entry(r, DAY.format(last), "cooked", r.authorId, last));
				}
			}
			entries.sort(Comparator.comparing(Entry::date).reversed());
			return entries(entries);
		}
		boolean own = menu.equals("getOwnRecipes");
		return recipeList(newest(state.recipes.values().stream()
				.filter(r -> own ? r.authorId.equals(me.id) : r.favorites.contains(me.id)).toList(), Integer.MAX_VALUE));
	}

	private String random(Request q) {
		String cookbook = q.get("RecipeSearchReferenceTypeID");
		String category = q.get("RecipeSearchCategoryID");
		List<Recipe> matches = state.recipes.values().stream()
				.filter(r -> cookbook.isEmpty() || r.cookbook.equals(cookbook))
				.filter(r -> category.isEmpty() || r.categories.contains(category)).toList();
		return recipeList(matches.isEmpty() ? List.of() : List.of(matches.get(random.nextInt(matches.size()))));
	}

	private String search(Request q) {
		User me = auth(q);
		List<String> words = words(q.get("query"));
		List<String> excluded = words(q.get("RecipeSearchExclude"));
		String author = q.get("RecipeSearchAuthor").trim().toLowerCase(Locale.ROOT);
		String difficulty = q.get("RecipeSearchDifficultyID");
		String cookbook = q.get("RecipeSearchReferenceTypeID");
		String category = q.get("RecipeSearchCategoryID");
		int maxTime = q.get("RecipeSearchCooktime").matches("\\d+") ? Integer.parseInt(q.get("RecipeSearchCooktime")) : -1;
		Map<Recipe, Integer> hits = new LinkedHashMap<>();
		for (Recipe r : state.recipes.values()) {
			String id = me == null ? null : me.id;
			if (q.flag("RecipeSearchImageOnly") && r.images.isEmpty()
					|| q.flag("RecipeSearchOwnOnly") && (id == null || !r.authorId.equals(id))
					|| q.flag("RecipeSearchFavorites") && (id == null || !r.favorites.contains(id))
					|| q.flag("RecipeSearchCooked") && (id == null || lastCooked(r, id) == null)
					|| !difficulty.isEmpty() && !r.difficulty.equals(difficulty)
					|| maxTime >= 0 && leadingNumber(r.cookTime) > maxTime
					|| !cookbook.isEmpty() && !r.cookbook.equals(cookbook)
					|| !category.isEmpty() && !r.categories.contains(category)
					|| !author.isEmpty() && !userName(r.authorId).toLowerCase(Locale.ROOT).contains(author)) {
				continue;
			}
			String name = r.summary.toLowerCase(Locale.ROOT);
			String ingredients = r.ingredients.toLowerCase(Locale.ROOT);
			String description = r.description.toLowerCase(Locale.ROOT);
			if (excluded.stream().anyMatch(w -> name.contains(w) || ingredients.contains(w) || description.contains(w))) {
				continue;
			}
			int score = 0;
			boolean all = true;
			for (String w : words) {
				int s = 3 * count(name, w) + 2 * count(ingredients, w) + count(description, w);
				all &= s > 0;
				score += s;
			}
			if (all) {
				hits.put(r, score);
			}
		}
		List<Recipe> list = new ArrayList<>(hits.keySet());
		Comparator<Recipe> newestFirst = Comparator.comparing((Recipe r) -> r.created).reversed();
		Comparator<Recipe> order = switch (q.get("RecipeSearchSorting")) {
		case "name" -> Comparator.comparing((Recipe r) -> r.summary.toLowerCase(Locale.ROOT));
		case "rating" -> Comparator.comparingInt((Recipe r) -> -rating(r));
		case "date" -> newestFirst;
		case "cooked" -> Comparator.comparingInt((Recipe r) -> -r.cooked.size());
		case "favorited" -> Comparator.comparingInt((Recipe r) -> -r.favorites.size());
		default -> Comparator.comparingInt((Recipe r) -> -hits.get(r));
		};
		list.sort(order.thenComparing(newestFirst));
		return recipeList(list);
	}

	private static List<String> words(String text) {
		String t = text.trim().toLowerCase(Locale.ROOT);
		return t.isEmpty() ? List.of() : List.of(t.split("\\s+"));
	}

	private static int count(String text, String word) {
		int n = 0;
		for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
			n++;
		}
		return n;
	}

	private static int leadingNumber(String text) {
		Matcher m = Pattern.compile("\\d+").matcher(text);
		return m.lookingAt() ? Integer.parseInt(m.group()) : 0;
	}

	//
	// Writes (setter replies); me is authenticated
	//

	private String write(Request q, String menu, User me) {
		LocalDateTime now = LocalDateTime.now().withNano(0);
		switch (menu) {
		case "setFavorite": {
			Recipe r = state.recipes.get(q.get("recipeID"));
			String action = q.get("actionType");
			if (r == null || !action.equals("favorite") && !action.equals("unfavorite")) {
				return setter(true, false, "Unknown recipe or action", 0);
			}
			if (action.equals("favorite")) {
				r.favorites.add(me.id);
			} else {
				r.favorites.remove(me.id);
			}
			return setter(true, true, "" + r.favorites.size(), award(me, "favorite"));
		}
		case "setRating": {
			Recipe r = state.recipes.get(q.get("recipeID"));
			String value = q.get("value");
			if (r == null || !value.matches("[1-5]")) {
				return setter(true, false, "Unknown recipe or rating", 0);
			}
			r.ratings.put(me.id, Integer.parseInt(value));
			return setter(true, true, "" + rating(r), award(me, "rating"));
		}
		case "setComment": {
			Item item = state.item(q.get("recipeID"));
			String text = q.text("comment");
			if (item == null || text.isEmpty()) {
				return setter(true, false, "Unknown item or empty comment", 0);
			}
			item.comments.add(new Comment(me.id, text, now));
			notify(item, me, "comment", now);
			return setter(true, true, "" + item.comments.size(), award(me, "comment"));
		}
		case "setRecipeCooked": {
			Recipe r = state.recipes.get(q.get("recipeID"));
			if (r == null) {
				return setter(true, false, "Unknown recipe", 0);
			}
			r.cooked.add(new Cooked(me.id, now));
			notify(r, me, "cooked", now);
			return setter(true, true, DAY.format(now), award(me, "cooked"));
		}
		case "createRecipe": return createRecipe(q, me, now);
		case "createCookingTip": return createCookingTip(q, me, now);
		case "createImage": {
			Item item = state.item(q.get("recipeID"));
			List<Image> images = uploads(q, me, now, true);
			if (item == null || images == null || images.isEmpty()) {
				return setter(true, false, "Unknown item or no image", 0);
			}
			item.images.addAll(images);
			notify(item, me, "image", now);
			return setter(true, true, images.get(0).pk + ".jpg", award(me, "image"));
		}
		case "uploadUserImage": {
			List<Image> images = uploads(q, me, now, false);
			if (images == null) {
				return setter(true, false, "Unreadable image", 0);
			}
			me.avatar = images.isEmpty() ? null : images.get(0).bytes;
			return setter(true, true, "", 0);
		}
		case "deleteRecipe": {
			Recipe r = state.recipes.get(q.get("id"));
			if (r == null || !r.authorId.equals(me.id)) {
				return setter(true, false, "Unknown recipe or not yours", 0);
			}
			state.recipes.remove(r.id);
			state.topics.values().forEach(t -> t.recipes.remove(r.id));
			return setter(true, true, r.id, 0);
		}
		case "deleteCookingTip": {
			Tip t = state.tips.get(q.get("id"));
			if (t == null || !t.authorId.equals(me.id)) {
				return setter(true, false, "Unknown cooking tip or not yours", 0);
			}
			state.tips.remove(t.id);
			state.recipes.values().forEach(r -> r.tips.remove(t.id));
			return setter(true, true, t.id, 0);
		}
		case "deleteImage": {
			Object[] found = state.findImage(q.get("id"));
			if (found == null) {
				return setter(true, false, "Unknown image", 0);
			}
			Item item = (Item) found[0];
			Image image = (Image) found[1];
			if (!image.authorId.equals(me.id) && !item.authorId.equals(me.id)) {
				return setter(true, false, "Not your image", 0);
			}
			item.images.remove(image);
			return setter(true, true, imageOrder(item), 0);
		}
		case "setMainImage": {
			Item item = state.item(q.get("id"));
			Object[] found = state.findImage(q.get("imageId"));
			if (item == null || found == null || found[0] != item || !item.authorId.equals(me.id)) {
				return setter(true, false, "Unknown image or not your item", 0);
			}
			item.images.remove((Image) found[1]);
			item.images.add(0, (Image) found[1]);
			return setter(true, true, imageOrder(item), 0);
		}
		case "removeNotifictionMarker":
			me.notifications.forEach(n -> n.isNew = false);
			me.achievements.values().forEach(g -> g.isNew = false);
			return setter(true, true, "", 0);
		default:
			return setter(true, false, "Unknown menu " + menu, 0);
		}
	}

	private static String imageOrder(Item item) {
		return item.images.stream().map(i -> i.pk).collect(Collectors.joining(";"));
	}

	private String createRecipe(Request q, User me, LocalDateTime now) {
		String id = q.get("recipeID");
		Recipe r = id.isEmpty() ? new Recipe() : state.recipes.get(id);
		String name = q.text("RecipeName");
		String cookbook = q.get("referenceTypeID").isEmpty() ? State.COOK_BOOK : q.get("referenceTypeID");
		if (r == null || !id.isEmpty() && !r.authorId.equals(me.id)) {
			return setter(true, false, "Unknown recipe or not yours", 0);
		}
		if (name.isEmpty() || !cookbook.equals(State.COOK_BOOK) && !cookbook.equals(State.COCKTAIL_BOOK)) {
			return setter(true, false, "Name or cookbook missing", 0);
		}
		List<Image> images = uploads(q, me, now, !id.isEmpty());
		if (images == null) {
			return setter(true, false, "Unreadable image", 0);
		}
		if (id.isEmpty()) {
			r.id = state.newId("r");
			r.authorId = me.id;
			r.created = now;
			state.recipes.put(r.id, r);
		} else {
			r.edited = now;
		}
		r.summary = name;
		r.cookbook = cookbook;
		r.ingredients = State.block(q.text("RecipeIngredients"));
		r.description = q.text("RecipeDescription");
		r.portions = q.text("RecipePortions");
		r.calories = q.text("RecipeCalorieProPortion");
		r.cookTime = q.text("RecipeCookTime");
		r.preparationTime = q.text("RecipePreparationTime");
		r.difficulty = State.difficultyPk(q.get("RecipeLevelOfDifficulty"));
		setCategories(r, q);
		r.images.addAll(0, images);
		return setter(true, true, r.id, id.isEmpty() ? award(me, "recipe") : 0);
	}

	private String createCookingTip(Request q, User me, LocalDateTime now) {
		String id = q.get("cookingTipID");
		Tip t = id.isEmpty() ? new Tip() : state.tips.get(id);
		String name = q.text("CookingTipName");
		if (t == null || !id.isEmpty() && !t.authorId.equals(me.id) || name.isEmpty()) {
			return setter(true, false, "Unknown cooking tip, not yours, or no name", 0);
		}
		List<Image> images = uploads(q, me, now, !id.isEmpty());
		if (images == null) {
			return setter(true, false, "Unreadable image", 0);
		}
		if (id.isEmpty()) {
			t.id = state.newId("t");
			t.authorId = me.id;
			t.created = now;
			state.tips.put(t.id, t);
		}
		t.summary = name;
		t.description = q.text("CookingTipDescription");
		setCategories(t, q);
		t.images.addAll(0, images);
		return setter(true, true, t.id, id.isEmpty() ? award(me, "cookingtip") : 0);
	}

	/** Categories[] (sent again on every wizard pass), de-duplicated, known ones only. */
	private void setCategories(Item item, Request q) {
		Set<String> ids = new LinkedHashSet<>(q.all("Categories[]"));
		ids.addAll(q.all("Categories"));
		ids.retainAll(state.categories.keySet());
		item.categories.clear();
		item.categories.addAll(ids);
	}

	/** The images image1, image2, ... (Base64 JPEG); null when one does not decode. */
	private List<Image> uploads(Request q, User me, LocalDateTime now, boolean upload) {
		List<Image> images = new ArrayList<>();
		for (int i = 1; !q.get("image" + i).isEmpty(); i++) {
			String data = q.get("image" + i).replace(' ', '+');
			Image image = new Image();
			try {
				image.bytes = Base64.getMimeDecoder().decode(data);
			} catch (IllegalArgumentException e) {
				return null;
			}
			if (image.bytes.length == 0) {
				return null;
			}
			image.pk = state.newId("i");
			image.authorId = me.id;
			image.date = now;
			image.upload = upload;
			images.add(image);
		}
		return images;
	}

	/** Tells the item's author (unless it is the actor) about a comment, cooked mark or picture. */
	private void notify(Item item, User actor, String type, LocalDateTime now) {
		User author = state.users.get(item.authorId);
		if (author == null || author == actor) {
			return;
		}
		author.notifications.add(new Notify(state.newId("n"), actor.id, type, item instanceof Recipe ? "recipe" : "cookingtip",
				item.id, item.summary, now));
	}

	/** Grants the achievements of this trigger the user has now earned; returns how many. */
	private int award(User u, String trigger) {
		int granted = 0;
		for (Achievement a : state.achievements.values()) {
			if (!a.trigger.equals(trigger) || u.achievements.containsKey(a.id) || count(u, trigger) < a.count) {
				continue;
			}
			LocalDateTime now = LocalDateTime.now().withNano(0);
			u.achievements.put(a.id, new Grant(now, true));
			u.notifications.add(new Notify(state.newId("n"), u.id, "achievement", "achievement", a.id, a.description, now));
			granted++;
		}
		return granted;
	}

	private long count(User u, String trigger) {
		switch (trigger) {
		case "comment": return state.allItems().stream().flatMap(i -> i.comments.stream()).filter(c -> c.authorId.equals(u.id)).count();
		case "recipe": return state.recipes.values().stream().filter(r -> r.authorId.equals(u.id)).count();
		case "cookingtip": return state.tips.values().stream().filter(t -> t.authorId.equals(u.id)).count();
		case "cooked": return state.recipes.values().stream().flatMap(r -> r.cooked.stream()).filter(c -> c.userId.equals(u.id)).count();
		case "image": return state.allItems().stream().flatMap(i -> i.images.stream()).filter(i -> i.upload && i.authorId.equals(u.id)).count();
		case "favorite": return state.recipes.values().stream().filter(r -> r.favorites.contains(u.id)).count();
		case "rating": return state.recipes.values().stream().filter(r -> r.ratings.containsKey(u.id)).count();
		default: return 0;
		}
	}

	//
	// HTML pages: index.php (homepage, share pages), indexBlank.php (print pages, terms)
	//

	private Reply page(Request q, boolean blank) {
		String menu = q.get("menu");
		StringBuilder body = new StringBuilder();
		String title;
		if (menu.equals("recipeShow")) {
			Recipe r = state.recipes.get(q.get("recipeID"));
			if (r == null) {
				return html(404, "Not found", "<p>This recipe does not exist.</p>", blank);
			}
			title = r.summary;
			recipePage(body, r, q, blank);
		} else if (menu.equals("cookingTipShow")) {
			Tip t = state.tips.get(q.get("cookingTipID"));
			if (t == null) {
				return html(404, "Not found", "<p>This cooking tip does not exist.</p>", blank);
			}
			title = t.summary;
			body.append("<h1>").append(Xml.html(t.summary)).append("</h1>\n<p>by ").append(Xml.html(userName(t.authorId)))
					.append(", ").append(DAY.format(t.created)).append("</p>\n").append(paragraphs(t.description));
			itemExtras(body, t, !blank || !"false".equals(q.get("printPictures")), !blank || !"false".equals(q.get("printComments")));
		} else if (menu.equals("terms")) {
			title = "Terms of use";
			body.append(paragraphs(state.terms));
		} else {
			title = "cooking4life";
			body.append("<h1>cooking4life</h1>\n<h2>Newest recipes</h2>\n<ul>\n");
			for (Recipe r : newest(state.recipes.values(), 20)) {
				body.append("<li><a href=\"/index.php?menu=recipeShow&amp;recipeID=").append(r.id).append("\">")
						.append(Xml.html(r.summary)).append("</a> by ").append(Xml.html(userName(r.authorId))).append("</li>\n");
			}
			body.append("</ul>\n<h2>Cooking tips</h2>\n<ul>\n");
			for (Tip t : newest(state.tips.values(), 20)) {
				body.append("<li><a href=\"/index.php?menu=cookingTipShow&amp;cookingTipID=").append(t.id).append("\">")
						.append(Xml.html(t.summary)).append("</a></li>\n");
			}
			body.append("</ul>\n");
		}
		return html(200, title, body.toString(), blank);
	}

	private void recipePage(StringBuilder body, Recipe r, Request q, boolean blank) {
		int original = leadingNumber(r.portions) > 0 ? leadingNumber(r.portions) : State.COOK_BOOK.equals(r.cookbook) ? 4 : 1;
		int portions = q.get("portion").matches("\\d+") && Integer.parseInt(q.get("portion")) > 0 ? Integer.parseInt(q.get("portion")) : original;
		double factor = (double) portions / original;
		body.append("<h1>").append(Xml.html(r.summary)).append("</h1>\n<p>by ").append(Xml.html(userName(r.authorId)))
				.append(", ").append(DAY.format(r.created)).append(" &middot; ")
				.append(State.COOK_BOOK.equals(r.cookbook) ? "Cook book" : "Cocktail book");
		if (!r.difficulty.isEmpty()) {
			body.append(" &middot; ").append(Xml.html(State.difficultyName(r.difficulty)));
		}
		body.append(" &middot; rating ").append(String.format(Locale.ROOT, "%.1f", rating(r) / 100.0)).append("</p>\n");
		body.append("<h2>Ingredients").append(r.portions.isEmpty() && portions == original ? "" : " for " + portions + " portions")
				.append("</h2>\n<ul>\n");
		for (String line : r.ingredients.split("\n")) {
			if (!line.isBlank()) {
				body.append("<li>").append(Xml.html(scale(line, factor))).append("</li>\n");
			}
		}
		body.append("</ul>\n");
		if (!r.preparationTime.isEmpty() || !r.cookTime.isEmpty() || !r.calories.isEmpty()) {
			body.append("<p>Preparation: ").append(Xml.html(minutes(r.preparationTime))).append(" &middot; Cooking: ")
					.append(Xml.html(minutes(r.cookTime))).append(" &middot; Calories per portion: ").append(Xml.html(r.calories)).append("</p>\n");
		}
		body.append("<h2>Preparation</h2>\n").append(paragraphs(r.description));
		itemExtras(body, r, !blank || !"false".equals(q.get("printPictures")), !blank || !"false".equals(q.get("printComments")));
	}

	private void itemExtras(StringBuilder body, Item item, boolean pictures, boolean comments) {
		if (!item.categories.isEmpty()) {
			body.append("<p>Categories: ").append(Xml.html(item.categories.stream().map(state.categories::get)
					.filter(c -> c != null).map(c -> c.name).collect(Collectors.joining(", ")))).append("</p>\n");
		}
		if (pictures && !item.images.isEmpty()) {
			body.append("<h2>Pictures</h2>\n<p>");
			for (Image i : item.images) {
				body.append("<img src=\"").append(FILES).append("bigImages/").append(i.pk).append(".jpg\" alt=\"")
						.append(Xml.html(item.summary)).append("\"> ");
			}
			body.append("</p>\n");
		}
		if (comments && !item.comments.isEmpty()) {
			body.append("<h2>Comments</h2>\n");
			for (Comment c : item.comments) {
				body.append("<p><b>").append(Xml.html(userName(c.authorId))).append("</b>, ").append(DAY_TIME.format(c.date))
						.append(":<br>").append(Xml.html(c.text)).append("</p>\n");
			}
		}
	}

	private static String paragraphs(String text) {
		StringBuilder sb = new StringBuilder();
		for (String p : text.split("\n\\s*\n")) {
			sb.append("<p>").append(Xml.html(p.trim())).append("</p>\n");
		}
		return sb.toString();
	}

	/** Multiplies the leading amount of an ingredient line ("200 g", "½ l", "2"). */
	static String scale(String line, double factor) {
		Matcher m = AMOUNT.matcher(line.trim());
		if (factor == 1 || !m.matches()) {
			return line;
		}
		String a = m.group(1);
		double value = switch (a) {
		case "½" -> 0.5;
		case "¼" -> 0.25;
		case "¾" -> 0.75;
		default -> a.contains("/") ? Double.parseDouble(a.split("/")[0]) / Math.max(1, Double.parseDouble(a.split("/")[1]))
				: Double.parseDouble(a.replace(',', '.'));
		};
		double scaled = value * factor;
		String text = Math.abs(scaled - Math.rint(scaled)) < 0.01 ? "" + (long) Math.rint(scaled)
				: String.format(Locale.ROOT, "%.2f", scaled).replaceAll("0+$", "");
		return text + m.group(2);
	}

	private static Reply html(int status, String title, String body, boolean blank) {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + Xml.html(title) + "</title></head>\n<body>\n"
				+ (blank ? "" : "<p><a href=\"/index.php\">cooking4life</a></p>\n") + body + "</body></html>\n";
		return new Reply(status, "text/html; charset=UTF-8", page.getBytes(UTF_8));
	}

	//
	// https: CONNECT tunnel with TLS termination, passing plain HTTP on to the http port
	//

	private void acceptTunnels() {
		while (!tlsServer.isClosed()) {
			try {
				Socket s = tlsServer.accept();
				tunnels.add(s);
				pool.execute(() -> tunnel(s));
			} catch (IOException | RuntimeException e) {
				// closed by stop(), or the pool is shut down
			}
		}
	}

	private void tunnel(Socket raw) {
		Socket plain = null;
		try {
			String head = readHead(raw.getInputStream());
			OutputStream out = raw.getOutputStream();
			if (!head.startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(UTF_8));
				return;
			}
			SSLContext context;
			try {
				context = sslContext();
			} catch (Exception e) {
				System.err.println("Stand-in TLS tunnel: " + e);
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(UTF_8));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
			out.flush();
			SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(raw, "127.0.0.1", raw.getPort(), true);
			ssl.setUseClientMode(false);
			ssl.startHandshake();
			plain = new Socket(InetAddress.getByName("127.0.0.1"), getPort());
			tunnels.add(plain);
			Socket upstream = plain;
			Future<?> back = pool.submit(() -> {
				pump(upstream, ssl);
				closeQuietly(ssl);
			});
			pump(ssl, plain);
			plain.shutdownOutput();
			back.get();
		} catch (Exception e) {
			if (!(e instanceof IOException)) {
				System.err.println("Stand-in TLS tunnel: " + e);
			}
		} finally {
			closeQuietly(raw);
			tunnels.remove(raw);
			if (plain != null) {
				closeQuietly(plain);
				tunnels.remove(plain);
			}
		}
	}

	private static void pump(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[16384];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		}
	}

	/** The request head up to the blank line, read byte by byte so nothing after it is consumed. */
	private static String readHead(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) >= 0;) {
			sb.append((char) c);
			if (sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4 || sb.length() > 16384) {
				break;
			}
		}
		return sb.toString();
	}

	private SSLContext sslContext() throws Exception {
		synchronized (tlsLock) {
			if (sslContext == null) {
				Path file = Path.of(System.getProperty("stub.keystore", "target/stub-keystore.p12"));
				char[] password = "changeit".toCharArray();
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(file)) {
					store.load(in, password);
				} catch (IOException e) {
					throw new IllegalStateException("no key store at " + file.toAbsolutePath() + " (" + e + ")", e);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(store, password);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), null, null);
				sslContext = context;
			}
			return sslContext;
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
