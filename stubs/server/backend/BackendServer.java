/*
 * Stands in for the app's backend (the "/gtapi/app/<name>" HTTP API and the files served under
 * "/gtapi/", on all the placeholder hosts the app names), which can't be had. A small working
 * replacement, test-side only: a plain JDK HTTP server on 127.0.0.1:80 that routes by path alone
 * (the hosts file stubs/server/hosts points every placeholder host at 127.0.0.1) and keeps real state
 * in memory: accounts, sessions, profiles, courses, comments, tasks, auth records, SMS codes and
 * uploaded files. State is static, so it lives as long as the JVM.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every answer is HTTP 200 with {"result":true,"data":...} or
 * {"result":false,"data":{"error_code":"...","error_msg":"..."}}. Parameters come from the query string
 * and from a urlencoded or multipart/form-data body alike; an unknown API name gets 404.
 * <p>
 * Error codes: 1000 a required parameter is missing or malformed; 1001 phone or password wrong
 * (signIn); 1003 unknown sessionKey; 1004 no such course, teacher or certificate (or not the caller's);
 * 1006 old password wrong; 1007 SMS code wrong; 1008 no usable location (create_account); 1009 phone
 * already registered; 1011 phone not registered; 1016 new password equals the old one; 1033 no newer
 * version.
 * <p>
 * The endpoints and their parameters are those that the app code calls. Some in more detail:
 * <ul>
 * <li>get_register_phone_code: phone. Makes a 6-digit code for the phone, prints it to stdout and
 * keeps it; 1000, 1009. create_account then expects it as "phoneCode" (1007 when wrong).</li>
 * <li>update_password: sessionKey, oldPassword, newPassword; 1000, 1003, 1006, 1016. Answers
 * data {"userId"}.</li>
 * <li>get_task_list: sessionKey and/or userId, count, page. Answers data {"allCount","list"} in the
 * shape JsonParse.parseTaskPersonal reads; computeTime {"unit": one of 秒/分钟/小时/天, "key": the count}
 * is the time since createTime ("yyyy-MM-dd HH:mm:ss").</li>
 * </ul>
 * Teachers have roleId "3" (what the app sends); LoginActivity turns away roleId "2" (students).
 * <p>
 * Java API for tests and the launcher: start(), createAccount, smsCode, setLatestVersion,
 * checkPassword (used by the chat server replacement), addTask, addSignUp, and read-only views.
 */
public class BackendServer {

	public static final String TEACHER_ROLE = "3";
	private static final String DEFAULT_BIRTHDAY = "1990-01-01";
	private static final Charset UTF8 = StandardCharsets.UTF_8;

	static final class Account {
		String userId, profileId, phone, password, roleId;
		Map<String, Object> profile;
		final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> certificates = new ArrayList<Map<String, Object>>();
		Map<String, Object> citizenid;
	}

	static final class Course {
		String owner;
		boolean disabled;
		final Map<String, Object> f = new LinkedHashMap<String, Object>();
		final List<Map<String, Object>> signUps = new ArrayList<Map<String, Object>>();
	}

	static final class Upload {
		String filename;
		byte[] data;
	}

	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final Map<String, String> sessions = new HashMap<String, String>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Map<String, Course> courses = new LinkedHashMap<String, Course>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final SecureRandom random = new SecureRandom();
	private static final List<Map<String, Object>> CATEGORIES = categories();
	private static final List<Map<String, Object>> CITIES = cities();
	private static String latestVersion;
	private static long seq;

	private static BackendServer running;

	private BackendServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	// ------------------------------------------------------------------ Java API

	/** Starts the server on 127.0.0.1:80 unless it runs already; returns the running instance. */
	public static synchronized BackendServer start() {
		if (running == null) {
			try {
				running = new BackendServer();
			} catch (IOException e) {
				throw new IllegalStateException("backend: cannot listen on 127.0.0.1:80", e);
			}
			log("listening on 127.0.0.1:80");
		}
		return running;
	}

	/** Makes a ready account (profile complete, one teaching category) and returns its userId. */
	public static synchronized String createAccount(String phone, String password, String name, String roleId) {
		if (byPhone(phone) != null)
			throw new IllegalArgumentException("phone already registered: " + phone);
		Account a = newAccount(phone, password, roleId, name);
		a.profile.put("categoryIds", "534f78c757b04");
		return a.userId;
	}

	/** The last SMS code made for a phone, or null. */
	public static synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The version check_version offers (null: none newer than any). */
	public static synchronized void setLatestVersion(String versionName) {
		latestVersion = versionName;
	}

	public static synchronized boolean checkPassword(String phone, String password) {
		Account a = byPhone(phone);
		return a != null && a.password.equals(password);
	}

	public static synchronized String userIdOf(String phone) {
		Account a = byPhone(phone);
		return a == null ? null : a.userId;
	}

	public static synchronized String sessionUserId(String sessionKey) {
		return sessions.get(sessionKey);
	}

	/** The profile as get_user_info answers it (a copy), or null. */
	public static synchronized Map<String, Object> profile(String userId) {
		Account a = accounts.get(userId);
		return a == null ? null : copy(userInfo(a));
	}

