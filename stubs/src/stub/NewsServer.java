// Stand-in for the app's web services, for runs and tests; not part of the app.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The app's server (www.news-app.example), post upload (api.example), article pages
 * (www.newsportal.example) and weather (iphone.myzaker.com), reached through the JVM's proxy
 * setting. Seed data from stubs/data.json; accounts, comments, posts, replies and votes are kept in
 * memory while it runs. Requests are handled one at a time on the server's thread.
 */
public class NewsServer {

	static final String HOST = "http://www.news-app.example";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final int PIC_W = 320, PIC_H = 240;

	// ---- data.json ----
	static class Latest { int versionCode; String versionName; }
	static class Ad { String Id, DateStart, DateEnd, ImgUrl; }
	static class Category { String Id, Name, Icon, Banner; List<Category> Child; }
	static class Article { int Id; String CategoryId, Title, Author, Pic, Date, Text; }
	static class Comment { int Id, NewsId; String Content, Date, Ip; }
	static class City { String city, tmin, tmax, weather_day, weather_night; }
	static class Match { int Id, OptionId1, OptionId2, OptionId3, Result; String Title, StartDate, EndDate, Name1, Name2, Name3, ImgUrl1, ImgUrl2; }
	static class User { int ID; String Name, Email, Pwd, HeadImageUrl; }
	static class Vote { int UserID, VoteId, OptionId; }
	static class Img { String Url; int Width, Heigth; }
	static class Topic { int Id; String UserName, CreateDate, Title, Content; List<String> Pics; List<Img> ImgUrls = new ArrayList<>(); }
	static class Reply { int Id, Tid; String UserName, CreateDate, Content; }
	static class Data {
		Latest latest; Ad ad; List<Category> categories; List<Integer> topPics; List<Article> articles;
		List<Comment> comments; List<City> cities; int guessPoints; List<Match> matches; List<User> users;
		List<Vote> votes; List<Topic> topics; List<Reply> replies;
	}

	private final HttpServer server;
	private final Data d;
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, byte[]> pngs = new HashMap<>();
	/** URLs of the requests received, in order (for tests). */
	public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

