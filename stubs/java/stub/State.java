// Stand-in for the app's backend, which can't be had: a small working replacement for tests and local runs (stubs/README.md).
package stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * In-memory state of the backend stand-in (see BackendServer), loaded from stubs/seed.xml.
 * Plain data holders; BackendServer reads and changes them under its own lock.
 */
final class State {

	static final String COOK_BOOK = "7767100954a743935f03543.07101614";
	static final String COCKTAIL_BOOK = "5441391054a7438e5af1746.39685788";

	/** Difficulty pk (Constants.PK.DIFFICULTY) and its display name (the app's diff1..diff4 strings). */
	static final String[][] DIFFICULTIES = {
		{ "6771485704ca4f7a86a2b43.73799901", "Easy" },
		{ "6771485704ca4f7a86a2b43.73799902", "Medium" },
		{ "6771485704ca4f7a86a2b43.73799903", "Difficult" },
		{ "6771485704ca4f7a86a2b43.73799904", "Very difficult" },
	};

	static final class User {
		String id, email, password, name, token;
		byte[] avatar;
		final List<Notify> notifications = new ArrayList<>();
		final Map<String, Grant> achievements = new LinkedHashMap<>();
	}

	static final class Grant {
		final LocalDateTime date;
		boolean isNew;

		Grant(LocalDateTime date, boolean isNew) {
			this.date = date;
			this.isNew = isNew;
		}
	}

	/** A notification; type is comment, cooked, image or achievement, notificationType recipe, cookingtip or achievement. */
	static final class Notify {
		final String id, actorId, type, notificationType, pk, summary;
		final LocalDateTime date;
		boolean isNew;

		Notify(String id, String actorId, String type, String notificationType, String pk, String summary, LocalDateTime date) {
			this.id = id;
			this.actorId = actorId;
			this.type = type;
			this.notificationType = notificationType;
			this.pk = pk;
			this.summary = summary;
			this.date = date;
			this.isNew = true;
		}
	}

	static final class Achievement {
		String id, name, description, trigger;
		int count;
		byte[] image;
	}

	static final class Category {
		String id, cookbook, name;
	}

	static final class Image {
		String pk, authorId;
		byte[] bytes;
		LocalDateTime date;
		/** Added later through createImage (an activity stream event), not with the item. */
		boolean upload;
	}

	static final class Comment {
		final String authorId, text;
		final LocalDateTime date;

		Comment(String authorId, String text, LocalDateTime date) {
			this.authorId = authorId;
			this.text = text;
			this.date = date;
		}
	}

	static final class Cooked {
		final String userId;
		final LocalDateTime date;

		Cooked(String userId, LocalDateTime date) {
			this.userId = userId;
			this.date = date;
		}
	}

	/** What recipes and cooking tips have in common. */
	static class Item {
		String id, summary = "", description = "", authorId;
		LocalDateTime created;
		final List<String> categories = new ArrayList<>();
		final List<Image> images = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
	}

	static final class Recipe extends Item {
		String cookbook = COOK_BOOK, ingredients = "", portions = "", cookTime = "", preparationTime = "", difficulty = "", calories = "";
		LocalDateTime edited;
		boolean featured;
		int views;
		final Map<String, Integer> ratings = new LinkedHashMap<>();
		final Set<String> favorites = new LinkedHashSet<>();
		final List<Cooked> cooked = new ArrayList<>();
		final List<String> tips = new ArrayList<>();
	}

	static final class Tip extends Item {
	}

	static final class Topic {
		String id, summary, description;
		byte[] image;
		final List<String> recipes = new ArrayList<>();
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Category> categories = new LinkedHashMap<>();
	final Map<String, Achievement> achievements = new LinkedHashMap<>();
	final Map<String, Recipe> recipes = new LinkedHashMap<>();
	final Map<String, Tip> tips = new LinkedHashMap<>();
	final Map<String, Topic> topics = new LinkedHashMap<>();
	String featuredTopic = "";
	String terms = "";
	private int nextId = 100;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A new id, unique across users, recipes, tips, images and notifications. */
	String newId(String prefix) {
		return prefix + (++nextId);
	}

