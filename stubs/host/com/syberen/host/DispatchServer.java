/*
 * Stand-in for the dispatch server the app posts to (res/values base_url). JDK only; its state
 * (drivers, vehicles and their login settings, zones, accounts, departments, jobs, messages) is
 * sample data held in memory.
 */
package com.syberen.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One POST endpoint at "/" that answers the app's form posts by their "method" field with a JSON
 * object, and GET /download/<file> that serves the update file. The dispatcher's side (offers,
 * bids, messages, cancels, forced logouts, settings) is the public methods below. Thread-safe:
 * every request and every public method holds this object's lock.
 */
public class DispatchServer implements HttpHandler {

	public static final int PORT = 18088;
	/** What GET /download/<file> answers. */
	public static final byte[] UPDATE_FILE = "dispatch update stand-in\n".repeat(160).getBytes(StandardCharsets.US_ASCII);

	private final int port;
	private HttpServer server;
	private final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
	private final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
	private final Map<String, Vehicle> vehicles = new LinkedHashMap<String, Vehicle>();
	private final Map<Integer, Map<String, Object>> jobs = new LinkedHashMap<Integer, Map<String, Object>>();
	private final Map<String, Zone> zones = new LinkedHashMap<String, Zone>();
	private final List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> departments = new ArrayList<Map<String, Object>>();
	private int nextJob = 6001, nextMessage = 901, nextAuth = 100001;

	private static class Driver {
		int id; String no, pin, name, email; boolean active = true; int offDuty; String device, vehicle;
	}

	/** offers holds {job id, driver_id to send, or -1 for the vehicle's driver}. */
	private static class Vehicle {
		int id; String no, device, driver, zone; boolean logout;
		Map<String, Object> settings;
		LinkedList<int[]> offers = new LinkedList<int[]>();
		List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> updates = new ArrayList<Map<String, Object>>();
	}

	/** A lat/lon box in microdegrees with its queue of checked-in vehicles. */
	private static class Zone {
		String name; int minLat, maxLat, minLon, maxLon; List<String> queue = new ArrayList<String>();
		boolean contains(int lat, int lon) { return lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon; }
	}

	public DispatchServer(int port) {
		this.port = port;
		driver(11, "1001", "1234", "Alex Rivera", "alex@example.com");
		driver(12, "1002", "2222", "Sam Lee", "sam@example.com");
		driver(13, "1003", "3333", "Pat Jones", "");
		driver(14, "1004", "4444", "Chris Kim", "chris@example.com");
		driver(19, "1009", "9999", "Dana Reed", "dana@example.com").active = false;

		String reader = "com.syberen.app.devices.";
		vehicle(21, "101", "driver_zones", 1);
		vehicle(22, "102", "pay_credit", 1, "one_touch_accept", 0, "driver_select_account", 1, "hide_pickup", 2, "hide_dropoff", 1,
				"devices", list(map("class", reader + "MagTek", "desc", "MagTek reader")));
		vehicle(23, "103", "pay_credit", 1, "dispatch_type", 6,
				"devices", list(map("class", reader + "IDTech_2", "desc", "IDTech reader")));
		vehicle(24, "104", "dispatch_type", 4,
				"devices", list(map("class", reader + "Pulsar", "desc", "Pulsar meter", "bt_name", "PULSAR-01")));
		vehicle(25, "105", "pay_credit", 1, "dispatch_type", 5, "driver_zones", 1,
				"devices", list(map("class", reader + "Ingenico350", "desc", "Ingenico reader",
						"url", "https://mpos.example", "api_key", "demo-key", "user", "merchant", "pass", "secret")));
		vehicle(26, "106", "versionName", "9.9", "versionCode", 9999);

		zone("Downtown", 39090000, 39115000, -84530000, -84490000);
		zone("Uptown", 39180000, 39230000, -84560000, -84500000);
		zone("Airport", 39030000, 39070000, -84700000, -84640000);

		accounts.add(map("id", 1, "account_name", "Acme Corp"));
		accounts.add(map("id", 2, "account_name", "City Hospital"));
		accounts.add(map("id", 3, "account_name", "Grand Hotel"));
		departments.add(map("name", "Tolls", "meter_override", 0, "items",
				list(map("item_desc", "Bridge toll", "amount", 3.5), map("item_desc", "Airport fee", "amount", 5.0))));
		departments.add(map("name", "Cleaning", "meter_override", 0, "items", list()));
		departments.add(map("name", "Waiting", "meter_override", 1, "items", list()));

		Object[] past = {"status", 8, "tender_type", 0, "pickup_time", "2025-06-02 08:10:00",
				"dropoff_time", "2025-06-02 08:32:00", "distance", "6.4 mi"};
		newJob(5001, 11, past, "passenger_name", "Lee Park", "start_addr", "100 Main St", "end_addr", "2939 Terminal Dr", "fare", 32.5, "tip", 5.0);
		newJob(5002, 11, past, "passenger_name", "Kim Ortiz", "start_addr", "2600 Clifton Ave", "end_addr", "100 Main St", "fare", 14.25, "extras", 1.0);
		newJob(5003, 12, past, "passenger_name", "Ana Wu", "start_addr", "100 Main St", "end_addr", "2600 Clifton Ave", "fare", 12.0);
		Object[] reservation = {"job_type", 2, "fare", 40.0, "start_addr", "2600 Clifton Ave", "end_addr", "2939 Terminal Dr"};
		newJob(5101, 11, reservation, "passenger_name", "Joe Hill", "reservation_time", "2025-07-01 09:30:00", "reservation_time_display", "Jul 1 9:30 AM");
		newJob(5102, 12, reservation, "passenger_name", "Mia Fox", "reservation_time", "2025-07-02 14:00:00", "reservation_time_display", "Jul 2 2:00 PM");

		Vehicle v = vehicles.get("101");
		v.messages.add(map("id", nextMessage++, "priority", 1, "subject", "Welcome", "message", "Welcome to the demo fleet."));
		v.messages.add(map("id", nextMessage++, "priority", 0, "subject", "Shift notes", "message", "Airport queue opens at 6 AM."));
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.start();
	}

