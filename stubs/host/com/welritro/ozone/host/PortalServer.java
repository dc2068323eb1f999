// Stand-in for the OZONE hotspot's portal server, which can't be had here, together with the servers beside it
// (SMS gateway, push, click tracking, registration ids, analytics, apps page). An HTTP server on 127.0.0.1 that
// keeps real state: registered users, OTPs, the device's plan and session, pending push messages and what it received.
// Card and mobile payments are billing: they stay unpaid until a test's own call to setBilling says otherwise.
package com.welritro.ozone.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PortalServer {
	public static final String SMS_TEXT = "OTP for OZONE wifi access is ";
	/** The key under which received(path) keeps each request's raw query string, "" when it had none. */
	public static final String QUERY = "?";
	/** The MAC address the portal sees for this machine's device. */
	public static final String DEVICE_MAC = "02:00:7f:00:00:01";

	static class User {
		String email, password, mobile, q1, q2, otp;
		boolean verified;
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, String> loginOtps = new ConcurrentHashMap<>();
	private final Map<String, String> devicePlan = new ConcurrentHashMap<>();
	private final Map<String, String> status = new ConcurrentHashMap<>();
	private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
	private final List<String> pushMessages = new CopyOnWriteArrayList<>();
	/** SMS texts sent by the gateway, oldest first: {number, text}. */
	public final List<String[]> smsOutbox = new CopyOnWriteArrayList<>();
	public volatile boolean online = false;
	public volatile String plansXml;
	private volatile String billing = "notset";

	public PortalServer() throws IOException {
		try (InputStream in = PortalServer.class.getResourceAsStream("plans.xml")) {
			plansXml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** A test's own call: the billing outcome of card and mobile payments ("Success", "Failed" or "notset"). */
	public void setBilling(String sState) {
		billing = sState;
	}

	/** Queues a push message (a JSON object) for the next pull. */
	public void addPushMessage(String json) {
		pushMessages.add(json);
	}

	/** The parameters of each request received at a path, oldest first. */
	public List<Map<String, String>> received(String path) {
		return received.getOrDefault(path, Collections.emptyList());
	}

	/** A plan the device bought earlier. */
	public void addPlan(String mac, String planId) {
		devicePlan.put(mac, planId);
	}

	public void addUser(String email, String password, String mobile, String q1, String q2) {
		User u = new User();
		u.email = email;
		u.password = password;
		u.mobile = mobile;
		u.q1 = q1;
		u.q2 = q2;
		u.verified = true;
		users.put(email, u);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
		p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(p);
		p.put(QUERY, Objects.toString(ex.getRequestURI().getRawQuery(), ""));
		String mac = p.getOrDefault("usermac", "");
		String body;
		switch (path) {
			case "/checkNetwork.php":
				body = online ? "CONNECTED" : "<Response><InitURL>" + url("/init.php") + "</InitURL><Mac>" + DEVICE_MAC + "</Mac></Response>";
				break;
			case "/init.php":
				body = init(p, mac);
				break;
			case "/reg.php":
				body = register(p);
				break;
			case "/pwd.php": {
				User u = users.get(p.getOrDefault("username", ""));
				body = u != null && u.verified && u.q1.equalsIgnoreCase(p.get("q1ans")) && u.q2.equals(p.get("q2ans"))
						? "<Response><Password>" + u.password + "</Password></Response>"
						: "<Response><Message>Details do not match</Message></Response>";
				break;
			}
			case "/plans.php":
				body = plansXml;
				break;
			case "/subscribe.php":
				body = subscribe(p.getOrDefault("planid", ""));
				break;
			case "/pay.php":
				if ("free".equals(p.get("type")) || "Success".equals(billing)) {
					devicePlan.put(mac, p.getOrDefault("planid", ""));
					body = "<Response><Reply>success</Reply></Response>";
				}
				else {
					body = "<Response><Reply>Payment pending</Reply></Response>";
				}
				break;
			case "/card.php":
				body = "<html><body>Card payment for plan " + p.get("planid") + "</body></html>";
				break;
			case "/billstat.php":
				if ("Success".equals(billing))
					devicePlan.put(mac, "paid");
				body = billing + "_v_" + ("Success".equals(billing) ? "Payment received" : "Failed".equals(billing) ? "Payment declined" : "Awaiting payment");
				break;
			case "/login.php":
				body = login(p, mac);
				break;
			case "/status.php":
				body = "<Response><Message>" + status.getOrDefault(mac, "pending") + "</Message></Response>";
				break;
			case "/logout.php":
				status.put(mac, online ? "success" : "No active session");
				online = false;
				body = "<html><body>Logged out</body></html>";
				break;
			case "/push.php": {
				body = pushMessages.toString();
				pushMessages.clear();
				break;
			}
			case "/apps.php":
				body = "<html><body>OZONE apps</body></html>";
				break;
			case "/track.php":
			case "/regid.php":
			case "/analytics.php":
				body = "success";
				break;
			default:
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private String init(Map<String, String> p, String mac) {
		String mode = p.getOrDefault("mode", "");
		String username = p.getOrDefault("username", "");
		if (mode.equals("otp")) {
			if (!username.matches("\\d{9,10}"))
				return "<Response><Error>Invalid mobile number</Error></Response>";
			loginOtps.put(username, sendOtp(username));
		}
		else if (mode.equals("reg")) {
			User u = users.get(username);
			if (u == null || !u.verified)
				return "<Response><Error>User not registered</Error></Response>";
		}
		return "<Response><Reply>success</Reply><LoginURL>" + url("/login.php") + "</LoginURL><StatusURL>" + url("/status.php")
				+ "</StatusURL>" + (devicePlan.containsKey(mac) ? "" : "<PlansURL>" + url("/plans.php") + "</PlansURL>")
				+ "<BillStatURL>" + url("/billstat.php") + "</BillStatURL><LogoutURL>" + url("/logout.php")
				+ "</LogoutURL><CheckSubsURL>" + url("/subscribe.php") + "</CheckSubsURL><RegURL>" + url("/reg.php")
				+ "</RegURL><PwdRetURL>" + url("/pwd.php") + "</PwdRetURL></Response>";
	}

	private String register(Map<String, String> p) {
		String email = p.getOrDefault("username", "");
		User u = users.get(email);
		String action = p.getOrDefault("action", "");
		if (action.equals("signup")) {
			if (u != null && u.verified)
				return "<Response><Error>User already registered</Error></Response>";
			u = new User();
			u.email = email;
			u.password = p.get("password");
			u.mobile = p.getOrDefault("mobileno", "");
			u.q1 = p.getOrDefault("q1ans", "");
			u.q2 = p.getOrDefault("q2ans", "");
			if ("1".equals(p.get("getotp")))
				u.otp = sendOtp(u.mobile);
			users.put(email, u);
			return "<Response><Message>OTP sent</Message></Response>";
		}
		if (action.equals("signin")) {
			return u != null && u.verified && u.password.equals(p.get("password"))
					? "<Response><Message>SignIn Successful</Message></Response>"
					: "<Response><Error>Invalid username or password</Error></Response>";
		}
		if (p.containsKey("otp")) {
			if (u != null && u.otp != null && u.otp.equals(p.get("otp"))) {
				u.verified = true;
				return "<Response><Message>Registration Successful</Message></Response>";
			}
			return "<Response><Error>Invalid OTP</Error></Response>";
		}
		return "<Response><Error>Unknown request</Error></Response>";
	}

	private String subscribe(String planId) {
		String cost = null;
		try {
			NodeList plans = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(plansXml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("PlanData");
			for (int i = 0; i < plans.getLength(); i++) {
				Element plan = (Element) plans.item(i);
				if (plan.getElementsByTagName("Id").item(0).getTextContent().trim().equals(planId))
					cost = plan.getElementsByTagName("Cost").item(0).getTextContent().trim();
			}
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (cost == null)
			return "<Response><Error>Unknown plan</Error></Response>";
		if (Double.parseDouble(cost) == 0)
			return "<Response>" + payOption("Free", url("/pay.php?type=free&planid=" + planId)) + "</Response>";
		return "<Response>" + payOption("Mobile Billing", url("/pay.php?type=mobile&planid=" + planId))
				+ payOption("Credit Card", url("/card.php?planid=" + planId)) + "</Response>";
	}

	private static String payOption(String type, String url) {
		return "<PayOption><Type>" + type + "</Type><URL>" + url.replace("&", "&amp;") + "</URL></PayOption>";
	}

	private String login(Map<String, String> p, String mac) {
		String username = p.getOrDefault("username", "");
		String password = p.getOrDefault("password", "");
		User u = users.get(username);
		boolean ok = p.getOrDefault("mode", "").equals("otp") ? password.equals(loginOtps.get(username))
				: u != null && u.verified && u.password.equals(password);
		if (ok && devicePlan.containsKey(mac)) {
			online = true;
			status.put(mac, "success");
		}
		else {
			status.put(mac, ok ? "No active plan" : "Invalid credentials");
		}
		return "<html><body>" + status.get(mac) + "</body></html>";
	}

	private String sendOtp(String mobile) {
		String otp = String.format("%06d", random.nextInt(1000000));
		smsOutbox.add(new String[] {mobile, SMS_TEXT + otp});
		return otp;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null || query.isEmpty())
			return map;
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
		}
		return map;
	}
}
