// A replacement of the app's server, written for this project: the data it keeps in memory
// (loaded from stubs/server/seed.json at start) and the rules worked out of it.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Store {
	static class Row { String id; }
	static class Academy extends Row { String name; }
	static class Dept extends Row { String name, description, image; int star; }
	/** type "1" hall, "2" office (deptid: a department), "3" college (deptid: a college); teacherid: its handler. */
	static class Business extends Row { String type, deptid, title, description, teacherid; }
	/** Students and teachers; a teacher's state "1" is on duty. */
	static class User extends Row {
		String nickname, realname, image, avatar, mobile, password, utype, ucode, state, academy, openId, tel, window;
		int star;
	}
	static class Queue extends Row {
		String type, businessid, createdby, handledby, handledwindow, handledate, serialno, state, content, answer, createdate;
	}
	static class Evaluation extends Row { String queueid, indexid, content, createdby, createdate, negativeEvaId; int score; }
	static class Index extends Row { String title; }
	static class Label extends Row { String content; }
	static class Notice { String content; }
	static class Advice { String content, createdby, createdate; }
	static class Release { String version, versionno, content, download, isforced; long createdon; }

	List<Academy> academies;
	List<Dept> depts;
	List<Business> businesses;
	List<User> users;
	List<Queue> queues;
	List<Evaluation> evaluations;
	List<Index> indexes;
	List<Label> labels;
	List<Notice> notices;
	List<Advice> advices = new ArrayList<>();
	Release release;

	static Store load(Path seed) throws IOException {
		Store s = new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8), Store.class);
		for (User u : s.users) {
			s.updateStar(u);
		}
		return s;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String s(String v) {
		return v == null ? "" : v;
	}

	static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	static <T extends Row> T byId(List<T> list, String id) {
		for (T t : list) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	static String nextId(List<? extends Row> list) {
		long max = 0;
		for (Row r : list) {
			max = Math.max(max, Long.parseLong(r.id));
		}
		return String.valueOf(max + 1);
	}

	User user(String id) {
		return byId(users, id);
	}

	User userByMobile(String mobile) {
		for (User u : users) {
			if (!empty(mobile) && mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	User userByOpenId(String openId) {
		for (User u : users) {
			if (!empty(openId) && openId.equals(u.openId)) {
				return u;
			}
		}
		return null;
	}

	static boolean waiting(Queue q) {
		return "1".equals(q.state) || "2".equals(q.state) || "6".equals(q.state) || "7".equals(q.state);
	}

	int countnum(Business b) {
		return countWaiting(q -> b.id.equals(q.businessid));
	}

	/** How many waiting reservations match. */
	int countWaiting(Predicate<Queue> match) {
		int n = 0;
		for (Queue q : queues) {
			if (match.test(q) && waiting(q)) {
				n++;
			}
		}
		return n;
	}

	/** Whether the user has a waiting reservation on that business. */
	boolean waits(String userid, String businessid) {
		return countWaiting(q -> q.createdby.equals(userid) && q.businessid.equals(businessid)) > 0;
	}

	/** A new reservation with the next serial number of that business. */
	Queue addQueue(Business b, String userid, String type, String state, String handledby, String window, String content) {
		long serial = 0;
		for (Queue q : queues) {
			if (q.businessid.equals(b.id)) {
				serial = Math.max(serial, Long.parseLong(q.serialno));
			}
		}
		Queue q = new Queue();
		q.id = nextId(queues);
		q.businessid = b.id;
		q.type = type;
		q.state = state;
		q.createdby = userid;
		q.handledby = handledby;
		q.handledwindow = window;
		q.content = content;
		q.serialno = String.valueOf(serial + 1);
		q.createdate = now();
		queues.add(q);
		return q;
	}

	/** The handler's star: the rounded mean of the scores of evaluations of reservations he handled. */
	void updateStar(User t) {
		if (t == null) {
			return;
		}
		int sum = 0, n = 0;
		for (Evaluation e : evaluations) {
			Queue q = byId(queues, e.queueid);
			if (e.score > 0 && q != null && t.id.equals(q.handledby)) {
				sum += e.score;
				n++;
			}
		}
		if (n > 0) {
			t.star = Math.round((float) sum / n);
		}
	}

	/** For each common label, how many evaluated reservations this user handled chose it. */
	List<Map<String, Object>> teacherTags(User u) {
		List<Map<String, Object>> tags = new ArrayList<>();
		for (Label l : labels) {
			Set<String> chosen = new HashSet<>();
			for (Evaluation e : evaluations) {
				Queue q = byId(queues, e.queueid);
				if (l.id.equals(e.negativeEvaId) && q != null && u.id.equals(q.handledby)) {
					chosen.add(q.id);
				}
			}
			if (!chosen.isEmpty()) {
				tags.add(map("tagName", l.content, "nums", chosen.size()));
			}
		}
		return tags;
	}

	Map<String, Object> userJson(User u) {
		Academy a = byId(academies, u.academy);
		return map("id", u.id, "nickname", s(u.nickname), "realname", s(u.realname), "image", s(u.image),
				"avatar", s(u.avatar), "mobile", s(u.mobile), "utype", s(u.utype), "ucode", s(u.ucode),
				"star", u.star, "state", s(u.state), "academy", s(u.academy),
				"academyName", a == null ? "" : a.name, "teacherTags", teacherTags(u));
	}

	Map<String, Object> queueJson(Queue q, boolean answer) {
		Business b = byId(businesses, q.businessid);
		Map<String, Object> m = map("id", q.id, "title", b == null ? "" : b.title, "businessid", q.businessid,
				"handledby", s(q.handledby), "handledate", s(q.handledate), "handledwindow", s(q.handledwindow),
				"description", b == null ? "" : s(b.description), "serialno", q.serialno, "state", q.state,
				"type", q.type);
		if (answer) {
			m.put("answer", s(q.answer));
		}
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