	/** The enabled courses of a teacher as get_teach_course_list answers them (a copy). */
	public static synchronized List<Map<String, Object>> courses(String userId) {
		return copy(courseList(userId));
	}

	public static synchronized List<Map<String, Object>> comments(String teacherId) {
		Account a = accounts.get(teacherId);
		return a == null ? null : copy(a.comments);
	}

	/** The auth record as get_auth_info answers it (a copy), or null. */
	public static synchronized Map<String, Object> auth(String userId) {
		Account a = accounts.get(userId);
		return a == null ? null : copy(authInfo(a));
	}

	/** An uploaded file by the relative path the JSON names, or null. */
	public static synchronized byte[] uploadedFile(String path) {
		return files.get(path);
	}

	/** Gives a teacher a task (status not solved); returns its TaskId. */
	public static synchronized String addTask(String userId, String taskName, String content) {
		Account a = accounts.get(userId);
		if (a == null)
			throw new IllegalArgumentException("no such user: " + userId);
		Map<String, Object> loc = cast(a.profile.get("location"));
		Map<String, Object> t = map("TaskId", newId(), "taskName", taskName, "content", content,
				"createTime", now(), "User", list(userRef(a, "id")), "rewardpoints", "0", "mile", "0",
				"location", map("X", loc.get("x"), "Y", loc.get("y")), "solveduserfloor", "", "status", false,
				"videoThumbnail", "", "attachevideourl", "", "attacheaudiourl", "", "attacheimgurl", "",
				"totalsolution", "0");
		a.tasks.add(t);
		return (String) t.get("TaskId");
	}

