/*
 * Stand-in for the app's backend (ServerProtocol.ServerUrl and ServerProtocol.ElevationUrl): a small
 * server on the JDK's com.sun.net.httpserver that keeps its state in memory, written from the
 * client code. Reference data comes from the files in stubs/server/data, read on every request.
 * By hand: java stubs/server/src/com/ixdatia/stubs/server/BackendStandIn.java [port] [data dir]
 */
package com.ixdatia.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {
	public static final String ELEVATION_PATH = "maps/api/elevation/json";

	private static final String LONG_FMT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final long NET_TICKS_AT_EPOCH = 621355968000000000L;
	private static final double NEAR_METERS = 50000;
	private static final long FRESH_MS = 60000;
	private static final int MAX_GROUPS_PER_USER = 5;

	private static class User {
		String login, password, email, first_name = "", last_name = "", nickname = "", token, cid;
		String at = "0", at_exp_date = "";
		boolean approved;
	}

	private static class Session {
		String token, key, device_id, nickname, color, track_id;
		User user;
		Group group;
		double lat, lng, alt, acc, speed = -1;
		int bearing = -1, status;
		long last_post;
		boolean oc;
	}

	private static class Group {
		String name, password, owner;
		double lat, lng;
		Set<String> members = new HashSet<String>();
	}

	private static class Track {
		String id, owner, nickname, color, group = "";
		List<double[]> points = new ArrayList<double[]>(); // lat, lng, alt, acc, time ms; oldest first
	}

	private static class Ent {
		String user, type, id;
		Map<String, Object> json;
		long ssd;
		boolean deleted;
		int size;
	}

	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		Fail(int code, String message) { super(message); this.code = code; }
	}

	private final File data_dir;
	private HttpServer server;
	private ExecutorService executor;

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, Track> tracks = new HashMap<String, Track>();
	private final Map<String, Ent> entities = new LinkedHashMap<String, Ent>();
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private final List<Map<String, String>> log = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> purchases = new ArrayList<Map<String, String>>();
	private long last_ssd;

	public BackendStandIn() {
		this(new File("stubs/server/data"));
	}

	public BackendStandIn(File data_dir) {
		this.data_dir = data_dir;
	}

	public static void main(String[] args) throws Exception {
		BackendStandIn s = new BackendStandIn(args.length > 1 ? new File(args[1]) : new File("stubs/server/data"));
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Backend stand-in: ServerUrl " + s.getBaseUrl() + "s1/  ElevationUrl " + s.getBaseUrl() + ELEVATION_PATH);
	}

	/** Port 0 takes a free port; binds to 127.0.0.1 only. */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Root URL: ServerUrl is this + "s1/", ElevationUrl this + ELEVATION_PATH. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public synchronized List<Map<String, String>> getLog() {
		return new ArrayList<Map<String, String>>(log);
	}

	public synchronized List<Map<String, String>> getPurchases() {
		return new ArrayList<Map<String, String>>(purchases);
	}

	// ---- transport ----

	private void handle(HttpExchange ex) throws IOException {
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/s1/";
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (ct != null && ct.startsWith("multipart/form-data"))
				file = parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0], p);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			String cmd = path.startsWith("/s1/") ? path.substring(4) : path.substring(1);
			synchronized (this) {
				if (cmd.equals(ELEVATION_PATH)) {
					out = json(elevation(p.get("locations")));
				} else if (cmd.startsWith("media/") && media.containsKey(cmd.substring(6))) {
					type = "image/jpeg";
					out = media.get(cmd.substring(6));
				} else if (cmd.equals("rss")) {
					type = "application/rss+xml; charset=utf-8";
					out = Files.readAllBytes(new File(data_dir, "rss.xml").toPath());
				} else {
					out = json(command(cmd, p, file, base));
				}
			}
		} catch (Fail f) {
			out = json(err(f.code, f.getMessage()));
		} catch (Exception e) {
			out = json(err(1, String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Map<String, Object> command(String cmd, Map<String, String> p, byte[] file, String base) throws Exception {
		switch (cmd) {
			case "login": return login(p);
			case "logout": return logout(p);
			case "groups": return groups(p);
			case "creategroup": return createGroup(p);
			case "checkgroup": checkGroup(p); return ok();
			case "join": return join(p);
			case "post": return post(p);
			case "overlays": return overlays(p, base);
			case "overlaynames": return overlayNames(p);
			case "getentityinfo": return getEntityInfo(p);
			case "getentity": return getEntity(p, base);
			case "saveentity": return saveEntity(p, file);
			case "tracks": return nearTracks(p);
			case "share": auth(p); return ok("uri", base + "r/" + p.get("id"));
			case "register": return register(p);
			case "approve": user(p.get("t")).approved = true; return ok();
			case "load": return load(p);
			case "update": return update(p);
			case "androidproducts": return products(p);
			case "androidpurchase": return purchase(p);
			case "customize": return customize(p, base);
			case "androidlog": return androidLog(p);
			case "geocode": return ok("formatted_address", address(num(p.get("lat")), num(p.get("lng"))));
			case "weather": return weather();
			case "weatherv3": return weatherV3(p);
			case "tooltips": return ok("tooltips", listData("tooltips.json", "tooltips"));
			case "links": return ok("links", listData("links.json", "links"));
			case "htseasons": return ok("seasons", list(huntTable(p.get("c")).get("seasons")));
			case "htrecords": return huntRecords(p);
			default:
				if (cmd.startsWith("r/"))
					return sharedRecord(cmd.substring(2));
				return err(1, "Unknown command: " + cmd);
		}
	}

	// ---- session, groups, positions ----

	private Map<String, Object> login(Map<String, String> p) {
		User user = null;
		if (notEmpty(p.get("l"))) {
			user = users.get(p.get("l"));
			if (user == null || !user.approved)
				throw new Fail(101, "User not found");
			if (!user.password.equals(p.get("p")))
				throw new Fail(104, "Invalid password");
		}
		Session s = new Session();
		s.token = newToken();
		s.user = user;
		s.device_id = text(p.get("id"));
		s.key = user != null ? "user:" + user.login : "device:" + s.device_id;
		s.nickname = user != null ? (notEmpty(user.nickname) ? user.nickname : user.login) : (notEmpty(p.get("n")) ? p.get("n") : "anonymous");
		s.color = notEmpty(p.get("c")) ? p.get("c") : "#FF0000";
		Session old = null;
		for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
			Session o = it.next();
			if (o.device_id.equals(s.device_id)) {
				old = o;
				it.remove();
			}
		}
		// nt=0 is a silent re-login that continues the same track
		if (old != null && old.key.equals(s.key) && "0".equals(p.get("nt"))) {
			s.track_id = old.track_id;
		} else {
			if (old != null)
				endTrack(old);
			s.track_id = UUID.randomUUID().toString();
		}
		Track t = tracks.computeIfAbsent(s.track_id, k -> new Track());
		t.id = s.track_id;
		t.owner = s.key;
		t.nickname = s.nickname;
		t.color = s.color;
		sessions.put(s.token, s);
		Map<String, Object> r = ok("token", s.token);
		r.put("eff_at", user != null ? user.at : "0");
		r.put("at_exp_date", user != null ? user.at_exp_date : "");
		r.put("track_id", s.track_id);
		r.put("cid", user != null ? user.cid : null);
		return r;
	}

	private Map<String, Object> logout(Map<String, String> p) {
		Session s = sessions.remove(text(p.get("t")));
		if (s != null)
			endTrack(s);
		return ok();
	}

	/** A finished track gets a new server sync date, so other devices of the user pull its points. */
	private void endTrack(Session s) {
		Ent e = s.user == null ? null : entities.get(s.user.login + "|track|" + s.track_id);
		if (e != null)
			e.ssd = nextSsd();
	}

	private Map<String, Object> groups(Map<String, String> p) {
		session(p);
		double lat = num(p.get("lat")), lng = num(p.get("lng"));
		List<Group> near = new ArrayList<Group>();
		for (Group g : groups.values())
			if (distance(lat, lng, g.lat, g.lng) <= NEAR_METERS)
				near.add(g);
		near.sort(Comparator.comparingDouble(g -> distance(lat, lng, g.lat, g.lng)));
		List<Object> list = new ArrayList<Object>();
		for (Group g : near)
			list.add(map("g", g.name));
		return ok("list", list);
	}

	private Map<String, Object> createGroup(Map<String, String> p) {
		Session s = session(p);
		String name = text(p.get("g"));
		Group g = groups.get(name);
		boolean created = (g == null);
		if (!created && !g.owner.equals(s.key))
			throw new Fail(110, "Group already exists");
		if (created) {
			int owned = 0;
			for (Group o : groups.values())
				if (o.owner.equals(s.key))
					owned++;
			if (owned >= MAX_GROUPS_PER_USER)
				throw new Fail(111, "Too many groups");
			g = new Group();
			g.name = name;
			g.owner = s.key;
			groups.put(name, g);
		}
		g.password = text(p.get("p"));
		if (num(p.get("lat")) != 0 || num(p.get("lng")) != 0) {
			g.lat = num(p.get("lat"));
			g.lng = num(p.get("lng"));
		}
		enter(s, g);
		return ok("created", created ? 1 : 0);
	}

	private Group checkGroup(Map<String, String> p) {
		Group g = groups.get(text(p.get("g")));
		if (g == null || !g.password.equals(text(p.get("p"))))
			throw new Fail(109, "Group not found");
		return g;
	}

	private Map<String, Object> join(Map<String, String> p) {
		Session s = session(p);
		enter(s, checkGroup(p));
		return ok();
	}

	/** Membership changes what the members may see of each other's overlays. */
	private void enter(Session s, Group g) {
		s.group = g;
		g.members.add(s.key);
		tracks.get(s.track_id).group = g.name;
		for (Session o : sessions.values())
			if (o.group == g)
				o.oc = true;
	}

	private Map<String, Object> post(Map<String, String> p) {
		Session s = session(p);
		long now = System.currentTimeMillis();
		List<double[]> points = new ArrayList<double[]>();
		if (p.get("ap") != null) {
			for (Object o : list(((Map<?, ?>) Json.parse(p.get("ap"))).get("ap"))) {
				Map<?, ?> a = (Map<?, ?>) o;
				points.add(0, new double[] { num(a.get("lat")), num(a.get("lng")), num(a.get("alt")), num(a.get("acc")),
					now - Math.round(num(a.get("age")) * 1000) });
			}
		}
		double lat = num(p.get("lat")), lng = num(p.get("lng"));
		points.add(new double[] { lat, lng, num(p.get("alt")), num(p.get("acc")), now });
		List<double[]> track = tracks.get(s.track_id).points;
		for (double[] pt : points)
			if (track.isEmpty() || pt[4] > track.get(track.size() - 1)[4])
				track.add(pt);
		if (s.last_post > 0 && now > s.last_post) {
			s.speed = distance(s.lat, s.lng, lat, lng) / ((now - s.last_post) / 1000.0);
			s.bearing = (int) Math.round(bearing(s.lat, s.lng, lat, lng));
		}
		s.lat = lat;
		s.lng = lng;
		s.alt = num(p.get("alt"));
		s.acc = num(p.get("acc"));
		s.status = (int) num(p.get("us"));
		s.last_post = now;
		List<Object> pois = new ArrayList<Object>();
		for (Session o : sessions.values()) {
			if (o == s || s.group == null || o.group != s.group || o.last_post == 0)
				continue;
			Map<String, Object> poi = map("id", o.device_id);
			poi.put("s", now - o.last_post <= FRESH_MS ? 1 : 0);
			poi.put("n", o.nickname);
			poi.put("c", o.color);
			poi.put("us", o.status);
			poi.put("lat", o.lat);
			poi.put("lng", o.lng);
			poi.put("alt", o.alt);
			poi.put("sp", o.speed);
			poi.put("be", o.bearing);
			pois.add(poi);
		}
		Map<String, Object> r = ok("pois", pois);
		r.put("oc", s.oc ? 1 : 0);
		r.put("ig", s.group != null ? 1 : 0);
		s.oc = false;
		return r;
	}

	private Map<String, Object> nearTracks(Map<String, String> p) {
		auth(p);
		Track t = tracks.get(text(p.get("id")));
		List<Object> list = new ArrayList<Object>();
		if (t != null && !t.group.isEmpty() && !t.points.isEmpty()) {
			for (Track o : tracks.values()) {
				if (o == t || !o.group.equals(t.group) || o.points.isEmpty()
					|| o.points.get(0)[4] > last(t)[4] || last(o)[4] < t.points.get(0)[4])
					continue;
				List<Object> points = new ArrayList<Object>();
				for (double[] pt : o.points) {
					Map<String, Object> m = map("lat", pt[0]);
					m.put("lng", pt[1]);
					m.put("alt", pt[2]);
					m.put("acc", pt[3]);
					m.put("time", (long) pt[4] * 10000 + NET_TICKS_AT_EPOCH);
					points.add(m);
				}
				Map<String, Object> m = map("id", o.id);
				m.put("n", o.nickname);
				m.put("color", o.color);
				m.put("points", points);
				list.add(m);
			}
		}
		return ok("list", list);
	}

	// ---- overlays ----

	private Map<String, Object> overlays(Map<String, String> p, String base) throws IOException {
		Session s = session(p);
		int lf = (int) num(p.get("lf"));
		String[] bb = text(p.get("bb")).split(",");
		double[] box = { num(bb[0]), num(bb[1]), num(bb[2]), num(bb[3]) };
		String fd = text(p.get("fd")), td = text(p.get("td"));
		String now_utc = format(System.currentTimeMillis(), "yyyyMMddHHmmss");
		Map<String, Object> r = ok();
		if ((lf & 1) != 0) {
			List<Object> areas = new ArrayList<Object>();
			for (Object o : listData("areas.json", "areas")) {
				String[] c = text(((Map<?, ?>) o).get("coords")).split(" ");
				for (int i = 0; i + 1 < c.length; i += 2) {
					if (inBox(box, num(c[i]), num(c[i + 1]))) {
						areas.add(o);
						break;
					}
				}
			}
			r.put("areas", areas);
		}
		List<Object> tags = new ArrayList<Object>(), records = new ArrayList<Object>();
		for (Ent e : entities.values()) {
			Map<String, Object> j = e.json;
			if (e.deleted || !inBox(box, num(j.get("Latitude")), num(j.get("Longitude"))) || !visible(e, s))
				continue;
			if (e.type.equals("tag") && (lf & 2) != 0) {
				String exp = notEmpty(text(j.get("ExpireDate"))) ? digits(text(j.get("ExpireDate")), 14) : "99991231235959";
				if (exp.compareTo(now_utc) <= 0)
					continue;
				Map<String, Object> t = shared(e, base);
				t.put("name", text(j.get("Name")));
				t.put("time", digits(text(j.get("Time")), 12));
				t.put("icon", text(j.get("Icon")));
				t.put("gh", num(j.get("GroundHeight")));
				t.put("dir", (int) num(j.get("Direction")));
				t.put("exp", exp);
				tags.add(t);
			} else if (e.type.equals("record") && (lf & 4) != 0) {
				String time = digits(text(j.get("Time")), 14);
				if ((!fd.isEmpty() && time.compareTo(fd) < 0) || (!td.isEmpty() && time.compareTo(td) > 0))
					continue;
				Map<String, Object> t = shared(e, base);
				t.put("time", time);
				t.put("t", text(j.get("Type")));
				t.put("tc", (int) num(j.get("TypeColor")));
				t.put("a", text(j.get("Animal")));
				t.put("ai", text(j.get("AnimalIcon")));
				t.put("s", text(j.get("Sex")));
				t.put("q", num(j.get("Quantity")));
				t.put("w", num(j.get("Weight")));
				t.put("sw", num(j.get("SlaughterWeight")));
				t.put("altitude", num(j.get("Altitude")));
				t.put("ha", text(j.get("HuntingArea")));
				t.put("we", text(j.get("Weapon")));
				t.put("am", text(j.get("Ammo")));
				t.put("aq", num(j.get("AmmoQuantity")));
				t.put("di", num(j.get("Distance")));
				t.put("te", j.get("Temperature"));
				t.put("co", text(j.get("Condition")));
				t.put("wi", text(j.get("Wind")));
				t.put("hu", text(j.get("Humidity")));
				records.add(t);
			}
		}
		if ((lf & 2) != 0)
			r.put("tags", tags);
		if ((lf & 4) != 0)
			r.put("records", records);
		return r;
	}

	/** The keys tags and records share in the overlays reply. */
	private Map<String, Object> shared(Ent e, String base) {
		Map<String, Object> j = e.json;
		User owner = users.get(e.user);
		Map<String, Object> t = map("user", notEmpty(owner.nickname) ? owner.nickname : owner.login);
		t.put("id", e.id);
		for (int i = 0; i < 3; i++) {
			String media_id = text(j.get("MediaItem" + i + "ID"));
			t.put("pic" + (i + 1) + "url", media.containsKey(media_id) ? base + "media/" + media_id : "");
		}
		t.put("comments", text(j.get("Comments")));
		t.put("location", text(j.get("Location")));
		t.put("latitude", num(j.get("Latitude")));
		t.put("longitude", num(j.get("Longitude")));
		t.put("vis", (int) num(j.get("Visibility")));
		t.put("visg", text(j.get("VisibilityGroup")));
		return t;
	}

	/** Visibility types: 0 public, 1 the owner's groups, 2 the group named visg, 3 the owner only. */
	private boolean visible(Ent e, Session s) {
		int vis = (int) num(e.json.get("Visibility"));
		String owner = "user:" + e.user;
		if (owner.equals(s.key) || vis == 0)
			return true;
		for (Group g : groups.values())
			if (g.members.contains(s.key) && (vis == 1 ? g.members.contains(owner) : vis == 2 && g.name.equals(text(e.json.get("VisibilityGroup")))))
				return true;
		return false;
	}

	private Map<String, Object> overlayNames(Map<String, String> p) throws IOException {
		double lat = num(p.get("lat")), lng = num(p.get("lng"));
		List<Object> list = new ArrayList<Object>();
		for (Object o : listData("areas.json", "areas")) {
			Map<?, ?> a = (Map<?, ?>) o;
			String[] c = text(a.get("coords")).split(" ");
			double clat = 0, clng = 0;
			for (int i = 0; i + 1 < c.length; i += 2) {
				clat += num(c[i]) / (c.length / 2);
				clng += num(c[i + 1]) / (c.length / 2);
			}
			if (distance(lat, lng, clat, clng) > NEAR_METERS)
				continue;
			Map<String, Object> m = map("t", 1);
			m.put("n", a.get("name"));
			m.put("c", a.get("comments"));
			m.put("clat", clat);
			m.put("clng", clng);
			list.add(m);
		}
		return ok("list", list);
	}

	// ---- entity sync ----

	private Map<String, Object> getEntityInfo(Map<String, String> p) {
		User u = auth(p);
		long asd = parseLongDate(p.get("asd"));
		int count = 0, size = 0;
		for (Ent e : entities.values()) {
			if (e.user.equals(u.login) && e.type.equals(p.get("type")) && e.ssd > asd) {
				count++;
				size += e.size;
			}
		}
		Map<String, Object> r = ok("pending_count", count);
		r.put("pending_size", size);
		return r;
	}

	private Map<String, Object> getEntity(Map<String, String> p, String base) {
		User u = auth(p);
		long asd = parseLongDate(p.get("asd"));
		Ent next = null;
		for (Ent e : entities.values())
			if (e.user.equals(u.login) && e.type.equals(p.get("type")) && e.ssd > asd && (next == null || e.ssd < next.ssd))
				next = e;
		Map<String, Object> r = ok();
		if (next == null)
			return r;
		Map<String, Object> j = new LinkedHashMap<String, Object>(next.json);
		j.put("ServerSyncDate", format(next.ssd, LONG_FMT));
		Track t = next.type.equals("track") ? tracks.get(next.id) : null;
		if (t != null) {
			int n = t.points.size();
			ByteBuffer loc = ByteBuffer.allocate(16 * n), acc = ByteBuffer.allocate(8 * n);
			ByteBuffer alt = ByteBuffer.allocate(8 * n), time = ByteBuffer.allocate(8 * n);
			for (double[] pt : t.points) {
				loc.putDouble(pt[0]).putDouble(pt[1]);
				alt.putDouble(pt[2]);
				acc.putDouble(pt[3]);
				time.putLong((long) pt[4] * 10000 + NET_TICKS_AT_EPOCH);
			}
			j.put("GroupName", t.group);
			j.put("Color", (int) (0xFF000000L | Long.parseLong(t.color.substring(1), 16)));
			j.put("LocationPoints", Base64.getEncoder().encodeToString(loc.array()));
			j.put("AccuracyPoints", Base64.getEncoder().encodeToString(acc.array()));
			j.put("AltitudePoints", Base64.getEncoder().encodeToString(alt.array()));
			j.put("TimePoints", Base64.getEncoder().encodeToString(time.array()));
		}
		r.put("entity", Json.write(j));
		if (next.type.equals("media_item") && !next.deleted && media.containsKey(next.id))
			r.put("media_item_url", base + "media/" + next.id);
		return r;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> saveEntity(Map<String, String> p, byte[] file) {
		User u = auth(p);
		Ent e = new Ent();
		e.user = u.login;
		e.type = text(p.get("type"));
		e.json = (Map<String, Object>) Json.parse(p.get("entity"));
		// The id key is "<Type>ID" (TrackID, MediaItemID, ...) or plain "ID" (record)
		StringBuilder id_key = new StringBuilder();
		for (String w : e.type.split("_"))
			id_key.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
		e.id = text(e.json.containsKey(id_key + "ID") ? e.json.get(id_key + "ID") : e.json.get("ID"));
		e.deleted = Boolean.TRUE.equals(e.json.get("IsDeleted"));
		e.ssd = nextSsd();
		Ent old = entities.put(e.user + "|" + e.type + "|" + e.id, e);
		if (file != null)
			media.put(e.id, file);
		if (e.deleted)
			media.remove(e.id);
		e.size = media.containsKey(e.id) ? media.get(e.id).length : 0;
		if (e.type.equals("tag") || e.type.equals("record"))
			for (Session s : sessions.values())
				if (visible(e, s) || (old != null && visible(old, s)))
					s.oc = true;
		return ok("ssd", format(e.ssd, LONG_FMT));
	}

	private Map<String, Object> sharedRecord(String id) {
		for (Ent e : entities.values())
			if (e.type.equals("record") && e.id.equals(id) && !e.deleted)
				return ok("record", e.json);
		return err(1, "Record not found");
	}

	/** Server sync dates: milliseconds, strictly increasing. */
	private long nextSsd() {
		last_ssd = Math.max(System.currentTimeMillis(), last_ssd + 1);
		return last_ssd;
	}

	// ---- accounts ----

	private Map<String, Object> register(Map<String, String> p) {
		for (User o : users.values())
			if (o.login.equals(p.get("l")) || o.email.equalsIgnoreCase(text(p.get("e"))))
				throw new Fail(102, "Login or e-mail already exists");
		if (!notEmpty(p.get("l")) || !notEmpty(p.get("p")))
			throw new Fail(104, "Invalid password");
		User u = new User();
		u.login = p.get("l");
		u.password = p.get("p");
		u.token = newToken();
		applyProfile(u, p);
		users.put(u.login, u);
		return ok("token", u.token);
	}

	private Map<String, Object> load(Map<String, String> p) {
		User u = auth(p);
		Map<String, Object> r = ok("token", u.token);
		r.put("l", u.login);
		r.put("e", u.email);
		r.put("fn", u.first_name);
		r.put("ln", u.last_name);
		r.put("n", u.nickname);
		r.put("at", u.at);
		r.put("at_exp_date", u.at_exp_date);
		r.put("cid", u.cid);
		return r;
	}

	private Map<String, Object> update(Map<String, String> p) {
		User u = auth(p);
		for (User o : users.values())
			if (o != u && notEmpty(p.get("e")) && o.email.equalsIgnoreCase(p.get("e")))
				throw new Fail(102, "E-mail already exists");
		applyProfile(u, p);
		if (notEmpty(p.get("np")))
			u.password = p.get("np");
		return ok();
	}

	private static void applyProfile(User u, Map<String, String> p) {
		if (p.get("fn") != null && !p.get("fn").matches("[\\p{L} .'-]{1,50}"))
			throw new Fail(105, "Invalid first name");
		if (p.get("ln") != null && !p.get("ln").matches("[\\p{L} .'-]{1,50}"))
			throw new Fail(106, "Invalid last name");
		if (notEmpty(p.get("e")))
			u.email = p.get("e");
		if (notEmpty(p.get("fn")))
			u.first_name = p.get("fn");
		if (notEmpty(p.get("ln")))
			u.last_name = p.get("ln");
		if (notEmpty(p.get("n")))
			u.nickname = p.get("n");
	}

	private Map<String, Object> products(Map<String, String> p) throws IOException {
		if (notEmpty(p.get("t")))
			user(p.get("t"));
		return ok("products", listData("products.json", notEmpty(p.get("t")) ? "upgrade" : "register"));
	}

	/** Purchases are recorded but never paid: the account type stays as it is. */
	private Map<String, Object> purchase(Map<String, String> p) {
		user(p.get("t"));
		purchases.add(new HashMap<String, String>(p));
		throw new Fail(1, "The purchase is not paid");
	}

	private Map<String, Object> customize(Map<String, String> p, String base) throws IOException {
		User u = notEmpty(p.get("l")) ? auth(p) : null;
		Object all = data("customize.json");
		Object c = all instanceof Map ? ((Map<?, ?>) all).get(p.get("cid")) : null;
		if (!(c instanceof Map))
			throw new Fail(1, "Unknown customization");
		Map<?, ?> m = (Map<?, ?>) c;
		if (u != null)
			u.cid = p.get("cid");
		String at = u != null ? u.at : "0";
		Map<String, Object> r = ok("custom_key", text(m.get("custom_key")));
		r.put("splash_image_url", absolute(base, text(m.get("splash_image_url"))));
		r.put("rss_url", absolute(base, text(m.get("rss_url"))));
		r.put("at", at);
		r.put("at_title", at.equals("0") ? "Basic" : "Premium");
		r.put("at_exp_date", u != null ? u.at_exp_date : "");
		return r;
	}

	private Map<String, Object> androidLog(Map<String, String> p) {
		log.add(new HashMap<String, String>(p));
		System.out.println("androidlog [" + p.get("level") + "] " + p.get("l") + ": " + p.get("message"));
		return ok();
	}

	private Session session(Map<String, String> p) {
		Session s = sessions.get(text(p.get("t")));
		if (s == null)
			throw new Fail(101, "Unknown token");
		return s;
	}

	private User auth(Map<String, String> p) {
		User u = users.get(text(p.get("l")));
		if (u == null || !u.approved)
			throw new Fail(101, "User not found");
		if (!u.password.equals(p.get("p")))
			throw new Fail(104, "Invalid password");
		return u;
	}

	private User user(String account_token) {
		for (User u : users.values())
			if (u.token.equals(account_token))
				return u;
		throw new Fail(101, "Unknown account token");
	}

	// ---- reference data ----

	private Map<String, Object> elevation(String locations) throws IOException {
		String[] ll = text(locations).split(",");
		Map<?, ?> place = nearestPlace(num(ll[0]), num(ll[1]), Double.MAX_VALUE);
		Map<String, Object> r = map("status", "OK");
		r.put("results", Arrays.asList(map("elevation", place != null ? num(place.get("elevation")) : 0.0)));
		return r;
	}

	private String address(double lat, double lng) throws IOException {
		Map<?, ?> place = nearestPlace(lat, lng, NEAR_METERS);
		if (place == null)
			throw new Fail(107, "Address not available");
		return text(place.get("address"));
	}

	private Map<?, ?> nearestPlace(double lat, double lng, double max_meters) throws IOException {
		Map<?, ?> best = null;
		double best_d = max_meters;
		for (Object o : listData("places.json", "places")) {
			Map<?, ?> m = (Map<?, ?>) o;
			double d = distance(lat, lng, num(m.get("lat")), num(m.get("lng")));
			if (d <= best_d) {
				best = m;
				best_d = d;
			}
		}
		return best;
	}

	/** weather.json "forecasts": the first is the current weather. */
	private Map<String, Object> weather() throws IOException {
		List<Object> f = forecasts();
		if (f.isEmpty())
			throw new Fail(108, "Weather not available");
		Map<?, ?> w = (Map<?, ?>) f.get(0);
		String[] compass = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
		Map<String, Object> r = ok("temperature", w.get("t"));
		r.put("condition", text(w.get("condition")));
		r.put("wind", compass[(int) Math.round(num(w.get("wd")) / 45) % 8] + ", " + Math.round(num(w.get("ws"))) + " m/s");
		r.put("humidity", Math.round(num(w.get("h"))) + "%");
		return r;
	}

	private Map<String, Object> weatherV3(Map<String, String> p) throws IOException {
		List<Object> f = forecasts();
		double hs = num(p.get("hs")), hi = notEmpty(p.get("hi")) ? num(p.get("hi")) : 3;
		int fi = notEmpty(p.get("fi")) ? Math.min((int) num(p.get("fi")), f.size()) : f.size();
		long hour = System.currentTimeMillis() / 3600000 * 3600000;
		List<Object> wfs = new ArrayList<Object>();
		for (int i = 0; i < fi; i++) {
			Map<?, ?> w = (Map<?, ?>) f.get(i);
			Map<String, Object> m = map("time", format(hour + Math.round((hs + i * hi) * 3600000), "yyyyMMddHHmm"));
			for (String k : new String[] { "t", "h", "wd", "ws", "i" })
				m.put(k, w.get(k));
			wfs.add(m);
		}
		return ok("wfs", wfs);
	}

	private List<Object> forecasts() throws IOException {
		return listData("weather.json", "forecasts");
	}

	/** hunttable.json: per country "seasons" and "records"; status 1 open on day d, 2 closed. */
	private Map<String, Object> huntRecords(Map<String, String> p) throws IOException, ParseException {
		Map<?, ?> table = huntTable(p.get("c"));
		String day = notEmpty(p.get("d")) ? p.get("d") : format(System.currentTimeMillis(), "yyyyMMdd") + "000000";
		String season = "";
		for (Object o : list(table.get("seasons"))) {
			Map<?, ?> s = (Map<?, ?>) o;
			if (text(s.get("fd")).compareTo(day) <= 0 && day.compareTo(text(s.get("td"))) <= 0)
				season = text(s.get("n"));
		}
		List<Object> records = new ArrayList<Object>();
		for (Object o : list(table.get("records"))) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> en : ((Map<?, ?>) o).entrySet())
				r.put(String.valueOf(en.getKey()), text(en.getValue()));
			String fd = text(r.get("fd")), td = text(r.get("td"));
			boolean open = "1".equals(p.get("ws")) ? !fd.isEmpty() : !fd.isEmpty() && fd.compareTo(day) <= 0 && day.compareTo(td) <= 0;
			r.put("s", open ? 1 : 2);
			records.add(r);
		}
		records.sort(Comparator.comparing(r -> text(((Map<?, ?>) r).get("c"))));
		Map<String, Object> r = ok("season", season);
		Map<?, ?> place = "1".equals(p.get("la")) ? nearestPlace(num(p.get("lat")), num(p.get("lng")), NEAR_METERS) : null;
		r.put("formatted_address", place != null ? text(place.get("address")) : "");
		r.put("records", records);
		return r;
	}

	private Map<?, ?> huntTable(String country) throws IOException {
		Object all = data("hunttable.json");
		Object t = all instanceof Map ? ((Map<?, ?>) all).get(country) : null;
		return t instanceof Map ? (Map<?, ?>) t : new HashMap<String, Object>();
	}

	private Object data(String name) throws IOException {
		File f = new File(data_dir, name);
		return f.isFile() ? Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null;
	}

	/** Every data file is a JSON object whose "about" tells what it is. */
	private List<Object> listData(String name, String key) throws IOException {
		Object o = data(name);
		return list(o instanceof Map ? ((Map<?, ?>) o).get(key) : null);
	}

	// ---- helpers ----

	private static Map<String, Object> ok() {
		return err(0, "");
	}

	private static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> r = ok();
		r.put(key, value);
		return r;
	}

	private static Map<String, Object> err(int code, String message) {
		Map<String, Object> r = map("code", code);
		r.put("message", message);
		return r;
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	private static byte[] json(Object o) {
		return Json.write(o).getBytes(StandardCharsets.UTF_8);
	}

	private static String text(Object o) {
		return o == null ? "" : o.toString();
	}

	private static boolean notEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	private static double num(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		String s = text(o).trim();
		return s.isEmpty() || s.equals("null") ? 0 : Double.parseDouble(s);
	}

	private static double[] last(Track t) {
		return t.points.get(t.points.size() - 1);
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String absolute(String base, String url) {
		return url.isEmpty() || url.startsWith("http") ? url : base + url;
	}

	/** The first n digits of a date text, e.g. "2026-12-13 08:41:40.000" to "20261213084140". */
	private static String digits(String date, int n) {
		String d = date.replaceAll("\\D", "");
		return d.length() >= n ? d.substring(0, n) : "";
	}

	private static String format(long ms, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	private static long parseLongDate(String s) {
		if (!notEmpty(s) || s.equals("null"))
			return -1;
		SimpleDateFormat f = new SimpleDateFormat(LONG_FMT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(s).getTime();
		} catch (ParseException e) {
			throw new Fail(1, "Bad date: " + s);
		}
	}

	private static boolean inBox(double[] box, double lat, double lng) {
		return lat >= box[0] && lng >= box[1] && lat <= box[2] && lng <= box[3];
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dlat = Math.toRadians(lat2 - lat1), dlng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dlat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dlng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double bearing(double lat1, double lng1, double lat2, double lng2) {
		double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
		double deg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
		return (deg + 360) % 360;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // GET queries are built without encoding
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");

	/** Text parts go into p; the file part's bytes are returned. */
	private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		byte[] delim = ("\r\n--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int pos = indexOf(b, delim, 0);
		while (pos >= 0 && pos + delim.length + 1 < b.length && b[pos + delim.length] != '-') {
			int start = pos + delim.length + 2;
			int next = indexOf(b, delim, start);
			int head_end = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head_end < 0)
				break;
			String head = new String(b, start, head_end - start, StandardCharsets.ISO_8859_1);
			byte[] content = Arrays.copyOfRange(b, head_end + 4, next);
			Matcher m = PART_NAME.matcher(head);
			if (head.contains("filename="))
				file = content;
			else if (m.find())
				p.put(m.group(1), new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
		return file;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = from; i + what.length <= b.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (b[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Just enough JSON: objects become LinkedHashMap, arrays List, numbers Long or Double. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			return new Json(s).value();
		}

		private Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					ws();
					String k = string();
					ws();
					i++; // ':'
					m.put(k, value());
					ws();
				} while (s.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<Object>();
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					ws();
				} while (s.charAt(i++) == ',');
				return l;
			}
			if (c == '"')
				return string();
			for (String w : new String[] { "true", "false", "null" }) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String n = s.substring(st, i);
			if (n.isEmpty())
				throw new IllegalArgumentException("Bad JSON at " + st);
			return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private String string() {
			StringBuilder b = new StringBuilder();
			i++; // '"'
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else if ("bfnrt".indexOf(c) >= 0) {
						c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
					}
				}
				b.append(c);
			}
			return b.toString();
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		private static void write(Object o, StringBuilder b) {
			if (o instanceof Map) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					b.append(sep);
					write(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
					sep = ",";
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				String sep = "";
				for (Object v : (List<?>) o) {
					b.append(sep);
					write(v, b);
					sep = ",";
				}
				b.append(']');
			} else if (o instanceof String) {
				b.append('"');
				for (char c : ((String) o).toCharArray()) {
					if (c == '"' || c == '\\')
						b.append('\\').append(c);
					else if (c < 0x20)
						b.append(String.format("\\u%04x", (int) c));
					else
						b.append(c);
				}
				b.append('"');
			} else if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) {
				b.append(((Double) o).longValue());
			} else {
				b.append(o); // Long, Integer, Boolean, null
			}
		}
	}
}