	static String newToken() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			sb.append("0123456789abcdef".charAt(RANDOM.nextInt(16)));
		}
		return sb.toString();
	}

	static String newPassword() {
		String chars = "abcdefghkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	static String difficultyName(String pk) {
		for (String[] d : DIFFICULTIES) {
			if (d[0].equals(pk)) {
				return d[1];
			}
		}
		return "";
	}

	static String difficultyPk(String name) {
		for (String[] d : DIFFICULTIES) {
			if (d[1].equalsIgnoreCase(name) || d[0].equals(name)) {
				return d[0];
			}
		}
		return "";
	}

	Item item(String id) {
		Item item = recipes.get(id);
		return item != null ? item : tips.get(id);
	}

	User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	/** The image with this pk and the item holding it, or null. */
	Object[] findImage(String pk) {
		for (Item item : allItems()) {
			for (Image image : item.images) {
				if (image.pk.equals(pk)) {
					return new Object[] { item, image };
				}
			}
		}
		return null;
	}

	List<Item> allItems() {
		List<Item> items = new ArrayList<>(recipes.values());
		items.addAll(tips.values());
		return items;
	}

	//
	// Loading the seed file
	//

	static State load(Path seedFile) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(seedFile.toFile());
			return new State().read(doc.getDocumentElement(), seedFile.toAbsolutePath().getParent());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read seed file " + seedFile + ": " + e, e);
		}
	}

	private State read(Element root, Path dir) throws IOException {
		for (Element e : children(root, "users", "user")) {
			User u = new User();
			u.id = e.getAttribute("id");
			u.email = e.getAttribute("email");
			u.password = e.getAttribute("password");
			u.name = e.getAttribute("name");
			u.token = newToken();
			if (!e.getAttribute("avatar").isEmpty()) {
				u.avatar = Files.readAllBytes(dir.resolve(e.getAttribute("avatar")));
			}
			users.put(u.id, u);
		}
		for (Element e : children(root, "categories", "category")) {
			Category c = new Category();
			c.id = e.getAttribute("id");
			c.cookbook = e.getAttribute("cookbook");
			c.name = e.getAttribute("name");
			categories.put(c.id, c);
		}
		for (Element e : children(root, "achievements", "achievement")) {
			Achievement a = new Achievement();
			a.id = e.getAttribute("id");
			a.name = e.getAttribute("name");
			a.description = block(e.getTextContent());
			a.trigger = e.getAttribute("trigger");
			a.count = Integer.parseInt(e.getAttribute("count"));
			a.image = Files.readAllBytes(dir.resolve(e.getAttribute("image")));
			achievements.put(a.id, a);
		}
		for (Element e : children(root, "achievements", "grant")) {
			Grant g = new Grant(date(e.getAttribute("date")), "true".equals(e.getAttribute("new")));
			users.get(e.getAttribute("user")).achievements.put(e.getAttribute("achievement"), g);
		}
		for (Element e : children(root, "recipes", "recipe")) {
			Recipe r = new Recipe();
			readItem(r, e, dir);
			r.cookbook = e.getAttribute("cookbook");
			r.ingredients = block(childText(e, "ingredients"));
			r.portions = e.getAttribute("portions");
			r.cookTime = e.getAttribute("cookTime");
			r.preparationTime = e.getAttribute("preparationTime");
			r.calories = e.getAttribute("calories");
			r.difficulty = difficultyPk(e.getAttribute("difficulty"));
			r.featured = "true".equals(e.getAttribute("featured"));
			r.views = e.getAttribute("views").isEmpty() ? 0 : Integer.parseInt(e.getAttribute("views"));
			r.tips.addAll(words(e.getAttribute("tips")));
			for (Element x : direct(e, "rating")) {
				r.ratings.put(x.getAttribute("user"), Integer.parseInt(x.getAttribute("value")));
			}
			for (Element x : direct(e, "favorite")) {
				r.favorites.add(x.getAttribute("user"));
			}
			for (Element x : direct(e, "cooked")) {
				r.cooked.add(new Cooked(x.getAttribute("user"), date(x.getAttribute("date"))));
			}
			recipes.put(r.id, r);
		}
		for (Element e : children(root, "tips", "tip")) {
			Tip t = new Tip();
			readItem(t, e, dir);
			tips.put(t.id, t);
		}
		for (Element e : children(root, "topics", "topic")) {
			Topic t = new Topic();
			t.id = e.getAttribute("id");
			t.summary = block(childText(e, "summary"));
			t.description = block(childText(e, "description"));
			t.image = Files.readAllBytes(dir.resolve(e.getAttribute("image")));
			t.recipes.addAll(words(e.getAttribute("recipes")));
			topics.put(t.id, t);
		}
		Element topicsElement = first(root, "topics");
		featuredTopic = topicsElement == null ? "" : topicsElement.getAttribute("featured");
		for (Element e : children(root, "notifications", "notify")) {
			String pk = e.getAttribute("pk");
			Item item = item(pk);
			Achievement a = achievements.get(pk);
			Notify n = new Notify(e.getAttribute("id"), e.getAttribute("actor"), e.getAttribute("type"), e.getAttribute("notificationType"),
					pk, item != null ? item.summary : a != null ? a.description : "", date(e.getAttribute("date")));
			n.isNew = "true".equals(e.getAttribute("new"));
			users.get(e.getAttribute("user")).notifications.add(n);
		}
		Element termsElement = first(root, "terms");
		terms = termsElement == null ? "" : block(termsElement.getTextContent());
		return this;
	}

	private void readItem(Item item, Element e, Path dir) throws IOException {
		item.id = e.getAttribute("id");
		item.authorId = e.getAttribute("author");
		item.created = date(e.getAttribute("created"));
		item.summary = block(childText(e, "summary"));
		item.description = block(childText(e, "description"));
		item.categories.addAll(words(e.getAttribute("categories")));
		for (Element x : direct(e, "image")) {
			Image image = new Image();
			image.pk = x.getAttribute("id");
			image.authorId = x.getAttribute("author");
			image.date = date(x.getAttribute("date"));
			image.upload = "true".equals(x.getAttribute("upload"));
			image.bytes = Files.readAllBytes(dir.resolve(x.getAttribute("file")));
			item.images.add(image);
		}
		for (Element x : direct(e, "comment")) {
			item.comments.add(new Comment(x.getAttribute("author"), block(x.getTextContent()), date(x.getAttribute("date"))));
		}
	}

	/** Trims every line of an indented block; keeps single blank lines between paragraphs. */
	static String block(String text) {
		StringBuilder sb = new StringBuilder();
		boolean blank = false;
		for (String line : text.replace("\r\n", "\n").split("\n")) {
			line = line.trim();
			if (line.isEmpty()) {
				blank = sb.length() > 0;
				continue;
			}
			if (sb.length() > 0) {
				sb.append(blank ? "\n\n" : "\n");
			}
			sb.append(line);
			blank = false;
		}
		return sb.toString();
	}

	private static LocalDateTime date(String text) {
		return text.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(text);
	}

	private static List<String> words(String text) {
		return text.isBlank() ? List.of() : Arrays.asList(text.trim().split("\\s+"));
	}

	private static Element first(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	private static String childText(Element parent, String name) {
		Element e = first(parent, name);
		return e == null ? "" : e.getTextContent();
	}

	/** The elements `name` inside the first `wrapper` element. */
	private static List<Element> children(Element root, String wrapper, String name) {
		Element w = first(root, wrapper);
		return w == null ? List.of() : direct(w, name);
	}

	private static List<Element> direct(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