	public synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/* Dispatcher side */

	/** Offers a job (fields as name, value pairs) to a vehicle; an existing "id" re-offers that job. Returns its id. */
	public synchronized int offerJob(String vehicle, Object... fields) {
		Vehicle v = vehicle(vehicle);
		Map<String, Object> job = job(fields);
		// A reservation is the driver's once accepted (reservation-accept).
		if (num(job.get("job_type")) != 2)
			assign(job, v, v.driver == null ? 0 : drivers.get(v.driver).id);
		v.offers.add(new int[] {(Integer) job.get("id"), -1});
		return (Integer) job.get("id");
	}

	/** Opens a job for bids: every logged-in vehicle gets it with driver_id 0. Returns its id. */
	public synchronized int openBid(Object... fields) {
		Map<String, Object> job = job(fields);
		job.put("driver_id", 0);
		List<String> bidders = new ArrayList<String>();
		for (Vehicle v : vehicles.values()) {
			if (v.driver != null) {
				v.offers.add(new int[] {(Integer) job.get("id"), 0});
				bidders.add(v.no);
			}
		}
		job.put("_bidders", bidders);
		return (Integer) job.get("id");
	}

	/** Queues a message for the vehicle's next location reply. Returns its id. */
	public synchronized int sendMessage(String vehicle, String subject, String text) {
		int id = nextMessage++;
		vehicle(vehicle).messages.add(map("id", id, "priority", 0, "subject", subject, "message", text));
		return id;
	}

	/** Cancels a job: its vehicle gets status 10 in its next location reply. */
	public synchronized void cancelJob(int id) {
		updateJob(id, "status", 10);
	}

	/** Changes one field of a job; its vehicle gets the change in its next location reply. */
	public synchronized void updateJob(int id, String field, Object value) {
		Map<String, Object> job = jobs.get(id);
		if (job == null)
			throw new IllegalArgumentException("no job " + id);
		job.put(field, value);
		if (job.get("_vehicle") != null)
			vehicle((String) job.get("_vehicle")).updates.add(map("id", id, field, value));
	}

	/** The vehicle's next location reply carries logout. */
	public synchronized void forceLogout(String vehicle) {
		Vehicle v = vehicle(vehicle);
		if (v.driver != null)
			v.logout = true;
	}

	/** The vehicle's login settings, live: changes show in the next login reply. */
	public synchronized Map<String, Object> vehicleSettings(String vehicle) {
		return vehicle(vehicle).settings;
	}

	/** A copy of a job's fields as the server holds them (null if unknown). */
	public synchronized Map<String, Object> job(int id) {
		Map<String, Object> job = jobs.get(id);
		return job == null ? null : new LinkedHashMap<String, Object>(job);
	}