	/** Signs a student up for a course (there is no sign-up call on the teacher side). */
	public static synchronized void addSignUp(String courseId, String name, String phone) {
		if (!courses.containsKey(courseId))
			throw new IllegalArgumentException("no such course: " + courseId);
		courses.get(courseId).signUps.add(map("userId", newId(), "name", name, "phone", phone, "photo", ""));
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/gtapi/app/")) {
				String api = path.substring("/gtapi/app/".length()).replaceAll("/+$", "");
				Map<String, String> p = new LinkedHashMap<String, String>();
				Map<String, Upload> up = new LinkedHashMap<String, Upload>();
				parseQuery(ex.getRequestURI().getRawQuery(), UTF8, p);
				readBody(ex, p, up);
				Object reply;
				synchronized (BackendServer.class) {
					reply = call(api, p, up);
				}
				if (reply == null) {
					log(ex.getRequestMethod() + " " + api + " -> 404 (unknown API)");
					send(ex, 404, "text/plain; charset=utf-8", "unknown API".getBytes(UTF8));
					return;
				}
				String json = JSONObject.wrap(reply).toString();
				log(ex.getRequestMethod() + " " + api + " -> " + (json.length() > 200 ? json.substring(0, 200) + "..." : json));
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF8));
			} else if (path.equals("/userAgreementForMobile.php")) {
				send(ex, 200, "text/html; charset=utf-8", AGREEMENT.getBytes(UTF8));
			} else if (path.startsWith("/gtapi/")) {
				String rel = path.substring("/gtapi/".length());
				byte[] body;
				synchronized (BackendServer.class) {
					body = files.get(rel);
					if (body == null && latestVersion != null && rel.equals(apkPath(latestVersion)))
						body = apk(latestVersion);
				}
				if (body == null)
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
				else
					send(ex, 200, contentType(rel), body);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private static Object call(String api, Map<String, String> p, Map<String, Upload> up) {
		switch (api) {
		case "signIn": return signIn(p);
		case "get_user_info": return getUserInfo(p);
		case "update_profile": return updateProfile(p, up);
		case "change_introduction": return changeIntroduction(p);
		case "create_account": return createAccount(p, up);
		case "get_register_phone_code": return sendCode(p.get("phone"), true);
		case "get_reset_phone_code": return sendCode(p.get("phone"), false);
		case "reset_password": return resetPassword(p);
		case "update_password": return updatePassword(p);
		case "check_version": return checkVersion(p);
		case "get_teach_course_list": return teachCourseList(p);
		case "get_comments_list": return commentsList(p);
		case "add_introduction_image": return addIntroductionImage(p, up);
		case "app_home_index": return ok(map("category", CATEGORIES, "adList", list()));
		case "get_category_list": return ok(CATEGORIES);
		case "get_city_all_list": return ok(CITIES);
		case "add_teach_course": return addCourse(p);
		case "update_teach_course": return updateCourse(p);
		case "disable_teach_course": return disableCourse(p);
		case "get_course_info": return courseInfo(p);
		case "get_auth_info": return getAuthInfo(p);
		case "add_auth_citizenid":
		case "change_auth_citizenid": return citizenid(p, up, api.startsWith("add"));
		case "add_auth_certificate":
		case "change_auth_certificate": return certificate(p, up, api.startsWith("add"));
		case "add_teach_comment_and_star": return addComment(p);
		case "get_task_list": return taskList(p);
		default: return null;
		}
	}

	// ------------------------------------------------------------------ accounts and sessions

	private static Object signIn(Map<String, String> p) {
		Account a = byPhone(p.get("phone"));
		if (a == null || !a.password.equals(p.get("password")))
			return err("1001", "phone or password error");
		return ok(loginData(a));
	}

	private static Object createAccount(Map<String, String> p, Map<String, Upload> up) {
		String phone = p.get("phone"), password = p.get("password"), name = p.get("name");
		if (empty(phone) || empty(password) || empty(name))
			return err("1000", "phone, password and name are required");
		if (byPhone(phone) != null)
			return err("1009", "phone already registered");
		if (!codeOk(phone, p.get("phoneCode")))
			return err("1007", "verification code error");
		// the app sends latitude as X and longitude as Y here
		String lat = p.get("usuallyLocationX"), lng = p.get("usuallyLocationY");
		if (!number(lat) || !number(lng))
			return err("1008", "location required");
		smsCodes.remove(phone);
		Account a = newAccount(phone, password, empty(p.get("roleId")) ? TEACHER_ROLE : p.get("roleId"), name);
		Map<String, Object> pr = a.profile;
		if ("0".equals(p.get("sex")) || "1".equals(p.get("sex")))
			pr.put("sex", p.get("sex"));
		String birthday = birthday(p.get("birthday"));
		if (birthday != null)
			pr.put("birthday", birthday);
		putIfPresent(pr, p, "skill", "categoryIds");
		pr.put("location", map("x", lng, "y", lat, "info", p.get("usuallyLocationInfo") == null ? "" : p.get("usuallyLocationInfo")));
		if (up.containsKey("photo"))
			pr.put("photo", store("photo", up.get("photo")));
		return ok(loginData(a));
	}

	private static Object sendCode(String phone, boolean register) {
		if (empty(phone))
			return err("1000", "phone required");
		if (register && byPhone(phone) != null)
			return err("1009", "phone already registered");
		if (!register && byPhone(phone) == null)
			return err("1011", "phone not registered");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		log("SMS code for " + phone + ": " + code);
		return ok(map("phone", phone));
	}

	private static Object resetPassword(Map<String, String> p) {
		String phone = p.get("phone");
		Account a = byPhone(phone);
		if (a == null)
			return err("1011", "phone not registered");
		if (!codeOk(phone, p.get("phoneCode")))
			return err("1007", "verification code error");
		if (empty(p.get("password")))
			return err("1000", "password required");
		smsCodes.remove(phone);
		a.password = p.get("password");
		return ok(loginData(a));
	}

	private static Object updatePassword(Map<String, String> p) {
		String oldPassword = p.get("oldPassword"), newPassword = p.get("newPassword");
		if (empty(oldPassword) || empty(newPassword))
			return err("1000", "oldPassword and newPassword are required");
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		if (!a.password.equals(oldPassword))
			return err("1006", "old password error");
		if (oldPassword.equals(newPassword))
			return err("1016", "new password equals old password");
		a.password = newPassword;
		return ok(map("userId", a.userId));
	}

	private static Map<String, Object> loginData(Account a) {
		String key = new java.math.BigInteger(128, random).toString(16);
		sessions.put(key, a.userId);
		String id = "", parentId = "";
		String first = ((String) a.profile.get("categoryIds")).split(",")[0];
		Map<String, Object> c = category(first);
		if (c != null) {
			id = first;
			parentId = (String) c.get("parentId");
		}
		return map("sessionKey", key, "userId", a.userId, "isComplete", !empty((String) a.profile.get("name")) && c != null,
				"roleId", a.roleId, "category", map("id", id, "parentId", parentId));
	}

	// ------------------------------------------------------------------ profile

	private static Object getUserInfo(Map<String, String> p) {
		Account a = accounts.get(p.get("userId"));
		if (a == null)
			a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		return ok(userInfo(a));
	}

	private static Map<String, Object> userInfo(Account a) {
		Map<String, Object> d = new LinkedHashMap<String, Object>(a.profile);
		d.put("courseCount", String.valueOf(courseList(a.userId).size()));
		d.put("star", avgStar(a));
		List<String> names = new ArrayList<String>();
		for (String id : ((String) a.profile.get("categoryIds")).split(",")) {
			Map<String, Object> c = category(id);
			if (c != null)
				names.add((String) c.get("name"));
		}
		d.put("teachCategory", String.join(",", names));
		String schoolType = (String) a.profile.get("schoolType");
		d.put("subRoleName", "31".equals(schoolType) ? "大学生" : "32".equals(schoolType) ? "个人" : "33".equals(schoolType) ? "机构" : "");
		return d;
	}

	private static Object updateProfile(Map<String, String> p, Map<String, Upload> up) {
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		List<Object> education = null, work = null;
		try {
			if (p.containsKey("education"))
				education = experience(p.get("education"));
			if (p.containsKey("workExperience"))
				work = experience(p.get("workExperience"));
		} catch (JSONException e) {
			return err("1000", "bad list: " + e.getMessage());
		}
		Map<String, Object> pr = a.profile;
		// The personal-data form (it carries "name") also sends skill, college, price, categoryIds and
		// the address empty: there an empty value leaves the stored one. roleId is fixed at registration.
		boolean fullForm = p.containsKey("name");
		for (String k : new String[] { "name", "skill", "college", "price", "categoryIds", "teachYear", "schoolType" }) {
			String v = p.get(k);
			if (v != null && !(v.isEmpty() && (fullForm || k.equals("name"))))
				pr.put(k, v);
		}
		if ("0".equals(p.get("sex")) || "1".equals(p.get("sex")))
			pr.put("sex", p.get("sex"));
		String birthday = birthday(p.get("birthday"));
		if (birthday != null)
			pr.put("birthday", birthday);
		// this form sends longitude as X and latitude as Y
		Map<String, Object> loc = cast(pr.get("location"));
		if (number(p.get("usuallyLocationX")) && number(p.get("usuallyLocationY"))) {
			loc.put("x", p.get("usuallyLocationX"));
			loc.put("y", p.get("usuallyLocationY"));
		}
		String info = p.get("usuallyLocationInfo");
		if (info != null && !(info.isEmpty() && fullForm))
			loc.put("info", info);
		if (p.containsKey("cityIds"))
			setCities(pr, p.get("cityIds"));
		if (education != null)
			pr.put("education", education);
		if (work != null)
			pr.put("workExperience", work);
		if (up.containsKey("photo"))
			pr.put("photo", store("photo", up.get("photo")));
		return ok(map("profileId", a.profileId));
	}

	/** cityIds: comma-joined district ids; "" clears. Ids that are no district (a city) are left out. */
	private static void setCities(Map<String, Object> pr, String cityIds) {
		List<Object> found = new ArrayList<Object>();
		List<String> ids = new ArrayList<String>();
		for (String id : cityIds.split(",")) {
			for (Map<String, Object> city : CITIES)
				for (Object o : (List<?>) city.get("childrenList")) {
					Map<String, Object> d = cast(o);
					if (d.get("id").equals(id.trim()) && !ids.contains(id.trim())) {
						ids.add(id.trim());
						found.add(map("id", d.get("id"), "name", d.get("name")));
					}
				}
		}
		if (!cityIds.trim().isEmpty() && found.isEmpty())
			return;
		pr.put("userCities", found);
		pr.put("cityIds", String.join(",", ids));
	}

	/** [{"start":..,"end":..,"desc":..}] as the app posts it; values kept as text. */
	private static List<Object> experience(String text) throws JSONException {
		List<Object> out = new ArrayList<Object>();
		if (text == null || text.trim().isEmpty())
			return out;
		JSONArray v = new JSONArray(text);
		for (int i = 0; i < v.length(); i++) {
			JSONObject m = v.getJSONObject(i);
			out.add(map("start", m.optString("start"), "end", m.optString("end"), "desc", m.optString("desc")));
		}
		return out;
	}

	private static Object changeIntroduction(Map<String, String> p) {
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		if (p.get("description") == null)
			return err("1000", "description required");
		Map<String, Object> intro = cast(a.profile.get("introduction"));
		intro.put("description", p.get("description"));
		return ok(map("userId", a.userId));
	}

	private static Object addIntroductionImage(Map<String, String> p, Map<String, Upload> up) {
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		if (!up.containsKey("image"))
			return err("1000", "image required");
		Map<String, Object> img = map("id", newId(), "image", store("intro", up.get("image")));
		List<Object> images = cast(((Map<?, ?>) a.profile.get("introduction")).get("image"));
		images.add(img);
		return ok(img);
	}

	// ------------------------------------------------------------------ version

	private static Object checkVersion(Map<String, String> p) {
		if (latestVersion == null || compareVersions(latestVersion, p.get("versionCode") == null ? "" : p.get("versionCode")) <= 0)
			return err("1033", "you don't have new version yet");
		return ok(map("versionName", latestVersion, "downLink", apkPath(latestVersion)));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("[.\\-]"), y = b.split("[.\\-]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String s = i < x.length ? x[i] : "0", t = i < y.length ? y[i] : "0";
			int c = s.matches("\\d+") && t.matches("\\d+") ? Long.compare(Long.parseLong(s), Long.parseLong(t)) : s.compareTo(t);
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static String apkPath(String version) {
		return "download/teacher-" + version + ".apk";
	}

	/** The package offered for download: a zip (as an APK is) naming its version. */
	private static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(version.getBytes(UTF8));
			z.closeEntry();
		}
		return bo.toByteArray();
	}

	// ------------------------------------------------------------------ courses

	private static List<Map<String, Object>> courseList(String userId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Course c : courses.values())
			if (c.owner.equals(userId) && !c.disabled)
				out.add(courseItem(c));
		return out;
	}

	private static Map<String, Object> courseItem(Course c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(c.f);
		m.put("T_photo", accounts.get(c.owner).profile.get("photo"));
		m.put("isCollect", false);
		m.put("isSignUp", false);
		m.put("isExpired", expired(c));
		return m;
	}

	private static boolean expired(Course c) {
		String end = (String) c.f.get("teachEndDate");
		return !end.isEmpty() && end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	private static Object teachCourseList(Map<String, String> p) {
		Account a = accounts.get(p.get("userId"));
		if (a == null)
			a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		return ok(page(courseList(a.userId), p));
	}

	private static Object addCourse(Map<String, String> p) {
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		if (empty(p.get("name")))
			return err("1000", "name required");
		Course c = new Course();
		c.owner = a.userId;
		String id = newId();
		c.f.put("courseId", id);
		c.f.put("id", id);
		for (String k : new String[] { "courseID", "name", "description", "suit", "purpose", "remark", "price", "unit",
				"coursenum", "address", "categoryID", "categoryName", "isteachhome", "totalhours", "issametime",
				"teachStartTime", "teachEndTime", "teachTime", "signUpStartDate", "signUpEndDate", "teachStartDate",
				"teachEndDate" })
			c.f.put(k, "");
		c.f.put("issametime", "0");
		c.f.put("coursenum", "0");
		c.f.put("teachdurationtime", map());
		c.f.put("location", map("x", "0", "y", "0", "info", ""));
		c.f.put("userId", a.userId);
		c.f.put("introduction", "");
		String error = applyCourse(c.f, p);
		if (error != null)
			return err(error, "bad course data");
		courses.put(id, c);
		return ok(map("courseId", id));
	}

	private static Object updateCourse(Map<String, String> p) {
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		Course c = ownCourse(a, p.get("courseId"));
		if (c == null)
			return err("1004", "no such course");
		Map<String, Object> f = new LinkedHashMap<String, Object>(c.f);
		f.put("location", new LinkedHashMap<String, Object>(cast(c.f.get("location"))));
		String error = applyCourse(f, p);
		if (error != null)
			return err(error, "bad course data");
		c.f.putAll(f);
		return ok(map("courseId", c.f.get("courseId")));
	}

	private static Object disableCourse(Map<String, String> p) {
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		Course c = ownCourse(a, p.get("courseId"));
		if (c == null)
			return err("1004", "no such course");
		c.disabled = true;
		return ok(map("courseId", c.f.get("courseId")));
	}

	private static Course ownCourse(Account a, String courseId) {
		Course c = courseId == null ? null : courses.get(courseId);
		return c == null || c.disabled || !c.owner.equals(a.userId) ? null : c;
	}

	/** Form keys to stored keys: number→courseID, totalHours→totalhours, isTeachHome→isteachhome,
	 *  usuallyLocationX/Y (longitude/latitude)→location.x/y, start_N/end_N→teachdurationtime["N"]. */
	private static String applyCourse(Map<String, Object> f, Map<String, String> p) {
		if (p.get("coursenum") != null && !p.get("coursenum").matches("\\d+"))
			return "1000";
		String same = p.get("issametime");
		Map<String, Object> days = map();
		if ("1".equals(same)) {
			if (!time(p.get("teachStartTime")) || !time(p.get("teachEndTime")))
				return "1000";
		} else if (same != null) {
			for (int d = 0; d < 7; d++) {
				String s = p.get("start_" + d), e = p.get("end_" + d);
				if (s == null && e == null)
					continue;
				if (!time(s) || !time(e))
					return "1000";
				days.put(String.valueOf(d), map("start", s, "end", e));
			}
		}
		for (String k : new String[] { "name", "description", "suit", "purpose", "remark", "price", "unit", "coursenum",
				"address", "categoryID", "teachTime", "signUpStartDate", "signUpEndDate", "teachStartDate", "teachEndDate" })
			if (p.get(k) != null)
				f.put(k, p.get(k));
		String[][] renamed = { { "number", "courseID" }, { "totalHours", "totalhours" }, { "isTeachHome", "isteachhome" } };
		for (String[] r : renamed)
			if (p.get(r[0]) != null)
				f.put(r[1], p.get(r[0]));
		Map<String, Object> c = category((String) f.get("categoryID"));
		f.put("categoryName", c == null ? "" : c.get("name"));
		if (same != null) {
			f.put("issametime", same);
			f.put("teachStartTime", "1".equals(same) ? p.get("teachStartTime") : "");
			f.put("teachEndTime", "1".equals(same) ? p.get("teachEndTime") : "");
			f.put("teachdurationtime", days);
		}
		Map<String, Object> loc = cast(f.get("location"));
		if (number(p.get("usuallyLocationX")))
			loc.put("x", p.get("usuallyLocationX"));
		if (number(p.get("usuallyLocationY")))
			loc.put("y", p.get("usuallyLocationY"));
		loc.put("info", f.get("address"));
		return null;
	}

	private static Object courseInfo(Map<String, String> p) {
		if (sessionUser(p) == null)
			return err("1003", "session invalid");
		Course c = p.get("courseId") == null ? null : courses.get(p.get("courseId"));
		if (c == null || c.disabled)
			return err("1004", "no such course");
		Map<String, Object> f = c.f;
		return ok(map("address", f.get("address"), "courseId", f.get("courseId"), "description", f.get("description"),
				"SignUpCount", c.signUps.size(), "SignUpList", c.signUps, "location", f.get("location"),
				"user", userRef(accounts.get(c.owner), "id"), "name", f.get("name"), "price", f.get("price"),
				"Number", f.get("courseID"), "purpose", f.get("purpose"), "isSameTime", "1".equals(f.get("issametime")),
				"remark", f.get("remark"), "signUpEndDate", f.get("signUpEndDate"), "signUpStartDate", f.get("signUpStartDate"),
				"suit", f.get("suit"), "teachEndDate", f.get("teachEndDate"), "totalHours", f.get("totalhours"),
				"teachEndTime", f.get("teachEndTime"), "teachStartTime", f.get("teachStartTime"),
				"teachStartDate", f.get("teachStartDate"), "teachTime", f.get("teachTime"), "unit", f.get("unit"),
				"coursenum", f.get("coursenum"), "teachdurationtime", f.get("teachdurationtime"),
				"categoryID", f.get("categoryID"), "categoryName", f.get("categoryName"), "userId", c.owner,
				"isExpired", expired(c), "isSignUp", false));
	}

	// ------------------------------------------------------------------ comments and tasks

	private static Object commentsList(Map<String, String> p) {
		Account a = accounts.get(p.get("commentsId"));
		if (a == null)
			return err("1004", "no such teacher");
		List<Map<String, Object>> newest = new ArrayList<Map<String, Object>>(a.comments);
		Collections.reverse(newest);
		return ok(map("allCount", String.valueOf(a.comments.size()), "avgStar", avgStar(a), "list", page(newest, p)));
	}

	private static String avgStar(Account a) {
		if (a.comments.isEmpty())
			return "0";
		double sum = 0;
		for (Map<String, Object> c : a.comments)
			sum += (Integer) c.get("star");
		return String.format(Locale.US, "%.1f", sum / a.comments.size());
	}

	private static Object addComment(Map<String, String> p) {
		Account from = sessionUser(p);
		if (from == null)
			return err("1003", "session invalid");
		Account teacher = accounts.get(p.get("userId"));
		if (teacher == null)
			return err("1004", "no such teacher");
		String star = p.get("star");
		if (star == null || !star.matches("[1-5]") || empty(p.get("body")))
			return err("1000", "star 1-5 and body are required");
		Map<String, Object> c = map("id", newId(), "body", p.get("body"), "sendTime", now(), "commentsId", teacher.userId,
				"type", p.get("type") == null ? "3" : p.get("type"), "star", Integer.parseInt(star), "totalPraise", 0,
				"user", map("userId", from.userId, "name", from.profile.get("name"), "photo", from.profile.get("photo"),
						"roleId", from.roleId));
		teacher.comments.add(c);
		return ok(map("id", c.get("id")));
	}

	private static Object taskList(Map<String, String> p) {
		Account a = accounts.get(p.get("userId"));
		if (a == null)
			a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : a.tasks) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(t);
			m.put("computeTime", computeTime((String) t.get("createTime")));
			out.add(m);
		}
		Collections.reverse(out);
		return ok(map("allCount", String.valueOf(out.size()), "list", page(out, p)));
	}

	private static Map<String, Object> computeTime(String createTime) {
		long s;
		try {
			s = Math.max(0, (System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime).getTime()) / 1000);
		} catch (java.text.ParseException e) {
			s = 0;
		}
		if (s < 60)
			return map("unit", "秒", "key", String.valueOf(s));
		if (s < 3600)
			return map("unit", "分钟", "key", String.valueOf(s / 60));
		if (s < 86400)
			return map("unit", "小时", "key", String.valueOf(s / 3600));
		return map("unit", "天", "key", String.valueOf(s / 86400));
	}

	// ------------------------------------------------------------------ auth

	private static Object getAuthInfo(Map<String, String> p) {
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		return ok(authInfo(a));
	}

	private static Map<String, Object> authInfo(Account a) {
		return map("auth", map("citizenid", a.citizenid == null ? "" : a.citizenid, "diploma", "",
				"certificateList", a.certificates));
	}

	/** add: both sides required; change: either side, made when none is there yet. */
	private static Object citizenid(Map<String, String> p, Map<String, Upload> up, boolean add) {
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		Upload front = up.get("citizenidFrontSide"), back = up.get("citizenidBackSide");
		if (add ? front == null || back == null : front == null && back == null)
			return err("1000", "citizenidFrontSide / citizenidBackSide required");
		if (a.citizenid == null)
			a.citizenid = map("citizenidId", newId(), "frontSide", "", "backSide", "", "status", "0");
		if (front != null)
			a.citizenid.put("frontSide", store("auth", front));
		if (back != null)
			a.citizenid.put("backSide", store("auth", back));
		a.citizenid.put("status", "0");
		return ok(a.citizenid);
	}

	private static Object certificate(Map<String, String> p, Map<String, Upload> up, boolean add) {
		Account a = sessionUser(p);
		if (a == null)
			return err("1003", "session invalid");
		if (!up.containsKey("image"))
			return err("1000", "image required");
		Map<String, Object> cert = null;
		if (add) {
			cert = map("id", newId(), "image", "", "status", "0");
			a.certificates.add(cert);
		} else {
			for (Map<String, Object> c : a.certificates)
				if (c.get("id").equals(p.get("userAuthCertificateId")))
					cert = c;
			if (cert == null)
				return err("1004", "no such certificate");
		}
		cert.put("image", store("auth", up.get("image")));
		cert.put("status", "0");
		return ok(cert);
	}

	// ------------------------------------------------------------------ state helpers

	private static Account newAccount(String phone, String password, String roleId, String name) {
		Account a = new Account();
		a.userId = newId();
		a.profileId = newId();
		a.phone = phone;
		a.password = password;
		a.roleId = roleId;
		a.profile = map("userId", a.userId, "name", name, "sex", "1", "birthday", DEFAULT_BIRTHDAY, "roleId", roleId,
				"phone", phone, "photo", "", "collectCount", "0", "mile", "0", "subRoleName", "", "teachCategory", "",
				"videoCount", "0", "star", "0", "college", "", "price", "", "courseCount", "0", "teachYear", "",
				"location", map("x", "", "y", "", "info", ""), "isCollect", false, "isStar", false, "skill", "",
				"userCities", list(), "workExperience", list(), "education", list(), "sign", list(), "v", list(),
				"introduction", map("description", "", "image", list(), "video", map("image", "", "url", "")),
				"categoryIds", "", "schoolType", "", "cityIds", "");
		accounts.put(a.userId, a);
		return a;
	}

	private static Account byPhone(String phone) {
		for (Account a : accounts.values())
			if (a.phone.equals(phone))
				return a;
		return null;
	}

	private static Account sessionUser(Map<String, String> p) {
		String id = p.get("sessionKey") == null ? null : sessions.get(p.get("sessionKey"));
		return id == null ? null : accounts.get(id);
	}

	private static Map<String, Object> userRef(Account a, String idKey) {
		return map(idKey, a.userId, "name", a.profile.get("name"), "phone", a.phone, "photo", a.profile.get("photo"));
	}

	private static boolean codeOk(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	/** "1990" becomes "1990-01-01"; a full date stays; anything else is no birthday. */
	private static String birthday(String b) {
		if (b == null)
			return null;
		b = b.trim();
		if (b.matches("\\d{4}"))
			return b + "-01-01";
		return b.matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? b : null;
	}

	private static String store(String dir, Upload u) {
		String ext = "jpg";
		int dot = u.filename == null ? -1 : u.filename.lastIndexOf('.');
		if (dot >= 0 && u.filename.substring(dot + 1).matches("[A-Za-z0-9]{1,5}"))
			ext = u.filename.substring(dot + 1).toLowerCase(Locale.ROOT);
		String path = "upload/" + dir + "/" + newId() + "." + ext;
		files.put(path, u.data);
		return path;
	}

	/** Looks an id up among the categories and their children. */
	private static Map<String, Object> category(String id) {
		for (Map<String, Object> c : CATEGORIES) {
			if (c.get("id").equals(id))
				return c;
			for (Object o : (List<?>) c.get("childList"))
				if (((Map<?, ?>) o).get("id").equals(id))
					return cast(o);
		}
		return null;
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int count = intParam(p.get("count"), 20), page = intParam(p.get("page"), 1);
		int from = Math.min(all.size(), (page - 1) * count);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}

	private static int intParam(String v, int dflt) {
		return v != null && v.matches("\\d{1,6}") && Integer.parseInt(v) > 0 ? Integer.parseInt(v) : dflt;
	}

	private static synchronized String newId() {
		return Long.toHexString(System.currentTimeMillis() / 1000) + String.format("%05x", ++seq & 0xfffff);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean number(String s) {
		return s != null && s.trim().matches("-?\\d+(\\.\\d+)?");
	}

	private static boolean time(String s) {
		return s != null && s.matches("\\d{1,2}:\\d{1,2}");
	}

	private static void putIfPresent(Map<String, Object> m, Map<String, String> p, String... keys) {
		for (String k : keys)
			if (p.get(k) != null)
				m.put(k, p.get(k));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object o) {
		return (T) o;
	}

	@SuppressWarnings("unchecked")
	private static <T> T copy(T value) {
		if (value instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : BackendServer.<Map<String, Object>> cast(value).entrySet())
				m.put(e.getKey(), copy(e.getValue()));
			return cast(m);
		}
		if (value instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : (List<?>) value)
				l.add(copy(o));
			return cast(l);
		}
		return value;
	}

	private static Map<String, Object> ok(Object data) {
		return map("result", true, "data", data);
	}

	private static Map<String, Object> err(String code, String msg) {
		return map("result", false, "data", map("error_code", code, "error_msg", msg));
	}

	private static void log(String s) {
		System.out.println("[backend] " + s);
	}

	// ------------------------------------------------------------------ request parsing

	private static void parseQuery(String raw, Charset cs, Map<String, String> out) {
		if (raw == null)
			return;
		for (String part : raw.split("&")) {
			if (part.isEmpty())
				continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
			try {
				out.put(URLDecoder.decode(k, cs.name()), URLDecoder.decode(v, cs.name()));
			} catch (IOException | IllegalArgumentException e) {
				out.put(k, v);
			}
		}
	}

	private static void readBody(HttpExchange ex, Map<String, String> p, Map<String, Upload> up) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bo.write(buf, 0, n);
		}
		byte[] body = bo.toByteArray();
		if (body.length == 0)
			return;
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		ct = ct == null ? "" : ct;
		if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
			parseMultipart(body, headerParam(ct, "boundary"), p, up);
		else
			parseQuery(new String(body, charset(ct)), charset(ct), p);
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] b, String boundary, Map<String, String> p, Map<String, Upload> up) {
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
				break;
			if (start + 1 < b.length && b[start] == '\r' && b[start + 1] == '\n')
				start += 2;
			int next = indexOf(b, delim, start);
			if (next < 0)
				break;
			int end = next >= 2 && b[next - 2] == '\r' && b[next - 1] == '\n' ? next - 2 : next;
			int headEnd = indexOf(b, blank, start);
			if (headEnd >= 0 && headEnd <= end) {
				String name = null, filename = null;
				Charset cs = UTF8;
				for (String line : new String(b, start, headEnd - start, UTF8).split("\r\n")) {
					String lower = line.toLowerCase(Locale.ROOT);
					if (lower.startsWith("content-disposition:")) {
						String value = line.substring(line.indexOf(':') + 1);
						Matcher m = NAME.matcher(value.substring(value.indexOf(';') + 1));
						if (m.find())
							name = m.group(1);
						m = FILENAME.matcher(value);
						if (m.find())
							filename = m.group(1);
					} else if (lower.startsWith("content-type:")) {
						cs = charset(line);
					}
				}
				byte[] data = Arrays.copyOfRange(b, headEnd + 4, end);
				if (name != null && filename != null) {
					Upload u = new Upload();
					u.filename = filename;
					u.data = data;
					up.put(name, u);
				} else if (name != null) {
					p.put(name, new String(data, cs));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (b[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String headerParam(String header, String name) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
				String v = part.substring(name.length() + 1).trim();
				return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static Charset charset(String contentType) {
		String cs = headerParam(contentType, "charset");
		try {
			return cs == null ? UTF8 : Charset.forName(cs);
		} catch (IllegalArgumentException e) {
			return UTF8;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".gif"))
			return "image/gif";
		if (p.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	// ------------------------------------------------------------------ reference data

	/** Course categories: a parent, then its children, each as id and name. */
	private static List<Map<String, Object>> categories() {
		String[][] rows = {
				{ "534f78c757a01", "音乐", "534f78c757b04", "钢琴", "534f78c757b05", "吉他", "534f78c757b06", "声乐" },
				{ "534f78c757a02", "语言", "534f78c757b07", "英语", "534f78c757b08", "日语" },
				{ "534f78c757a03", "学科辅导", "534f78c757b09", "数学", "534f78c757b0a", "语文", "534f78c757b0b", "物理" },
				{ "534f78c757a04", "运动健身", "534f78c757b0c", "游泳", "534f78c757b0d", "篮球" },
				{ "534f78c757a05", "艺术培训", "534f78c757b0e", "美术", "534f78c757b0f", "书法" } };
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String[] r : rows) {
			List<Object> children = list();
			for (int i = 2; i < r.length; i += 2)
				children.add(map("id", r[i], "icon", "", "parentId", r[0], "name", r[i + 1], "isDelete", "0", "isSelect", false));
			out.add(map("id", r[0], "icon", "", "parentId", "0", "name", r[1], "isDelete", "0", "small_icon", "",
					"small_active_icon", "", "childList", children));
		}
		return Collections.unmodifiableList(out);
	}

	/** Cities and their districts: id, name, code, longitude, latitude. */
	private static List<Map<String, Object>> cities() {
		String[][][] rows = {
				{ { "527dfbd92e343", "上海", "310000", "121.473", "31.230" },
						{ "sh01", "黄浦区", "310101", "121.490", "31.237" }, { "sh02", "徐汇区", "310104", "121.437", "31.188" },
						{ "sh03", "长宁区", "310105", "121.424", "31.220" }, { "sh04", "静安区", "310106", "121.448", "31.229" },
						{ "sh05", "普陀区", "310107", "121.396", "31.249" }, { "sh06", "虹口区", "310109", "121.505", "31.265" },
						{ "sh07", "杨浦区", "310110", "121.526", "31.259" }, { "sh08", "浦东新区", "310115", "121.544", "31.221" } },
				{ { "527dfbd92e344", "北京", "110000", "116.407", "39.904" },
						{ "bj01", "东城区", "110101", "116.416", "39.928" }, { "bj02", "西城区", "110102", "116.366", "39.912" },
						{ "bj03", "朝阳区", "110105", "116.443", "39.921" }, { "bj04", "海淀区", "110108", "116.298", "39.959" } } };
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String[][] city : rows) {
			String[] c = city[0];
			List<Object> children = list();
			for (int i = 1; i < city.length; i++)
				children.add(map("id", city[i][0], "name", city[i][1], "code", city[i][2], "pName", c[1],
						"location", map("x", city[i][3], "y", city[i][4])));
			out.add(map("id", c[0], "name", c[1], "code", c[2], "location", map("x", c[3], "y", c[4]), "childrenList", children));
		}
		return Collections.unmodifiableList(out);
	}

	private static final String AGREEMENT = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>用户服务协议</title></head>\n"
			+ "<body><h2>用户服务协议</h2>\n"
			+ "<p>一、注册：用户以本人手机号注册帐号，并对帐号下的一切行为负责。</p>\n"
			+ "<p>二、信息：老师提交的个人资料、课程与资质材料须真实、合法，平台据此向学生展示。</p>\n"
			+ "<p>三、隐私：平台只为提供服务使用用户资料，未经用户同意不向第三方提供。</p>\n"
			+ "<p>四、课程：课程内容、时间与价格由老师自行设定，并由老师与学生自行约定履行。</p>\n"
			+ "<p>五、变更：平台可修改本协议，修改后的协议在本页公布后生效。</p>\n"
			+ "</body></html>\n";
}
