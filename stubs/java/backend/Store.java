package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * State and actions of the stand-in backend, written for this project: users, verification codes, forum topics
 * with photos, replies, praise/against, favourites, notifications, news with comments, flash news, data news,
 * ETF tables, banners and prices with each user's pinned order. Seeded from /backend/seed.json; every answer
 * is computed from this state and the request, in the shapes the app reads (see README, Stand-ins).
 */
final class Store {

	/** An uploaded file part. */
	static final class Upload {
		final String name;
		final String filename;
		final byte[] bytes;

		Upload(String name, String filename, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	static final class User {
		String uid, username, phone, email, password, nickname, avatar, customstatus, regdate, qq, weibo;
		boolean banned;
	}

	static final class Topic {
		int tid, kind;
		String authorid, message, dateline;
		boolean strategy;
		List<String> images = new ArrayList<>();
		List<Mark> praise = new ArrayList<>();
		List<String> against = new ArrayList<>();
		List<String> favorite = new ArrayList<>();
		List<Reply> posts = new ArrayList<>();
	}

	/** A praise given to a topic: who and when; id is the cursor of praisemepostlist. */
	static final class Mark {
		int id;
		String uid, dateline;
	}

	static final class Reply {
		int pid, parent;
		String authorid, message, dateline;
	}

	static final class Notice {
		int nid, tid;
		String uid, from, type, status, message, dateline;
	}

	/** A news article; the data-news items are articles too (newscontent, comments open them from the data lists). */
	static final class Article {
		int aid;
		String catid, catname, title, summary, content, date;
		boolean top;
		List<String> pic = new ArrayList<>();
		List<Remark> comments = new ArrayList<>();
	}

	/** A comment on a news article. */
	static final class Remark {
		int cid;
		String uid, author, message, date;
	}

	static final class Flash {
		int tid;
		String title, time, content;
	}

	static final class Etf {
		String sum;
		List<JsonObject> list = new ArrayList<>();
	}

	static final class App {
		String versionName, addr, base, defaultAvatar;
		int versionCode;
	}

	/** The seed file's layout; field names are its keys. */
	static final class Seed {
		App app;
		List<User> users = new ArrayList<>();
		List<Topic> topics = new ArrayList<>();
		List<Notice> notices = new ArrayList<>();
		List<Article> news = new ArrayList<>();
		List<Flash> flash = new ArrayList<>();
		List<Article> datanews = new ArrayList<>();
		Map<String, Etf> etf = new HashMap<>();
		List<JsonObject> banners = new ArrayList<>();
		Map<String, List<JsonObject>> prices = new LinkedHashMap<>();
	}

	private final Seed seed;
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	private final Map<String, List<String>> pinned = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUid, nextTid, nextPid, nextNid, nextMark, nextCid, nextFile;

	Store() {
		try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(r, Seed.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /backend/seed.json", e);
		}
		for (User u : seed.users) nextUid = Math.max(nextUid, Integer.parseInt(u.uid));
		for (Topic t : seed.topics) {
			nextTid = Math.max(nextTid, t.tid);
			for (Reply r : t.posts) nextPid = Math.max(nextPid, r.pid);
			for (Mark m : t.praise) m.id = ++nextMark;
		}
		for (Notice n : seed.notices) nextNid = Math.max(nextNid, n.nid);
		for (Article a : seed.news) for (Remark c : a.comments) nextCid = Math.max(nextCid, c.cid);
	}

	synchronized String verifyCode(String phone) {
		return codes.get(phone);
	}

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	/** Answers one interface.php action; p holds the jsonstr keys (and any plain form fields). */
	synchronized JsonElement handle(String action, JsonObject p, List<Upload> uploads) {
		switch (action == null ? "" : action) {
		// account
		case "login": return login(p);
		case "weibo_login": return outsideLogin(p, "weibo", s(p, "uid"), s(p, "nickname"));
		case "qq_login": return outsideLogin(p, "qq", s(p, "openid"), "");
		case "verify": return verify(p);
		case "checkverify": return checkVerify(p);
		case "register": return register(p);
		case "newpassword": return newPassword(p);
		case "lostpassword": return lostPassword(p);
		case "get_user_regtime": return regTime(p);
		case "upavatar": return upAvatar(p, uploads);
		case "addopinion": return addOpinion(p);
		case "andriodappup": return appUp(p);
		case "up": return up(p);
		// notifications
		case "get_notification_number": return notificationNumber(p);
		case "get_user_notifications": return notifications(p);
		case "update_notification_status": return readNotification(p);
		// forum
		case "topiclist": return topicList(p, t -> true);
		case "strategy": return topicList(p, t -> t.strategy);
		case "hot": return hot(p);
		case "praise": return praise(p);
		case "against": return against(p);
		case "addpost": return addPost(p, uploads);
		case "addpostcomment": return addReply(p, false);
		case "addpostcommentcomment": return addReply(p, true);
		case "get_thread_detail": return threadDetail(p);
		case "get_posts": return posts(p);
		case "addfavoritetopic": return favorite(p, true);
		case "cancelfavoritetopic": return favorite(p, false);
		case "remove_thread": return removeThread(p);
		case "get_user_threads": return userThreads(p, false);
		case "get_userhome_info": return userThreads(p, true);
		case "atmetopiclist": return atMe(p);
		case "favoritetopiclist": return favoriteList(p);
		case "mytopiclist": return myTopics(p);
		case "replymepostlist": return replyMe(p);
		case "praisemepostlist": return praiseMe(p);
		case "get_carousels": return obj("state", 1, "msg", "", "data", array(seed.banners));
		// news
		case "newslist": return newsList(p);
		case "newscontent": return newsContent(p);
		case "addcomment": return addComment(p);
		case "comments": return comments(p);
		case "get_news_list": return flashList(p);
		case "get_news_detail": return flashDetail(p);
		case "datanewslist": return dataNews(p);
		case "etf": return etf(p);
		// quotes
		case "get_price_list": return priceList(p);
		case "sort_product": return sortProduct(p);
		case "get_product_price": return productPrice(p);
		default: return obj("state", 0, "msg", "未知接口: " + action);
		}
	}

	// ---------------------------------------------------------------- account

	private JsonObject login(JsonObject p) {
		String account = s(p, "phone");
		User u = null;
		for (User x : seed.users) {
			if (!account.isEmpty() && (account.equals(x.phone) || account.equals(x.email) || account.equals(x.username))) u = x;
		}
		String password = s(p, "password");
		if (u == null || password.isEmpty() || !password.equals(u.password)) return obj("state", 0, "msg", "账号或密码错误");
		if (u.banned) return banned();
		return account(u, "登录成功");
	}

	/** weibo_login / qq_login: the account bound to the outside id, made on first use. */
	private JsonObject outsideLogin(JsonObject p, String kind, String id, String nickname) {
		if (id.isEmpty()) return obj("state", 0, "msg", "授权失败");
		User u = null;
		for (User x : seed.users) if (id.equals("qq".equals(kind) ? x.qq : x.weibo)) u = x;
		if (u == null) {
			String tail = id.length() > 4 ? id.substring(id.length() - 4) : id;
			u = newUser(nickname.isEmpty() ? ("qq".equals(kind) ? "QQ用户" : "微博用户") + tail : nickname, kind + "_" + id);
			if ("qq".equals(kind)) u.qq = id; else u.weibo = id;
		}
		if (u.banned) return banned();
		return account(u, "登录成功");
	}

	private JsonObject verify(JsonObject p) {
		String phone = s(p, "phone");
		if (!phone.matches("1\\d{10}")) return obj("state", 0, "msg", "手机号码有误");
		boolean known = byPhone(phone) != null;
		if ("1".equals(s(p, "type")) && known) return obj("state", 0, "msg", "该手机号已注册");
		if ("2".equals(s(p, "type")) && !known) return obj("state", 0, "msg", "该手机号未注册");
		codes.put(phone, String.format("%04d", random.nextInt(10000)));
		return obj("state", 1, "msg", "验证码已发送，请注意查收");
	}

	private JsonObject checkVerify(JsonObject p) {
		String phone = s(p, "phone");
		String code = codes.get(phone);
		if (code == null || !code.equals(s(p, "code"))) return obj("state", 0, "msg", "验证码错误");
		verified.add(phone);
		return obj("state", 1, "msg", "验证成功");
	}

	private JsonObject register(JsonObject p) {
		String phone = s(p, "phone"), nickname = s(p, "nickname"), password = s(p, "password");
		String given = p.has("captcha") ? s(p, "captcha") : s(p, "code");
		String code = codes.get(phone);
		if (code == null || !code.equals(given)) return obj("state", 0, "msg", "验证码错误");
		if (byPhone(phone) != null) return obj("state", 0, "msg", "该手机号已注册");
		if (nickname.isEmpty()) return obj("state", 0, "msg", "昵称不能为空");
		for (User x : seed.users) if (nickname.equals(x.nickname)) return obj("state", 0, "msg", "该昵称已被使用");
		if (password.isEmpty()) return obj("state", 0, "msg", "密码不能为空");
		User u = newUser(nickname, phone);
		u.phone = phone;
		u.email = s(p, "email");
		u.password = password;
		codes.remove(phone);
		return account(u, "注册成功");
	}

	private JsonObject newPassword(JsonObject p) {
		String phone = s(p, "phone"), password = s(p, "password");
		User u = byPhone(phone);
		if (u == null) return obj("state", 0, "msg", "该手机号未注册");
		if (!verified.contains(phone)) return obj("state", 0, "msg", "请先验证手机号");
		if (password.isEmpty()) return obj("state", 0, "msg", "密码不能为空");
		u.password = password;
		verified.remove(phone);
		codes.remove(phone);
		return obj("state", 1, "msg", "密码修改成功");
	}

	private JsonObject lostPassword(JsonObject p) {
		String email = s(p, "email");
		if (email.isEmpty()) return obj("status", "3");
		for (User x : seed.users) if (email.equals(x.email)) return obj("status", "1");
		return obj("status", "2");
	}

	private JsonObject regTime(JsonObject p) {
		User u = user(s(p, "uid"));
		if (u == null) return obj("state", 0, "msg", "用户不存在");
		if (u.banned) return banned();
		return obj("state", 1, "msg", "", "data", u.regdate.substring(0, 10));
	}

	private JsonObject upAvatar(JsonObject p, List<Upload> uploads) {
		User u = user(s(p, "uid"));
		if (u == null) return obj("state", 0, "msg", "用户不存在");
		if (u.banned) return banned();
		Upload photo = null;
		for (Upload f : uploads) if (photo == null || "photo".equals(f.name)) photo = f;
		if (photo == null) return obj("state", 0, "msg", "没有收到图片");
		u.avatar = keep("/uploads/avatar/" + u.uid + "_" + (++nextFile) + ".jpg", photo.bytes);
		return obj("state", 1, "msg", "头像上传成功", "avatar", u.avatar);
	}

	private JsonObject addOpinion(JsonObject p) {
		String content = s(p, "content").trim();
		if (content.isEmpty()) return obj("state", 0, "msg", "提交失败");
		feedback.add(content);
		return obj("state", 1, "msg", "提交成功");
	}

	/** Update check by versionName: state 1 and addr when the seed's version is newer. */
	private JsonObject appUp(JsonObject p) {
		if (newer(seed.app.versionName, s(p, "no"))) {
			return obj("state", 1, "msg", "发现新版本" + seed.app.versionName, "addr", seed.app.addr);
		}
		return obj("state", 0, "msg", "当前为最新版本", "addr", "");
	}

	/** Update check by versionCode. */
	private JsonObject up(JsonObject p) {
		boolean newer = seed.app.versionCode > i(p, "no");
		return obj("result", newer ? "1" : "0", "addr", newer ? seed.app.addr : "");
	}

	/** Publishes a release: the update checks answer with this version and its download address from now on. */
	synchronized void release(String versionName, int versionCode) {
		seed.app.versionName = versionName;
		seed.app.versionCode = versionCode;
		seed.app.addr = seed.app.base + "/download/licaiapp-" + versionName + ".apk";
	}

	// ---------------------------------------------------------------- notifications

	private JsonObject notificationNumber(JsonObject p) {
		User u = user(s(p, "uid"));
		if (u != null && u.banned) return banned();
		long n = myNotices(s(p, "uid")).stream().filter(x -> "1".equals(x.status)).count();
		return obj("state", 1, "msg", "", "data", obj("number", String.valueOf(n)));
	}

	private JsonObject notifications(JsonObject p) {
		User u = user(s(p, "uid"));
		if (u != null && u.banned) return banned();
		JsonArray list = new JsonArray();
		for (Notice n : page(myNotices(s(p, "uid")), i(p, "page_no"), size(p, "page_size", 20))) {
			Topic t = topic(n.tid);
			User from = user(n.from), owner = user(t.authorid);
			JsonObject thread = obj("tid", String.valueOf(t.tid), "author", owner.nickname, "nickname", owner.nickname, "message", t.message);
			if (!t.images.isEmpty()) thread.add("image", obj("attachment", t.images.get(0)));
			list.add(obj("type", n.type, "status", n.status,
					"post", obj("uid", n.from, "nid", String.valueOf(n.nid), "avatar", from.avatar, "nickname", from.nickname,
							"author", from.nickname, "dateline", n.dateline, "message", n.message),
					"thread", thread));
		}
		return obj("state", 1, "msg", "", "data", obj("notifications", list));
	}

	private JsonObject readNotification(JsonObject p) {
		for (Notice n : seed.notices) {
			if (n.uid.equals(s(p, "uid")) && String.valueOf(n.nid).equals(s(p, "nid"))) {
				n.status = "2";
				return obj("state", 1, "msg", "已标记为已读");
			}
		}
		return obj("state", 0, "msg", "通知不存在");
	}

	/** The user's notifications on topics that still exist, newest first. */
	private List<Notice> myNotices(String uid) {
		return seed.notices.stream().filter(n -> n.uid.equals(uid) && topic(n.tid) != null)
				.sorted(Comparator.comparingInt((Notice n) -> n.nid).reversed()).collect(Collectors.toList());
	}

	private void notify(String to, String from, String type, Topic t, String message) {
		if (to.equals(from)) return;
		Notice n = new Notice();
		n.nid = ++nextNid;
		n.uid = to;
		n.from = from;
		n.type = type;
		n.status = "1";
		n.tid = t.tid;
		n.message = message;
		n.dateline = now();
		seed.notices.add(n);
	}

	// ---------------------------------------------------------------- forum

	/** topiclist / strategy: filtered by kind ("0" = all). */
	private JsonArray topicList(JsonObject p, Predicate<Topic> which) {
		String kind = s(p, "kind");
		return topicPage(p, t -> which.test(t) && (kind.isEmpty() || "0".equals(kind) || kind.equals(String.valueOf(t.kind))), s(p, "uid"));
	}

	/** The topics that pass the test as list rows for the viewer: newest first, after the tid cursor, 20 a page. */
	private JsonArray topicPage(JsonObject p, Predicate<Topic> which, String viewer) {
		int cursor = i(p, "tid");
		JsonArray a = new JsonArray();
		for (Topic t : topics()) {
			if (a.size() == 20) break;
			if (which.test(t) && (cursor == 0 || t.tid < cursor)) a.add(criticism(t, viewer));
		}
		return a;
	}

	private JsonArray hot(JsonObject p) {
		List<Topic> list = topics();
		list.sort(Comparator.comparingInt((Topic t) -> t.praise.size() + t.posts.size()).reversed());
		JsonArray a = new JsonArray();
		for (Topic t : list.subList(0, Math.min(20, list.size()))) a.add(criticism(t, s(p, "uid")));
		return a;
	}

	private JsonObject praise(JsonObject p) {
		User u = user(s(p, "uid"));
		if (u == null) return obj("state", 0, "msg", "请先登录");
		if (u.banned) return banned();
		Topic t = topic(i(p, "tid"));
		if (t == null) return obj("state", 0, "msg", "帖子不存在");
		for (Mark m : t.praise) {
			if (m.uid.equals(u.uid)) {
				t.praise.remove(m);
				return obj("state", 2, "msg", "已取消点赞");
			}
		}
		Mark m = new Mark();
		m.id = ++nextMark;
		m.uid = u.uid;
		m.dateline = now();
		t.praise.add(m);
		notify(t.authorid, u.uid, "2", t, "");
		return obj("state", 1, "msg", "点赞成功");
	}

	private JsonObject against(JsonObject p) {
		User u = user(s(p, "uid"));
		if (u == null) return obj("state", 0, "msg", "请先登录");
		if (u.banned) return banned();
		Topic t = topic(i(p, "tid"));
		if (t == null) return obj("state", 0, "msg", "帖子不存在");
		if (t.against.remove(u.uid)) return obj("state", 2, "msg", "已取消");
		t.against.add(u.uid);
		return obj("state", 1, "msg", "操作成功");
	}

	private JsonObject addPost(JsonObject p, List<Upload> uploads) {
		User u = user(s(p, "uid"));
		if (u == null) return obj("state", 0, "msg", "请先登录");
		if (u.banned) return banned();
		String message = s(p, "message").trim();
		if (message.isEmpty() && uploads.isEmpty()) return obj("state", 0, "msg", "内容不能为空");
		Topic t = new Topic();
		t.tid = ++nextTid;
		t.authorid = u.uid;
		t.kind = i(p, "kind");
		t.message = message;
		t.dateline = now();
		for (Upload f : uploads) {
			String name = f.filename == null ? "" : f.filename.toLowerCase();
			String ext = name.endsWith(".png") ? ".png" : name.endsWith(".gif") ? ".gif" : ".jpg";
			t.images.add(keep("/uploads/forum/" + t.tid + "_" + (++nextFile) + ext, f.bytes));
		}
		seed.topics.add(t);
		return obj("state", 1, "msg", "发表成功", "data", obj("tid", String.valueOf(t.tid)));
	}

	/** addpostcomment / addpostcommentcomment; the topic's author and the answered reply's author are notified. */
	private JsonObject addReply(JsonObject p, boolean toReply) {
		User u = user(s(p, "uid"));
		if (u == null) return obj("state", 0, "msg", "请先登录");
		if (u.banned) return banned();
		Topic t = topic(i(p, "tid"));
		if (t == null) return obj("state", 0, "msg", "帖子不存在");
		String message = s(p, "message").trim();
		if (message.isEmpty()) return obj("state", 0, "msg", "评论内容不能为空");
		Reply parent = null;
		if (toReply) {
			for (Reply r : t.posts) if (String.valueOf(r.pid).equals(s(p, "pid"))) parent = r;
			if (parent == null) return obj("state", 0, "msg", "回复不存在");
		}
		Reply r = new Reply();
		r.pid = ++nextPid;
		r.parent = parent == null ? 0 : parent.pid;
		r.authorid = u.uid;
		r.message = message;
		r.dateline = now();
		t.posts.add(r);
		Set<String> to = new LinkedHashSet<>();
		to.add(t.authorid);
		if (parent != null) to.add(parent.authorid);
		for (String uid : to) notify(uid, u.uid, "1", t, message);
		return obj("state", 1, "msg", "评论成功", "data", obj("pid", String.valueOf(r.pid)));
	}

	private JsonObject threadDetail(JsonObject p) {
		Topic t = topic(i(p, "tid"));
		if (t == null) return obj("state", 0, "msg", "帖子不存在");
		return obj("state", 1, "msg", "", "data", detail(t, s(p, "operator_uid")));
	}

	/** Replies of a topic, oldest first, 20 a page. */
	private JsonObject posts(JsonObject p) {
		Topic t = topic(i(p, "tid"));
		if (t == null) return obj("state", 0, "msg", "帖子不存在");
		JsonArray a = new JsonArray();
		for (Reply r : page(t.posts, i(p, "page_no"), 20)) a.add(reply(t, r));
		return obj("state", 1, "msg", "", "data", a);
	}

	private JsonObject favorite(JsonObject p, boolean add) {
		User u = user(s(p, "uid"));
		if (u == null) return obj("state", 0, "msg", "请先登录");
		if (u.banned) return banned();
		Topic t = topic(i(p, "tid"));
		if (t == null) return obj("state", 0, "msg", "帖子不存在");
		if (add) {
			if (t.favorite.contains(u.uid)) return obj("state", 0, "msg", "已经收藏过了");
			t.favorite.add(u.uid);
			return obj("state", 1, "msg", "收藏成功");
		}
		if (!t.favorite.remove(u.uid)) return obj("state", 0, "msg", "尚未收藏该帖子");
		return obj("state", 1, "msg", "已取消收藏");
	}

	/** Only the author may remove a topic, proving it with the password of the login type (0 phone, 1 QQ openid, 2 Weibo uid). */
	private JsonObject removeThread(JsonObject p) {
		User u = user(s(p, "operator_uid"));
		if (u == null) return obj("state", 0, "msg", "请先登录");
		if (u.banned) return banned();
		Topic t = topic(i(p, "tid"));
		if (t == null) return obj("state", 0, "msg", "帖子不存在");
		if (!t.authorid.equals(u.uid)) return obj("state", 0, "msg", "只能删除自己的帖子");
		String type = s(p, "login_type");
		String secret = "1".equals(type) ? u.qq : "2".equals(type) ? u.weibo : u.password;
		if (secret == null || !secret.equals(s(p, "operator_pw"))) return obj("state", 0, "msg", "身份验证失败");
		seed.topics.remove(t);
		return obj("state", 1, "msg", "帖子删除成功");
	}

	/** get_user_threads / get_userhome_info: the target's topics, 10 a page, with maxPage (and userinfo). */
	private JsonObject userThreads(JsonObject p, boolean home) {
		User op = user(s(p, "operator_uid"));
		if (op != null && op.banned) return banned();
		User target = user(s(p, "target_uid"));
		if (target == null) return obj("state", 0, "msg", "用户不存在");
		List<Topic> mine = topics().stream().filter(t -> t.authorid.equals(target.uid)).collect(Collectors.toList());
		JsonArray threads = new JsonArray();
		for (Topic t : page(mine, i(p, "tpage_no"), 10)) threads.add(detail(t, s(p, "operator_uid")));
		JsonObject info = obj("maxPage", String.valueOf(Math.max(1, (mine.size() + 9) / 10)), "threads", threads);
		if (!home) return obj("state", 1, "msg", "", "data", info);
		return obj("state", 1, "msg", "", "data", obj("userinfo", obj("uid", target.uid, "nickname", target.nickname,
				"regdate", target.regdate.substring(0, 10), "avatar", target.avatar, "customstatus", target.customstatus),
				"threadsinfo", info));
	}

	/** Topics whose text mentions "@nickname" of the user. */
	private JsonArray atMe(JsonObject p) {
		User u = user(s(p, "uid"));
		if (u == null) return new JsonArray();
		return topicPage(p, t -> t.message.contains("@" + u.nickname), u.uid);
	}

	private JsonArray favoriteList(JsonObject p) {
		JsonArray a = new JsonArray();
		for (Topic t : topics()) if (t.favorite.contains(s(p, "uid"))) a.add(criticism(t, s(p, "uid")));
		return a;
	}

	private JsonArray myTopics(JsonObject p) {
		String uid = s(p, "uid");
		return topicPage(p, t -> t.authorid.equals(uid), uid);
	}

	/** Others' replies to the user's topics or replies, newest first, after the tid cursor. */
	private JsonArray replyMe(JsonObject p) {
		String uid = s(p, "uid");
		int cursor = i(p, "tid");
		List<Object[]> found = new ArrayList<>();
		for (Topic t : topics()) {
			if (cursor != 0 && t.tid >= cursor) continue;
			for (Reply r : t.posts) {
				Reply parent = parentOf(t, r);
				boolean toMe = parent == null ? t.authorid.equals(uid) : parent.authorid.equals(uid);
				if (toMe && !r.authorid.equals(uid)) found.add(new Object[]{r, t});
			}
		}
		found.sort(Comparator.comparingInt((Object[] x) -> ((Reply) x[0]).pid).reversed());
		JsonArray a = new JsonArray();
		for (Object[] x : found.subList(0, Math.min(20, found.size()))) {
			Topic t = (Topic) x[1];
			JsonObject o = reply(t, (Reply) x[0]);
			o.addProperty("thread_author", user(t.authorid).nickname);
			o.addProperty("thread_message", t.message);
			a.add(o);
		}
		return a;
	}

	/** Praises others gave to the user's topics, newest first, after the id cursor. */
	private JsonArray praiseMe(JsonObject p) {
		String uid = s(p, "uid");
		int cursor = i(p, "id");
		List<Object[]> found = new ArrayList<>();
		for (Topic t : topics()) {
			if (!t.authorid.equals(uid)) continue;
			for (Mark m : t.praise) if (!m.uid.equals(uid) && (cursor == 0 || m.id < cursor)) found.add(new Object[]{m, t});
		}
		found.sort(Comparator.comparingInt((Object[] x) -> ((Mark) x[0]).id).reversed());
		JsonArray a = new JsonArray();
		for (Object[] x : found.subList(0, Math.min(20, found.size()))) {
			Mark m = (Mark) x[0];
			Topic t = (Topic) x[1];
			User from = user(m.uid);
			a.add(obj("id", String.valueOf(m.id), "tid", String.valueOf(t.tid), "uid", m.uid, "author", from.nickname, "avatar", from.avatar,
					"dateline", m.dateline, "message", "赞了这个帖子", "thread_author", user(t.authorid).nickname, "thread_message", t.message));
		}
		return a;
	}

	/** A topic as a list row (Criticism). */
	private JsonObject criticism(Topic t, String viewer) {
		User a = user(t.authorid);
		JsonArray images = new JsonArray();
		for (String img : t.images) images.add(obj("large", img));
		JsonArray replies = new JsonArray();
		for (Reply r : t.posts.subList(Math.max(0, t.posts.size() - 3), t.posts.size())) {
			Reply parent = parentOf(t, r);
			replies.add(obj("author", user(r.authorid).nickname, "last_author", parent == null ? "" : user(parent.authorid).nickname, "message", r.message));
		}
		return obj("tid", t.tid, "authorid", Integer.parseInt(t.authorid), "author", a.nickname, "nickname", a.nickname, "avatar", a.avatar,
				"customstatus", a.customstatus, "message", t.message, "dateline", t.dateline, "kind", t.kind, "opinion", opinion(t, viewer),
				"praise", t.praise.size(), "against", t.against.size(), "replies", t.posts.size(), "image", images, "reply", replies);
	}

	/** A topic in full (CircleDetail / UserCenterInfo); latest_praises only when there are any (the old adapters cut the names list). */
	private JsonObject detail(Topic t, String viewer) {
		User a = user(t.authorid);
		boolean praised = praised(t, viewer), fav = t.favorite.contains(viewer);
		JsonArray praises = new JsonArray();
		for (int k = t.praise.size() - 1; k >= 0 && praises.size() < 10; k--) {
			User x = user(t.praise.get(k).uid);
			praises.add(obj("uid", x.uid, "avatar", x.avatar, "realname", x.nickname));
		}
		JsonArray latest = new JsonArray();
		for (Reply r : t.posts.subList(Math.max(0, t.posts.size() - 5), t.posts.size())) latest.add(reply(t, r));
		JsonObject o = obj("tid", String.valueOf(t.tid), "authorid", t.authorid, "author", a.nickname, "nickname", a.nickname, "avatar", a.avatar,
				"message", t.message, "dateline", t.dateline, "kind", t.kind, "praise", String.valueOf(t.praise.size()),
				"replies", String.valueOf(t.posts.size()), "opinion", opinion(t, viewer), "praised", praised, "isPraised", praised,
				"favorite", fav, "isFavorite", fav, "latest_praises", praises.size() == 0 ? null : praises, "latest_posts", latest);
		if (!t.images.isEmpty()) o.add("image", obj("attachment", t.images.get(0)));
		return o;
	}

	/** A reply (UserCenterCircleReply); post_author names the answered reply's author. */
	private JsonObject reply(Topic t, Reply r) {
		User a = user(r.authorid);
		JsonObject o = obj("pid", String.valueOf(r.pid), "tid", String.valueOf(t.tid), "authorid", r.authorid, "author", a.nickname,
				"nickname", a.nickname, "avatar", a.avatar, "message", r.message, "dateline", r.dateline);
		Reply parent = parentOf(t, r);
		if (parent != null) o.add("post_author", obj("uid", parent.authorid, "nickname", user(parent.authorid).nickname));
		return o;
	}

	private Reply parentOf(Topic t, Reply r) {
		if (r.parent == 0) return null;
		for (Reply x : t.posts) if (x.pid == r.parent) return x;
		return null;
	}

	private boolean praised(Topic t, String uid) {
		for (Mark m : t.praise) if (m.uid.equals(uid)) return true;
		return false;
	}

	private int opinion(Topic t, String uid) {
		return praised(t, uid) ? 1 : t.against.contains(uid) ? -1 : 0;
	}

	/** All topics, newest first. */
	private List<Topic> topics() {
		List<Topic> list = new ArrayList<>(seed.topics);
		list.sort(Comparator.comparingInt((Topic t) -> t.tid).reversed());
		return list;
	}

	private Topic topic(int tid) {
		for (Topic t : seed.topics) if (t.tid == tid) return t;
		return null;
	}

	// ---------------------------------------------------------------- news

	/** {list, top}: catid "0" (头条) is every category; aid cursor; 20 a page; banners (top) on the first page. */
	private JsonObject newsList(JsonObject p) {
		String catid = s(p, "catid");
		int cursor = i(p, "lastdownid");
		List<Article> all = seed.news.stream().filter(a -> "0".equals(catid) || catid.equals(a.catid))
				.sorted(Comparator.comparingInt((Article a) -> a.aid).reversed()).collect(Collectors.toList());
		JsonArray list = new JsonArray(), top = new JsonArray();
		for (Article a : all) {
			if (list.size() < 20 && (cursor == 0 || a.aid < cursor)) {
				list.add(obj("aid", String.valueOf(a.aid), "title", a.title, "summary", a.summary, "catname", a.catname,
						"pic", strings(a.pic), "commentnum", String.valueOf(a.comments.size()), "date", a.date));
			}
			if (cursor == 0 && a.top && !a.pic.isEmpty()) top.add(obj("id", String.valueOf(a.aid), "title", a.title, "image_url", a.pic.get(0)));
		}
		return obj("list", list, "top", top);
	}

	private JsonObject newsContent(JsonObject p) {
		Article a = article(i(p, "aid"));
		if (a == null) return obj("msg", "文章不存在");
		return obj("aid", String.valueOf(a.aid), "title", a.title, "date", a.date, "content", a.content,
				"commentnum", String.valueOf(a.comments.size()), "webaddr", seed.app.base + "/portal.php?mod=mobile_view&aid=" + a.aid);
	}

	private JsonObject addComment(JsonObject p) {
		Article a = article(i(p, "aid"));
		if (a == null) return obj("result", false, "comment_comment_noexist", "文章不存在");
		User u = user(s(p, "uid"));
		if (u != null && u.banned) return obj("result", false, "comment_comment_notallowed", "您的账号已被禁言");
		String message = s(p, "message").trim();
		if (message.isEmpty()) return obj("result", false, "comment_comment_notallowed", "评论内容不能为空");
		Remark c = new Remark();
		c.cid = ++nextCid;
		c.uid = u == null ? "" : u.uid;
		c.author = u != null ? u.nickname : s(p, "username").isEmpty() ? "游客" : s(p, "username");
		c.message = message;
		c.date = now();
		a.comments.add(c);
		return obj("result", true, "cid", String.valueOf(c.cid));
	}

	/** Comments of an article, newest first, after the cid cursor, 20 a page. */
	private JsonArray comments(JsonObject p) {
		Article a = article(i(p, "aid"));
		int cursor = i(p, "cid");
		JsonArray list = new JsonArray();
		if (a == null) return list;
		for (int k = a.comments.size() - 1; k >= 0 && list.size() < 20; k--) {
			Remark c = a.comments.get(k);
			if (cursor != 0 && c.cid >= cursor) continue;
			User u = user(c.uid);
			list.add(obj("cid", String.valueOf(c.cid), "author", c.author, "date", c.date, "message", c.message,
					"avatar", u == null ? seed.app.defaultAvatar : u.avatar));
		}
		return list;
	}

	private Article article(int aid) {
		for (Article a : seed.news) if (a.aid == aid) return a;
		for (Article a : seed.datanews) if (a.aid == aid) return a;
		return null;
	}

	/** Flash news, newest first; pagenum counts from 1 ("0" is taken as the first page too). */
	private JsonObject flashList(JsonObject p) {
		List<Flash> all = new ArrayList<>(seed.flash);
		all.sort(Comparator.comparingInt((Flash f) -> f.tid).reversed());
		JsonArray a = new JsonArray();
		for (Flash f : page(all, i(p, "pagenum"), size(p, "pagesize", 20))) a.add(obj("tid", String.valueOf(f.tid), "title", f.title, "time", f.time));
		return obj("state", 1, "msg", "", "data", a);
	}

	private JsonObject flashDetail(JsonObject p) {
		for (Flash f : seed.flash) {
			if (String.valueOf(f.tid).equals(s(p, "tid"))) {
				return obj("tid", String.valueOf(f.tid), "title", f.title, "date", f.time, "content", f.content, "commentnum", "0", "webaddr", "");
			}
		}
		return obj("msg", "内容不存在");
	}

	private JsonObject dataNews(JsonObject p) {
		int cursor = i(p, "lastdownid");
		List<Article> all = seed.datanews.stream().filter(d -> d.catid.equals(s(p, "catid")) && (cursor == 0 || d.aid < cursor))
				.sorted(Comparator.comparingInt((Article d) -> d.aid).reversed()).collect(Collectors.toList());
		JsonArray list = new JsonArray();
		for (Article d : all.subList(0, Math.min(20, all.size()))) {
			list.add(obj("aid", String.valueOf(d.aid), "title", d.title, "summary", d.summary, "pic", strings(d.pic)));
		}
		return obj("list", list);
	}

	/** ETF holdings of "gold" or "silver": rows newest first after the id cursor, 20 a page, and the current sum. */
	private JsonObject etf(JsonObject p) {
		Etf e = seed.etf.get(s(p, "type"));
		JsonArray list = new JsonArray();
		if (e == null) return obj("list", list, "sum", "0");
		int cursor = i(p, "id");
		for (JsonObject row : e.list) if (list.size() < 20 && (cursor == 0 || row.get("id").getAsInt() < cursor)) list.add(row);
		return obj("list", list, "sum", e.sum);
	}

	// ---------------------------------------------------------------- quotes

	/** Prices of a category, the user's pinned products first (latest pin on top). */
	private JsonObject priceList(JsonObject p) {
		String category = s(p, "category").isEmpty() ? "default" : s(p, "category");
		List<JsonObject> rows = seed.prices.get(category);
		if (rows == null) return obj("state", 0, "msg", "分类不存在", "message", "分类不存在");
		List<JsonObject> ordered = new ArrayList<>();
		for (String label : pinned.getOrDefault(s(p, "uid") + "|" + category, new ArrayList<>())) {
			for (JsonObject r : rows) if (label.equals(r.get("label").getAsString())) ordered.add(r);
		}
		for (JsonObject r : rows) if (!ordered.contains(r)) ordered.add(r);
		return obj("state", 1, "msg", "", "message", "", "data", array(ordered));
	}

	private JsonObject sortProduct(JsonObject p) {
		User u = user(s(p, "uid"));
		if (u == null) return obj("state", 0, "msg", "请先登录");
		if (u.banned) return banned();
		String category = s(p, "category"), label = s(p, "label");
		List<JsonObject> rows = seed.prices.get(category);
		if (rows == null || rows.stream().noneMatch(r -> label.equals(r.get("label").getAsString()))) return obj("state", 0, "msg", "该品种不存在");
		List<String> order = pinned.computeIfAbsent(u.uid + "|" + category, k -> new ArrayList<>());
		order.remove(label);
		order.add(0, label);
		return obj("state", 1, "msg", "操作成功");
	}

	private JsonObject productPrice(JsonObject p) {
		for (List<JsonObject> rows : seed.prices.values()) {
			for (JsonObject r : rows) if (r.get("label").getAsString().equals(s(p, "label"))) return obj("state", 1, "msg", "", "data", r);
		}
		return obj("state", 0, "msg", "该品种不存在");
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject account(User u, String msg) {
		return obj("state", 1, "msg", msg, "uid", u.uid, "username", u.username, "nickname", u.nickname, "avatar", u.avatar);
	}

	private static JsonObject banned() {
		return obj("state", 9, "msg", "该账号已被禁用");
	}

	private User newUser(String nickname, String username) {
		User u = new User();
		u.uid = String.valueOf(++nextUid);
		u.username = username;
		u.nickname = nickname;
		u.avatar = seed.app.defaultAvatar;
		u.customstatus = "新手上路";
		u.regdate = now();
		seed.users.add(u);
		return u;
	}

	private User user(String uid) {
		for (User u : seed.users) if (u.uid.equals(uid)) return u;
		return null;
	}

	private User byPhone(String phone) {
		for (User u : seed.users) if (phone.equals(u.phone)) return u;
		return null;
	}

	/** Keeps an uploaded file and gives its URL on this server. */
	private String keep(String path, byte[] bytes) {
		files.put(path, bytes);
		return seed.app.base + path;
	}

	private static boolean newer(String latest, String current) {
		String[] a = latest.split("\\."), b = current.split("\\.");
		for (int k = 0; k < Math.max(a.length, b.length); k++) {
			int x = k < a.length ? toInt(a[k]) : 0, y = k < b.length ? toInt(b[k]) : 0;
			if (x != y) return x > y;
		}
		return false;
	}

	/** Page n (from 1; 0 counts as 1) of the list. */
	private static <T> List<T> page(List<T> list, int n, int size) {
		int from = Math.max(0, n - 1) * size;
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static int size(JsonObject p, String key, int fallback) {
		int n = i(p, key);
		return n > 0 ? n : fallback;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A request value as text: strings as they are, numbers in their JSON form, "" when absent. */
	static String s(JsonObject p, String key) {
		JsonElement e = p.get(key);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int i(JsonObject p, String key) {
		return toInt(s(p, key));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonArray strings(List<String> list) {
		JsonArray a = new JsonArray();
		for (String s : list) a.add(s);
		return a;
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) a.add(o);
		return a;
	}

	/** A JSON object from key/value pairs; null values are left out. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			String key = (String) kv[k];
			if (v == null) continue;
			if (v instanceof JsonElement) o.add(key, (JsonElement) v);
			else if (v instanceof Number) o.addProperty(key, (Number) v);
			else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
			else o.addProperty(key, v.toString());
		}
		return o;
	}
}