	/** Every post received with this method (all posts for null), oldest first, fields as sent. */
	public synchronized List<Map<String, String>> posts(String method) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> post : posts)
			if (method == null || method.equals(post.get("method")))
				list.add(post);
		return list;
	}

	/* HTTP */

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String type = "application/json";
		byte[] body;
		try {
			String path = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("GET") && path.startsWith("/download/")) {
				type = "application/vnd.android.package-archive";
				body = UPDATE_FILE;
			} else if (exchange.getRequestMethod().equals("POST")) {
				Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String reply;
				synchronized (this) {
					posts.add(Collections.unmodifiableMap(form));
					reply = answer(form);
				}
				if (reply == null) {
					code = 404;
					reply = "{\"status\":-1,\"message\":\"unknown method\"}";
				}
				body = reply.getBytes(StandardCharsets.UTF_8);
			} else {
				code = 404;
				body = "{}".getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			code = 500;
			body = ("{\"status\":-1,\"message\":" + json(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The reply to one post, or null for an unknown method. */
	private String answer(Map<String, String> f) {
		String method = String.valueOf(f.get("method"));
		Vehicle v = vehicleById(num(f.get("vehicle_id")));
		Driver d = driverById(num(f.get("driver_id")));
		Map<String, Object> job = jobs.get(num(f.containsKey("job_id") && !method.equals("location") ? f.get("job_id") : f.get("id")));
		Map<String, Object> r = map("status", 0);
		switch (method) {
		case "session":
			r.put("session_token", token());
			break;
		case "driver":
			return json(login(f));
		case "location":
			if (v == null)
				break;
			if (v.logout) {
				v.logout = false;
				r.put("logout", 1);
				break;
			}
			boolean reservation = false;
			int[] offer = v.driver == null ? null : v.offers.poll();
			// An open bid already taken, or a cancelled job, is not offered.
			while (offer != null && (!jobs.containsKey(offer[0]) || num(jobs.get(offer[0]).get("status")) == 10
					|| offer[1] == 0 && num(jobs.get(offer[0]).get("driver_id")) != 0))
				offer = v.offers.poll();
			if (offer != null) {
				Map<String, Object> offered = jobs.get(offer[0]);
				int driverId = offer[1] >= 0 ? offer[1] : drivers.get(v.driver).id;
				if (offer[1] < 0 && num(offered.get("job_type")) != 2)
					assign(offered, v, driverId);
				Map<String, Object> sent = new LinkedHashMap<String, Object>(offered);
				sent.put("driver_id", driverId);
				for (String hide : new String[] {"hide_pickup", "hide_dropoff"})
					if (num(v.settings.get(hide)) > 0)
						sent.put(hide, v.settings.get(hide));
				r.put("job", sent);
				reservation = num(offered.get("job_type")) == 2;
			}
			// The app stops reading a reply at a reservation offer, so the rest waits.
			if (!reservation && !v.messages.isEmpty())
				r.put("messages", take(v.messages));
			if (!reservation && !v.updates.isEmpty())
				r.put("jobs", take(v.updates));
			if (v.zone != null)
				r.put("zone_position", zones.get(v.zone).queue.indexOf(v.no) + 1);
			break;
		case "update-job":
			if (job == null)
				job = newJob(num(f.get("id")), 0, new Object[0]);
			if (f.containsKey("job_update_id"))
				r.put("job_update_id", num(f.get("job_update_id")));
			r.put("job_id", job.get("id"));
			if (d != null && num(job.get("driver_id")) > 0 && num(job.get("driver_id")) != d.id) {
				r.put("job_status", 10);
				break;
			}
			int status = num(f.get("status"));
			for (String key : new String[] {"status", "tender_type", "eta", "account_id"})
				if (f.containsKey(key))
					job.put(key, num(f.get(key)));
			for (String key : new String[] {"fare", "tip", "tolls", "extras"})
				if (f.containsKey(key))
					job.put(key, dbl(f.get(key)));
			for (String key : new String[] {"items", "exception", "email", "auth_data_capture"})
				if (f.containsKey(key))
					job.put(key, f.get(key));
			if (status == 2 && v != null && d != null)
				assign(job, v, d.id);
			else if (status == 3)
				assign(job, null, 0);
			else if (status == 5)
				job.put("pickup_time", now());
			else if ((status == 6 || status == 8) && "".equals(job.get("dropoff_time")))
				job.put("dropoff_time", now());
			if (status == 7 && num(job.get("tender_type")) == 3) {
				double amount = dbl(job.get("fare")) + dbl(job.get("extras")) + dbl(job.get("tip"));
				r.putAll(map("response_code", amount > 0 ? 0 : 13, "authorized_amount", Math.max(amount, 0)));
			}
			if (job.remove("_destination") != null)
				r.put("end_addr", job.get("end_addr"));
			break;
		case "start-job":
			job = newJob(nextJob++, d == null ? 0 : d.id, new Object[0], "status", 5,
					"job_type", num(f.get("job_type")), "pickup_time", now());
			if (v != null)
				job.put("_vehicle", v.no);
			place(job, "start", num(f.get("lat")), num(f.get("lon")));
			r.putAll(map("id", job.get("id"), "start_addr", job.get("start_addr"), "start_city", job.get("start_city")));
			break;
		case "end-job":
		case "add-destination":
			if (job == null)
				job = newJob(num(f.get("id")), d == null ? 0 : d.id, new Object[0]);
			place(job, "end", num(f.get("lat")), num(f.get("lon")));
			if (method.equals("add-destination")) {
				job.put("_destination", true);
				break;
			}
			job.putAll(map("status", 6, "fare", dbl(f.get("fare")), "extras", dbl(f.get("extras")), "dropoff_time", now()));
			r.putAll(map("id", job.get("id"), "end_addr", job.get("end_addr"), "end_city", job.get("end_city")));
			break;
		case "meter-update":
			if (job != null)
				job.putAll(map("fare", dbl(f.get("fare")), "extras", dbl(f.get("extras"))));
			break;
		case "payment":
			return json(payment(f));
		case "mobile-pay":
			double amount = job == null ? 0 : dbl(job.get("fare")) + dbl(job.get("extras")) + dbl(job.get("tip"));
			r = amount > 0 ? map("response_code", 0, "auth_code", String.valueOf(nextAuth++), "authorized_amount", amount)
					: map("response_code", job == null ? 14 : 13, "message", "DECLINED");
			break;
		case "zone-checkin":
			int lat = num(f.get("lat")), lon = num(f.get("lon"));
			Zone in = null;
			for (Zone z : zones.values())
				if (z.contains(lat, lon))
					in = z;
			if (in == null || v == null) {
				r.put("status", 1);
				break;
			}
			if (!in.name.equals(v.zone)) {
				checkOut(v);
				in.queue.add(v.no);
				v.zone = in.name;
			}
			r.putAll(map("zone", in.name, "zone_position", in.queue.indexOf(v.no) + 1));
			break;
		case "job-bid":
			if (job == null || v == null || d == null) {
				r.put("status", 1);
				break;
			}
			r.put("job_id", job.get("id"));
			if (num(f.get("accept")) != 1)
				break;
			if (num(job.get("driver_id")) != 0 || num(job.get("status")) != 1) {
				r.put("status", 1);
				break;
			}
			assign(job, v, d.id);
			v.offers.add(new int[] {(Integer) job.get("id"), d.id});
			for (Object other : (List<?>) job.getOrDefault("_bidders", list()))
				if (!other.equals(v.no) && vehicles.get(other).driver != null)
					vehicles.get(other).offers.add(new int[] {(Integer) job.get("id"), d.id});
			break;
		case "reservation-accept":
			if (job != null && v != null && d != null)
				assign(job, v, d.id);
			else
				r.put("status", 1);
			break;
		case "jobs":
			List<Object> list = new ArrayList<Object>();
			boolean past = "past".equals(f.get("type"));
			for (Map<String, Object> j : jobs.values()) {
				boolean mine = d != null && num(j.get("driver_id")) == d.id;
				if (mine && (past ? num(j.get("status")) == 8 : num(j.get("job_type")) == 2 && num(j.get("status")) < 8))
					list.add(j);
			}
			if (past)
				Collections.reverse(list);
			r.put("jobs", list);
			break;
		case "jobs-export":
			r.put("status", d != null && d.email.length() > 0 ? 0 : 1);
			break;
		case "off-duty":
			if (d != null)
				d.offDuty = num(f.get("status"));
			break;
		case "logout":
			if (v != null)
				release(v);
			break;
		case "call":
			break;
		default:
			return null;
		}
		return json(r);
	}

	/** The reply to method "driver": status 0 with the vehicle's settings, or the failing status. */
	private Map<String, Object> login(Map<String, String> f) {
		Driver d = drivers.get(f.get("driver"));
		Vehicle v = vehicles.get(f.get("vehicle"));
		String device = f.containsKey("device") ? f.get("device") : String.valueOf(f.get("mobile"));
		int status = d == null ? 3 : !d.pin.equals(f.get("pin")) ? 2 : !d.active ? 7 : v == null ? 6
				: d.device != null && !d.device.equals(device) ? 4 : v.device != null && !v.device.equals(device) ? 5 : 0;
		if (status != 0)
			return map("status", status);
		if (d.vehicle != null)
			release(vehicles.get(d.vehicle));
		if (v.driver != null)
			release(v);
		d.device = device;
		d.vehicle = v.no;
		v.device = device;
		v.driver = d.no;
		v.logout = false;
		Map<String, Object> r = map("status", 0);
		synchronized (v.settings) {
			r.putAll(v.settings);
		}
		r.putAll(map("dbname", "demo", "base_name", "Demo Dispatch", "base_phone", "5550100000",
				"device_id", 300 + v.id, "driver_id", d.id, "driver_no", d.no, "driver_name", d.name,
				"vehicle_id", v.id, "vehicle_no", v.no, "session_token", token(), "off_duty", d.offDuty,
				"accounts", accounts, "departments", departments));
		return r;
	}

	/** Approves a card payment when the amount is positive and the card passes Luhn and is not expired. */
	private Map<String, Object> payment(Map<String, String> f) {
		String pan = null, expiry = null;
		for (String data : new String[] {ascii(f.get("enc2")), f.get("card_number")}) {
			if (data == null || pan != null)
				continue;
			int caret = data.indexOf('^'), equals = data.indexOf('=');
			if (data.startsWith("%B") && caret > 2) {
				pan = data.substring(2, caret);
				int second = data.indexOf('^', caret + 1);
				expiry = second > 0 && data.length() >= second + 5 ? data.substring(second + 1, second + 5) : null;
			} else if (equals > 0) {
				pan = data.substring(data.startsWith(";") ? 1 : 0, equals);
				expiry = data.length() >= equals + 5 ? data.substring(equals + 1, equals + 5) : null;
			}
		}
		String now = new SimpleDateFormat("yyMM").format(new Date());
		if (num(f.get("amount")) <= 0)
			return map("response_code", 13, "message", "INVALID AMOUNT");
		if (pan == null || !luhn(pan) || expiry == null || !expiry.matches("\\d{4}"))
			return map("response_code", 14, "message", "INVALID CARD");
		if (expiry.compareTo(now) < 0)
			return map("response_code", 54, "message", "EXPIRED CARD");
		return map("response_code", 0, "auth_code", String.valueOf(nextAuth++), "message", "APPROVED",
				"amount", num(f.get("amount")), "card", "XXXX" + pan.substring(pan.length() - 4));
	}

	/** The stand-in readers' "encrypted" track is the hex of its ASCII bytes, 00-padded; other text is returned as is. */
	private static String ascii(String hex) {
		if (hex == null || !hex.matches("([0-9A-F]{2})+"))
			return hex;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2)
			if (!hex.startsWith("00", i))
				b.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		return b.toString();
	}

	private static boolean luhn(String pan) {
		if (!pan.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < pan.length(); i++) {
			int digit = pan.charAt(pan.length() - 1 - i) - '0';
			if (i % 2 == 1)
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			sum += digit;
		}
		return sum % 10 == 0;
	}

	/* State helpers */

	private Driver driver(int id, String no, String pin, String name, String email) {
		Driver d = new Driver();
		d.id = id; d.no = no; d.pin = pin; d.name = name; d.email = email;
		drivers.put(no, d);
		return d;
	}

	private void vehicle(int id, String no, Object... settings) {
		Vehicle v = new Vehicle();
		v.id = id;
		v.no = no;
		v.settings = Collections.synchronizedMap(map("dispatch_type", 3, "one_touch_accept", 1, "can_decline", 1,
				"has_arrive", 1, "allow_driver_logoff", 1, "driver_messages", 1, "driver_zones", 0,
				"driver_select_account", 0, "hide_passenger_phone", 0, "pay_cash", 1, "pay_credit", 0,
				"credit_surcharge", 0, "tax", 0, "merchant_id", 7001, "loc_poll_rate", 3, "job_poll_rate", 5,
				"dispatch_timeout", 30, "versionName", "", "versionCode", 0,
				"download_url", "http://localhost:" + port + "/download", "download_file", "dispatch-update.apk",
				"devices", list()));
		v.settings.putAll(map(settings));
		vehicles.put(no, v);
	}

	private void zone(String name, int minLat, int maxLat, int minLon, int maxLon) {
		Zone z = new Zone();
		z.name = name; z.minLat = minLat; z.maxLat = maxLat; z.minLon = minLon; z.maxLon = maxLon;
		zones.put(name, z);
	}

	private Vehicle vehicle(String no) {
		Vehicle v = vehicles.get(no);
		if (v == null)
			throw new IllegalArgumentException("no vehicle " + no);
		return v;
	}

	private Vehicle vehicleById(int id) {
		for (Vehicle v : vehicles.values())
			if (v.id == id)
				return v;
		return null;
	}

	private Driver driverById(int id) {
		for (Driver d : drivers.values())
			if (d.id == id)
				return d;
		return null;
	}

	/** A new job from the given fields, or the existing job named by an "id" field with those fields put on it. */
	private Map<String, Object> job(Object[] fields) {
		Map<String, Object> given = map(fields);
		Map<String, Object> job = jobs.get(num(given.get("id")));
		if (job == null)
			return newJob(given.containsKey("id") ? num(given.get("id")) : nextJob++, 0, fields);
		job.put("status", 1);
		job.putAll(given);
		return job;
	}

	private Map<String, Object> newJob(int id, int driverId, Object[] base, Object... fields) {
		Map<String, Object> job = map("id", id, "job_no", id, "status", 1, "job_type", 1, "driver_id", driverId,
				"passenger_name", "", "passenger_phone", "", "passenger_count", 1, "luggage_count", 0,
				"tender_type", 0, "sign_req", 0, "tip_included", 0, "tolls_included", 0, "use_meter", 0,
				"fare", 0.0, "tolls", 0.0, "extras", 0.0, "tip", 0.0, "eta", 0,
				"start_addr", "", "start_city", "", "start_state", "", "end_addr", "", "end_city", "", "end_state", "",
				"start_lat", 0, "start_lon", 0, "end_lat", 0, "end_lon", 0, "notes", "",
				"reservation_time", "", "pickup_time", "", "dropoff_time", "", "distance", "");
		job.putAll(map(base));
		job.putAll(map(fields));
		jobs.put(id, job);
		return job;
	}

	private void assign(Map<String, Object> job, Vehicle v, int driverId) {
		job.put("driver_id", driverId);
		job.put("_vehicle", v == null ? null : v.no);
	}

	/** Sets <type>_lat/lon and, as its address, the coordinates in degrees. */
	private static void place(Map<String, Object> job, String type, int lat, int lon) {
		job.putAll(map(type + "_lat", lat, type + "_lon", lon, type + "_city", "",
				type + "_addr", String.format(java.util.Locale.ROOT, "Lat %.6f, Lon %.6f", lat / 1e6, lon / 1e6)));
	}

	private static List<Object> take(List<Map<String, Object>> queue) {
		List<Object> taken = new ArrayList<Object>(queue);
		queue.clear();
		return taken;
	}

	private void checkOut(Vehicle v) {
		if (v.zone != null)
			zones.get(v.zone).queue.remove(v.no);
		v.zone = null;
	}

	private void release(Vehicle v) {
		Driver d = v.driver == null ? null : drivers.get(v.driver);
		if (d != null) {
			d.device = null;
			d.vehicle = null;
		}
		checkOut(v);
		v.device = null;
		v.driver = null;
		v.logout = false;
	}

	private static String token() {
		return Long.toHexString(Double.doubleToLongBits(Math.random()));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/* Values, form and JSON */

	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			m.put(String.valueOf(pairs[i]), pairs[i + 1]);
		return m;
	}

	static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	private static int num(Object o) {
		try {
			return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static double dbl(Object o) {
		try {
			return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	/** JSON text of maps, lists, strings, numbers, booleans and null; map keys starting with "_" are left out. */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			String sep = "";
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (String.valueOf(e.getKey()).startsWith("_"))
					continue;
				b.append(sep).append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection) {
			String sep = "";
			b.append('[');
			for (Object item : (Collection<?>) o) {
				b.append(sep).append(json(item));
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
		return b.toString();
	}

	/** Runs the server by itself on 18088 until the process is stopped. */
	public static void main(String[] args) throws IOException {
		new DispatchServer(PORT).start();
		System.out.println("Dispatch server stand-in on http://localhost:" + PORT + "/ (drivers 1001/1234, 1002/2222,"
				+ " 1003/3333, 1004/4444; vehicles 101-106)");
	}
}