	/**
	 * Binds 127.0.0.1 on a free port and starts. The seed data is stubs/data.json (or the file named by
	 * the system property stub.data); a non-null argument replaces its latest versionCode, and the
	 * version name becomes that code + ".0".
	 */
	public static NewsServer start(String latestVersionOrNull) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Data data;
		try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("stub.data", "stubs/data.json")), StandardCharsets.UTF_8)) {
			data = GSON.fromJson(r, Data.class);
		}
		if (latestVersionOrNull != null) {
			data.latest.versionCode = Integer.parseInt(latestVersionOrNull.trim());
			data.latest.versionName = data.latest.versionCode + ".0";
		}
		NewsServer s = new NewsServer(data);
		s.server.start();
		return s;
	}

	private NewsServer(Data data) throws IOException {
		d = data;
		// picture names in the data become picture URLs served by /img/
		d.ad.ImgUrl = img(d.ad.ImgUrl);
		for (Category c : d.categories) {
			c.Icon = img(c.Icon);
			c.Banner = img(c.Banner);
		}
		for (Article a : d.articles) a.Pic = img(a.Pic);
		for (Match m : d.matches) {
			m.ImgUrl1 = img(m.ImgUrl1);
			m.ImgUrl2 = img(m.ImgUrl2);
		}
		for (User u : d.users) u.HeadImageUrl = img(u.HeadImageUrl);
		for (Topic t : d.topics) {
			t.ImgUrls = new ArrayList<>();
			for (String p : t.Pics) t.ImgUrls.add(image(img(p), PIC_W, PIC_H));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Sends the JVM's HTTP traffic here; loopback addresses keep bypassing the proxy. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		NewsServer s = start(args.length > 0 ? args[0] : null);
		System.out.println(s.getPort());
		Thread.currentThread().join();
	}

	// ---- requests ----

	private void handle(HttpExchange ex) throws IOException {
		// the app writes http://www.newsportal.example//News/Details/<id>, and mixes /api and /Api
		requests.add(ex.getRequestURI().toString());
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		String key = path.toLowerCase().replaceAll("(.)/$", "$1");
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type, p, files);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}

		if (key.startsWith("/img/")) {
			send(ex, 200, "image/png", png(path.substring(5)));
			return;
		} else if (key.startsWith("/upload/")) {
			byte[] b = uploads.get(key.substring(8));
			if (b != null) {
				String t = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
				send(ex, 200, t == null ? "image/jpeg" : t, b);
				return;
			}
		} else if (key.equals("/apk/legendary.apk")) {
			// The body is only a short UTF-8 text, not an installable Android package, even though
			// the content type names one; the real download is a package that Android can install.
			send(ex, 200, "application/vnd.android.package-archive", ("stand-in apk " + d.latest.versionName).getBytes(StandardCharsets.UTF_8));
			return;
		} else if (key.startsWith("/news/details/")) {
			String html = page(find(d.articles, a -> a.Id, num(key.substring(14), -1)));
			send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", String.valueOf(html).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object r = key.startsWith("/api/bar/getbartopic/") ? topic(num(key.substring(21), -1)) : route(key, p, files);
		if (r == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object route(String key, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		User u = tokens.get(p.get("token"));
		switch (key) {
		case "/api/ad/getindexad":
			return ok("Data", d.ad);
		case "/api/update/check":
			return ok("NeedUpdate", num(p.get("Version"), 0) < d.latest.versionCode, "CurrentVersion", d.latest.versionName,
					"Url", "http://127.0.0.1:" + getPort() + "/apk/Legendary.apk");
		case "/api/user/register": {
			String email = p.get("email"), pwd = p.get("pwd");
			if (empty(email) || empty(pwd)) return err("邮箱和密码不能为空");
			if (find(d.users, x -> x.Email, email) != null) return err("该邮箱已被注册");
			User n = new User();
			n.ID = d.users.stream().mapToInt(x -> x.ID).max().orElse(0) + 1;
			n.Name = email.substring(0, Math.max(1, email.indexOf('@')));
			n.Email = email;
			n.Pwd = pwd;
			n.HeadImageUrl = img("user" + n.ID);
			d.users.add(n);
			return ok();
		}
		case "/api/user/login": {
			User n = find(d.users, x -> x.Email, p.get("email"));
			if (n == null || !n.Pwd.equals(p.get("pwd"))) return err("邮箱或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, n);
			return ok("Token", token);
		}
		case "/api/user/getuser":
			return u == null ? err(NO_LOGIN) : ok("ID", s(u.ID), "Name", u.Name);

		case "/api/article/gettoppicartice": {
			List<Object> list = new ArrayList<>();
			for (int id : d.topPics) list.add(news(find(d.articles, a -> a.Id, id)));
			return ok("TopPics", list);
		}
		case "/api/article/getcategory":
			return ok("Categories", d.categories);
		case "/api/article/getarticlelist": {
			// newest first below newsId; a category takes in its children's articles
			int below = num(p.get("newsId"), Integer.MAX_VALUE), min = below;
			String cat = p.get("categoryId");
			List<Object> list = new ArrayList<>();
			List<Article> sorted = new ArrayList<>(d.articles);
			sorted.sort(Comparator.comparingInt((Article a) -> a.Id).reversed());
			for (Article a : sorted) {
				if (list.size() < num(p.get("count"), 20) && a.Id < below
						&& (empty(cat) || cat.equals(a.CategoryId) || cat.equals(parentOf(a.CategoryId)))) {
					list.add(news(a));
					min = a.Id;
				}
			}
			return ok("MinNewsId", s(min), "Articles", list);
		}
		case "/api/article/getarticlecomment": {
			// oldest first above maxId (0: from the first)
			int newsId = num(p.get("newsId"), -1), above = num(p.get("maxId"), 0), max = above, total = 0;
			List<Object> list = new ArrayList<>();
			for (Comment c : d.comments) {
				if (c.NewsId != newsId) continue;
				total++;
				if (c.Id > above && list.size() < num(p.get("count"), 20)) {
					list.add(map("Id", s(c.Id), "Content", c.Content, "Date", c.Date, "Ip", c.Ip));
					max = c.Id;
				}
			}
			return ok("Count", s(total), "MaxId", s(max), "Comments", list);
		}
		case "/api/article/submitcomment": {
			if (u == null) return err(NO_LOGIN);
			if (find(d.articles, a -> a.Id, num(p.get("NewsId"), -1)) == null) return err("文章不存在");
			Comment c = new Comment();
			c.Id = d.comments.stream().mapToInt(x -> x.Id).max().orElse(0) + 1;
			c.NewsId = num(p.get("NewsId"), -1);
			c.Content = p.get("Content");
			c.Date = now();
			c.Ip = p.get("Ip");
			d.comments.add(c);
			return ok();
		}

		case "/api/bar/getbartopics": {
			// newest first below minTid
			int below = num(p.get("minTid"), Integer.MAX_VALUE), min = below;
			List<Object> list = new ArrayList<>();
			for (int i = d.topics.size() - 1; i >= 0; i--) {
				Topic t = d.topics.get(i);
				if (t.Id < below && list.size() < num(p.get("count"), 20)) {
					list.add(bar(t));
					min = t.Id;
				}
			}
			return ok("Count", s(d.topics.size()), "MinId", s(min), "List", list);
		}
		case "/api/bar/getbarreplies": {
			// oldest first above maxRId
			int tid = num(p.get("tid"), -1), above = num(p.get("maxRId"), 0), max = above, total = 0;
			List<Object> list = new ArrayList<>();
			for (Reply r : d.replies) {
				if (r.Tid != tid) continue;
				total++;
				if (r.Id > above && list.size() < num(p.get("count"), 10)) {
					list.add(map("Id", s(r.Id), "UserName", r.UserName, "CreateDate", r.CreateDate, "Content", r.Content));
					max = r.Id;
				}
			}
			return ok("Count", s(total), "MaxId", s(max), "List", list);
		}
		case "/api/bar/submitreply": {
			if (u == null) return err(NO_LOGIN);
			if (find(d.topics, t -> t.Id, num(p.get("tid"), -1)) == null) return err("帖子不存在");
			Reply r = new Reply();
			r.Id = d.replies.stream().mapToInt(x -> x.Id).max().orElse(0) + 1;
			r.Tid = num(p.get("tid"), -1);
			r.UserName = u.Name;
			r.CreateDate = now();
			r.Content = p.get("content");
			d.replies.add(r);
			return ok();
		}
		case "/barext/addbartopic": {
			if (u == null) return err(NO_LOGIN);
			Topic t = new Topic();
			t.Id = d.topics.stream().mapToInt(x -> x.Id).max().orElse(0) + 1;
			t.UserName = u.Name;
			t.CreateDate = now();
			t.Title = p.get("title");
			t.Content = p.get("content");
			for (byte[] b : files.values()) {
				String name = (uploads.size() + 1) + ".jpg";
				uploads.put(name, b);
				BufferedImage bi = ImageIO.read(new ByteArrayInputStream(b));
				t.ImgUrls.add(image(HOST + "/upload/" + name, bi == null ? PIC_W : bi.getWidth(), bi == null ? PIC_H : bi.getHeight()));
			}
			d.topics.add(t);
			return ok();
		}

		case "/api/weixin/getguesslist": {
			List<Object> list = new ArrayList<>();
			for (Match m : d.matches) {
				list.add(map("Id", s(m.Id), "EndDate", m.EndDate, "Name1", m.Name1, "Name2", m.Name2,
						"ImgUrl1", m.ImgUrl1, "ImgUrl2", m.ImgUrl2, "IsVoted", vote(u, m.Id) != null));
			}
			return ok("List", list);
		}
		case "/api/weixin/getguessdetail": {
			Match m = find(d.matches, x -> x.Id, num(p.get("id"), -1));
			if (m == null) return err("比赛不存在");
			int c1 = count(m.Id, m.OptionId1), c2 = count(m.Id, m.OptionId2), c3 = count(m.Id, m.OptionId3);
			int all = Math.max(1, c1 + c2 + c3);
			Vote v = vote(u, m.Id);
			return ok("Data", map("Id", s(m.Id), "Title", m.Title, "StartDate", m.StartDate, "EndDate", m.EndDate,
					"OptionId1", s(m.OptionId1), "Name1", m.Name1, "ImgUrl1", m.ImgUrl1, "Count1", s(c1),
					"OptionId2", s(m.OptionId2), "Name2", m.Name2, "ImgUrl2", m.ImgUrl2, "Count2", s(c2),
					"OptionId3", s(m.OptionId3), "Name3", m.Name3,
					"VoteRate1", Math.round(100f * c1 / all), "VoteRate2", Math.round(100f * c2 / all), "VoteRate3", Math.round(100f * c3 / all),
					"VotedOptionId", v == null ? "" : s(v.OptionId)));
		}
		case "/api/weixin/submitguess": {
			if (u == null) return err(NO_LOGIN);
			Match m = find(d.matches, x -> x.Id, num(p.get("VoteId"), -1));
			if (m == null) return err("比赛不存在");
			int o = num(p.get("OptionId"), -1);
			if (o != m.OptionId1 && o != m.OptionId2 && o != m.OptionId3) return err("没有这个选项");
			if (vote(u, m.Id) != null) return err("您已预测过本场比赛，不能重复预测！");
			Vote v = new Vote();
			v.UserID = u.ID;
			v.VoteId = m.Id;
			v.OptionId = o;
			d.votes.add(v);
			return ok();
		}
		case "/api/weixin/getuserguessinfo": {
			if (u == null) return err(NO_LOGIN);
			int votes = 0, right = 0;
			List<String> logs = new ArrayList<>();
			for (Vote v : d.votes) {
				if (v.UserID != u.ID) continue;
				Match m = find(d.matches, x -> x.Id, v.VoteId);
				votes++;
				right += m.Result == v.OptionId ? 1 : 0;
				logs.add(m.Name1 + "VS" + m.Name2 + "，猜" + option(m, v.OptionId)
						+ (m.Result == 0 ? "，未开奖" : "，结果" + option(m, m.Result) + (m.Result == v.OptionId ? "√" : "×")));
			}
			Map<String, Object> r = ok("UserInfo", map("NickName", u.Name, "HeadImageUrl", u.HeadImageUrl, "PointRank", s(ranking().indexOf(u) + 1),
					"UserPoint", s(points(u)), "UserVoteCount", s(votes), "UserVoteCorrectCount", s(right),
					"CorrectRate", s(votes == 0 ? 0 : Math.round(100f * right / votes)), "VoteLogs", logs));
			// no vote yet: an error code that still carries the user info
			if (votes == 0) r.putAll(err("您还没有参与竞猜"));
			return r;
		}
		case "/api/weixin/getpointranklist": {
			List<Object> list = new ArrayList<>();
			for (User x : ranking()) list.add(map("ID", s(x.ID), "TrueName", x.Name, "HeadImageUrl", x.HeadImageUrl, "Score", s(points(x))));
			return ok("List", list);
		}

		case "/zaker/get_weather.php": {
			City c = find(d.cities, x -> x.city, p.get("city"));
			return c == null ? err("没有该城市的天气信息") : ok("data", map("datas", c));
		}
		default:
			return null;
		}
	}

	static final String NO_LOGIN = "请先登录";

	// ---- World Cup ----

	private Vote vote(User u, int matchId) {
		for (Vote v : d.votes) {
			if (u != null && v.UserID == u.ID && v.VoteId == matchId) return v;
		}
		return null;
	}

	private int count(int matchId, int option) {
		return (int) d.votes.stream().filter(v -> v.VoteId == matchId && v.OptionId == option).count();
	}

	/** Points from correct guesses on decided matches. */
	private int points(User u) {
		int n = 0;
		for (Vote v : d.votes) {
			Match m = find(d.matches, x -> x.Id, v.VoteId);
			if (v.UserID == u.ID && m.Result != 0 && m.Result == v.OptionId) n += d.guessPoints;
		}
		return n;
	}

	private List<User> ranking() {
		List<User> list = new ArrayList<>(d.users);
		list.sort(Comparator.comparingInt((User x) -> -points(x)).thenComparingInt(x -> x.ID));
		return list;
	}

	private static String option(Match m, int o) {
		return o == m.OptionId1 ? m.Name1 : o == m.OptionId2 ? m.Name2 : m.Name3;
	}

	// ---- news and posts ----

	private String parentOf(String categoryId) {
		for (Category c : d.categories) {
			for (Category ch : c.Child) {
				if (ch.Id.equals(categoryId)) return c.Id;
			}
		}
		return null;
	}

	private static Map<String, Object> news(Article a) {
		return map("Id", s(a.Id), "Title", a.Title, "Pic", a.Pic, "Author", a.Author);
	}

	private static String page(Article a) {
		if (a == null) return null;
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.Title + "</title></head><body><h1>" + a.Title
				+ "</h1><p>" + a.Author + " " + a.Date + "</p>" + (a.Pic.isEmpty() ? "" : "<img src=\"" + a.Pic + "\" width=\"100%\">")
				+ "<p>" + a.Text + "</p></body></html>";
	}

	private Object topic(int id) {
		Topic t = find(d.topics, x -> x.Id, id);
		if (t == null) return err("帖子不存在");
		Map<String, Object> m = ok();
		m.putAll(bar(t));
		return m;
	}

	private static Map<String, Object> bar(Topic t) {
		String summary = t.Content.length() > 40 ? t.Content.substring(0, 40) + "…" : t.Content;
		return map("Id", s(t.Id), "UserName", t.UserName, "CreateDate", t.CreateDate, "Title", t.Title,
				"Content", t.Content, "Summary", summary, "ImgUrls", t.ImgUrls);
	}

	private static Img image(String url, int w, int h) {
		Img i = new Img();
		i.Url = url;
		i.Width = w;
		i.Heigth = h;
		return i;
	}

	/** A picture name from the data as a URL that /img/ answers; "" stays "" (no picture). */
	private static String img(String name) {
		return empty(name) ? "" : HOST + "/img/" + name + ".png";
	}

	/** A solid PNG, its colour taken from the name. */
	private byte[] png(String name) throws IOException {
		// Every /img/ name yields a flat 320x240 PNG in a single hue taken from the name's hash,
		// made once and then reused, where the real services return actual pictures of their own
		// sizes.
		byte[] b = pngs.get(name);
		if (b == null) {
			BufferedImage bi = new BufferedImage(PIC_W, PIC_H, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
			for (int y = 0; y < PIC_H; y++) {
				for (int x = 0; x < PIC_W; x++) bi.setRGB(x, y, rgb);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(bi, "png", out);
			pngs.put(name, b = out.toByteArray());
		}
		return b;
	}

	// ---- helpers ----

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("ErrCode", "0", "ErrMsg", "");
		m.putAll(map(kv));
		return m;
	}

	private static Map<String, Object> err(String msg) {
		return map("ErrCode", "1", "ErrMsg", msg);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static <T, K> T find(List<T> list, java.util.function.Function<T, K> key, K value) {
		for (T t : list) {
			if (Objects.equals(key.apply(t), value)) return t;
		}
		return null;
	}

	private static String s(int i) {
		return String.valueOf(i);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts go to p, parts with a filename to files (by field name). */
	private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		Pattern name = Pattern.compile(" name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		int at = indexOf(all, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 2 > all.length || all[start] == '-') break;
			int next = indexOf(all, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
			Matcher n = name.matcher(head);
			if (n.find()) {
				byte[] content = java.util.Arrays.copyOfRange(all, headEnd + 4, next);
				if (file.matcher(head).find()) files.put(n.group(1), content);
				else p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
