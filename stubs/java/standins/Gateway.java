/*
 * Stand-in for the recharge gateway, which can't be had here: the HTTPS server behind gateway.example,
 * service.example, topup.example, topup-gateway.example, payments.example, api-host.example and
 * recharge-api.example (APIs.aspx and APIAndroid.aspx, port 443, parameters as a POST form, which the app
 * sends so that the PIN stays out of the URL). It keeps accounts, balances and every
 * recharge, transfer, revert, money transfer and complaint it accepts, seeded from stubs/gateway-data.txt
 * (payment requests and bookings get a reference), and computes each reply from them in the shapes the
 * app's parsing expects.
 * The chat stand-in runs chat messages sent to the gateway's chat account through run() too.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Gateway {

	static class Account {
		String mobile, pin, name, parent;
		double balance;
	}

	// one movement of an account's balance (or a recharge's record), in the order the gateway took them
	static class Entry {
		int id;
		long time;
		Account account;
		String kind, column, other, remark, number, operator, type, source;
		double opening, amount, closing;
	}

	static class Complaint {
		int id;
		Entry recharge;
		String remark;
	}

	private static final Map<String, Integer> PIN_AT = new HashMap<String, Integer>();
	static {
		for (String c : new String[] { "bal", "news", "last5", "crlist", "dblist" })
			PIN_AT.put(c, 1);
		for (String c : new String[] { "chkbal", "srcmob", "com", "comstatus" })
			PIN_AT.put(c, 2);
		for (String c : new String[] { "tfr", "ret", "regac" })
			PIN_AT.put(c, 3);
		for (String c : new String[] { "rr", "stv", "pp", "dth", "bp" })
			PIN_AT.put(c, 4);
	}
	private static final Pattern NEFT = Pattern.compile("NM(\\d+)I(\\w+)A(\\d+)");
	private static final Pattern IMPS = Pattern.compile("IMS(\\d+)I(\\w+)A(\\d+)");
	private static final Pattern MMID = Pattern.compile("IM(\\d+)M(\\d+)A(\\d+)");
	private static final String[] SERVICE = { "Rr", "Mobile", "STV", "STV", "PP", "Postpaid", "DTH", "DTH" };

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, String> chatOwners = new HashMap<String, String>();
	final Map<String, String> chatPasswords = new HashMap<String, String>();
	String chatAddress;
	private final List<Entry> ledger = new ArrayList<Entry>();
	private final List<Complaint> complaints = new ArrayList<Complaint>();
	private final List<String> banks = new ArrayList<String>(), dthOperators = new ArrayList<String>();
	private String news = "";
	private int nextId = 1001;

	public Gateway(File data) throws Exception {
		for (String line : Files.readAllLines(data.toPath())) {
			String[] f = line.trim().split("\\s+", 2);
			if (f[0].equals("account")) {
				String[] a = f[1].split("\\s+");
				Account acc = new Account();
				acc.mobile = a[0];
				acc.pin = a[1];
				acc.name = a[2].replace('_', ' ');
				acc.balance = Double.parseDouble(a[3]);
				acc.parent = a[4];
				accounts.put(acc.mobile, acc);
			} else if (f[0].equals("bank")) {
				banks.add(f[1]);
			} else if (f[0].equals("dth")) {
				dthOperators.add(f[1]);
			} else if (f[0].equals("news")) {
				news = f[1];
			} else if (f[0].equals("chat")) {
				String[] c = f[1].split("\\s+");
				chatPasswords.put(c[0], c[1]);
				if (c[2].equals("gateway"))
					chatAddress = c[0];
				else
					chatOwners.put(c[0], c[2]);
			}
		}
	}

	public void serve(HttpServer server) {
		server.createContext("/", exchange -> {
			try {
				Map<String, String> p = form(new String(read(exchange.getRequestBody()), "UTF-8"));
				String path = exchange.getRequestURI().getPath();
				String reply = path.endsWith("/APIAndroid.aspx") ? android(p)
						: path.endsWith("/APIs.aspx") ? run(p.get("Mob"), String.valueOf(p.get("message")), p.get("source")) : null;
				respond(exchange, reply == null ? 404 : 200, reply == null ? "Not found" : reply, "text/plain");
			} catch (Exception e) {
				respond(exchange, 500, String.valueOf(e), "text/plain");
			}
		});
	}

	static void respond(HttpExchange exchange, int status, String body, String type) throws java.io.IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> form(String text) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return p;
	}

	// a command as the app sends it by SMS, chat or APIs.aspx, for the account with this mobile number
	public synchronized String run(String mobile, String text, String source) {
		Account me = accounts.get(mobile);
		if (me == null)
			return "Unknown user " + mobile + ".";
		String[] t = text.trim().split("\\s+");
		Matcher m;
		if ((m = NEFT.matcher(t[0])).matches() && t.length == 1)
			return moneyTransfer(me, "NEFT", m.group(3), "A/c " + m.group(1) + " IFSC " + m.group(2), "");
		if ((m = IMPS.matcher(t[0])).matches() && t.length == 1)
			return moneyTransfer(me, "IMPS", m.group(3), "A/c " + m.group(1) + " IFSC " + m.group(2), "");
		if ((m = MMID.matcher(t[0])).matches() && t.length == 1)
			return moneyTransfer(me, "IMPS-MMID", m.group(3), "MMID " + m.group(1) + " mobile " + m.group(2), "");
		String cmd = t[0].toLowerCase(Locale.ROOT);
		if (cmd.equals("chgpin") && t.length == 3) {
			if (!t[1].equals(me.pin))
				return "Invalid PIN.";
			if (!t[2].matches("\\d{4}"))
				return "The new PIN must be 4 digits.";
			me.pin = t[2];
			return "Dear " + me.name + ", your PIN change successfully.";
		}
		Integer pinAt = PIN_AT.get(cmd);
		if (pinAt == null || t.length <= pinAt)
			return "Invalid command: " + text.replace(" " + me.pin, " ****");
		if (!t[pinAt].equals(me.pin))
			return "Invalid PIN.";
		String rest = String.join(" ", Arrays.copyOfRange(t, pinAt + 1, t.length));
		switch (cmd) {
		case "bal":
			return "Dear " + me.name + ", your current balance is Rs " + money(me.balance);
		case "news":
			return "Dear " + me.name + ", " + news;
		case "rr":
		case "stv":
		case "pp":
		case "dth":
			return recharge(me, t[0], t[1], t[2], t[3], source);
		case "last5":
			return rechargeRecords(me, null, "Last 5 recharges of " + me.name);
		case "srcmob":
			return rechargeRecords(me, t[1], "Recharges of " + t[1]);
		case "crlist":
		case "dblist":
			return payments(me, cmd.equals("crlist"));
		case "chkbal": {
			Account child = child(me, t[1]);
			return child == null ? t[1] + " is not your child account." : "Balance of " + child.name + " (" + child.mobile + ") is Rs " + money(child.balance);
		}
		case "tfr":
		case "ret":
			return transfer(me, t[1], t[2], cmd.equals("tfr"));
		case "regac":
			return register(me, t[1], t[2]);
		case "com":
			return complain(me, t[1], rest);
		case "comstatus":
			return complaintStatus(me, t[1]);
		default: // bp
			String[] d = t[2].split("-", -1);
			if (!(t[1].equals("IMPS-MMID") ? d.length == 4 : d.length == 5 && (t[1].equals("NEFT") || t[1].equals("IMPS"))) || Arrays.asList(d).contains(""))
				return "Invalid " + t[1] + " details: " + t[2];
			String name = d[1].replace('_', ' ');
			String to = t[1].equals("IMPS-MMID") ? name + ", MMID " + d[2] + " mobile " + d[3] : name + ", A/c " + d[2] + " IFSC " + d[3];
			return moneyTransfer(me, t[1], t[3], to, rest);
		}
	}

	private String recharge(Account me, String type, String operator, String number, String amountText, String source) {
		double amount = amount(amountText);
		if (amount <= 0)
			return "Invalid amount " + amountText + ".";
		if (!number.matches(type.equalsIgnoreCase("DTH") ? "\\d{5,16}" : "\\d{10}"))
			return "Invalid number " + number + ".";
		if (me.balance < amount)
			return "Recharge failed: your balance is Rs " + money(me.balance) + ", less than Rs " + money(amount) + ".";
		Entry e = book(me, "Recharge", "BookingIn", -amount, operator.toUpperCase(Locale.ROOT), type + " " + operator + " " + number);
		e.number = number;
		e.operator = operator.toUpperCase(Locale.ROOT);
		e.type = type;
		e.source = source == null ? "CHAT" : source;
		return "Recharge SUCCESS: " + e.operator + " " + number + " Rs " + money(amount) + ", Txn ID " + e.id + ". Your balance is Rs " + money(me.balance);
	}

	private String rechargeRecords(Account me, String number, String closing) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (int i = ledger.size() - 1; i >= 0 && n < 5; i--) {
			Entry e = ledger.get(i);
			if (e.account == me && e.kind.equals("Recharge") && (number == null || number.equals(e.number))) {
				sb.append("Status:SUCCESS*" + e.id + "*" + e.number + "*" + e.operator + "*" + money(e.opening) + "*" + money(-e.amount) + "*"
						+ money(e.closing) + "*0.00*" + time(e.time) + "<br>");
				n++;
			}
		}
		return n == 0 ? "No recharges found." : sb + closing;
	}

	private String payments(Account me, boolean credits) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (Entry e : ledger)
			if (e.account == me && !e.kind.equals("Recharge") && (e.amount > 0) == credits) {
				sb.append(money(Math.abs(e.amount)) + "*" + money(e.closing) + "*" + (credits ? "CREDIT" : "DEBIT") + "*" + e.other + "*" + e.kind + "*"
						+ time(e.time) + "*" + e.remark.replace("*", " ") + "<br>");
				n++;
			}
		return n == 0 ? "No " + (credits ? "credits" : "debits") + " found." : sb + (n + (credits ? " credits of " : " debits of ") + me.name);
	}

	private String transfer(Account me, String mobile, String amountText, boolean toChild) {
		Account child = child(me, mobile);
		double amount = amount(amountText);
		if (child == null)
			return mobile + " is not your child account.";
		if (amount <= 0)
			return "Invalid amount " + amountText + ".";
		Account from = toChild ? me : child, to = toChild ? child : me;
		if (from.balance < amount)
			return (toChild ? "Transfer" : "Revert") + " failed: the balance of " + from.name + " is Rs " + money(from.balance) + ", less than Rs " + money(amount) + ".";
		Entry e = book(from, toChild ? "Transfer" : "Revert", toChild ? "PaymentOut" : "RevertOut", -amount, to.name, (toChild ? "Transfer to " : "Revert to ") + to.mobile);
		book(to, toChild ? "Transfer" : "Revert", toChild ? "CompayIn" : "RevertIn", amount, from.name, (toChild ? "Transfer from " : "Revert from ") + from.mobile);
		return "Rs " + money(amount) + (toChild ? " transferred to " : " reverted from ") + child.name + " (" + child.mobile + "), Ref " + e.id + ". Your balance is Rs " + money(me.balance);
	}

	private String register(Account me, String name, String mobile) {
		if (!mobile.matches("\\d{10}"))
			return "Invalid mobile number " + mobile + ".";
		if (accounts.containsKey(mobile))
			return mobile + " is already registered.";
		Account acc = new Account();
		acc.mobile = mobile;
		acc.pin = mobile.substring(6);
		acc.name = name.replace('_', ' ');
		acc.parent = me.mobile;
		accounts.put(mobile, acc);
		return "Account created for " + acc.name + " (" + mobile + "), PIN " + acc.pin + ".";
	}

	private String complain(Account me, String rechargeId, String remark) {
		for (Entry e : ledger)
			if (e.account == me && e.kind.equals("Recharge") && String.valueOf(e.id).equals(rechargeId)) {
				Complaint c = new Complaint();
				c.id = nextId++;
				c.recharge = e;
				c.remark = remark;
				complaints.add(c);
				return "Complaint registered, Complaint ID " + c.id + " for recharge " + e.id + ".";
			}
		return "No recharge with ID " + rechargeId + " found.";
	}

	private String complaintStatus(Account me, String complaintId) {
		for (Complaint c : complaints)
			if (c.recharge.account == me && String.valueOf(c.id).equals(complaintId))
				return "Complaint ID " + c.id + "</br>Recharge " + c.recharge.id + ": " + c.recharge.operator + " " + c.recharge.number + " Rs "
						+ money(-c.recharge.amount) + "</br>Remark: " + c.remark + "</br>Status: OPEN";
		return "No complaint with ID " + complaintId + " found.";
	}

	private String moneyTransfer(Account me, String type, String amountText, String to, String remark) {
		double amount = amount(amountText);
		if (amount <= 0)
			return "Invalid amount " + amountText + ".";
		if (me.balance < amount)
			return type + " failed: your balance is Rs " + money(me.balance) + ", less than Rs " + money(amount) + ".";
		Entry e = book(me, "Money Transfer", "PaymentOut", -amount, to, type + " " + remark);
		return type + " of Rs " + money(amount) + " to " + to + " accepted, Ref " + e.id + ". Your balance is Rs " + money(me.balance);
	}

	// APIAndroid.aspx: the commands of the internet screens, Mob and pin beside Cmd
	private synchronized String android(Map<String, String> p) {
		Account me = accounts.get(p.get("Mob"));
		if (me == null)
			return "Unknown user " + p.get("Mob") + ".";
		if (!me.pin.equals(p.get("pin")))
			return "Invalid PIN.";
		String cmd = String.valueOf(p.get("Cmd"));
		StringBuilder sb = new StringBuilder();
		switch (cmd) {
		case "GETCHILD":
			for (Account a : accounts.values())
				if (a.parent.equals(me.mobile))
					sb.append(a.name.replace(",", " ") + "," + a.mobile + "," + money(a.balance) + "#");
			return sb.length() == 0 ? "No child accounts." : sb + "child accounts of " + me.name;
		case "BNM":
		case "DTHNM":
			List<String> names = cmd.equals("BNM") ? banks : dthOperators;
			for (int i = 0; i < names.size(); i++)
				sb.append((i + 1) + "," + names.get(i) + "#");
			return sb + "" + names.size();
		case "PayReq":
			if (amount(p.get("Amount")) <= 0)
				return "Invalid amount " + p.get("Amount") + ".";
			return "Payment request " + (nextId++) + " of Rs " + money(amount(p.get("Amount"))) + " by " + p.get("PType") + " to " + p.get("PBank") + " (UTR "
					+ p.get("TID") + ") registered; it is credited once verified.";
		case "DTHBook":
			int op = (int) amount(p.get("OpId"));
			if (op < 1 || op > dthOperators.size() || !String.valueOf(p.get("CustMob")).matches("\\d{10}"))
				return "Invalid booking details.";
			return "DTH booking " + (nextId++) + " registered: " + dthOperators.get(op - 1) + " for " + p.get("CustName") + " (" + p.get("CustMob") + "), " + p.get("Address") + ".";
		case "Statement":
		case "DailyStatement":
		case "RechargeReport":
			return statement(me, cmd, day(p.get("StartDate")), day(p.get("EndDate")));
		default:
			return "Invalid command: " + cmd;
		}
	}

	private String statement(Account me, String cmd, LocalDate from, LocalDate to) {
		List<String> rows = new ArrayList<String>();
		Map<LocalDate, Map<String, Double>> days = new LinkedHashMap<LocalDate, Map<String, Double>>();
		for (Entry e : ledger) {
			LocalDate d = Instant.ofEpochMilli(e.time).atZone(ZoneId.systemDefault()).toLocalDate();
			if (e.account != me || d.isBefore(from) || d.isAfter(to))
				continue;
			if (cmd.equals("Statement")) {
				rows.add("{\"CreateDate\":" + q(date(e.time)) + ",\"Remark\":" + q(e.remark) + ",\"PaymentType\":" + q(e.kind) + ",\"Amount\":" + (int) Math.abs(e.amount)
						+ ",\"UserAmount\":" + e.closing + ",\"PaymentTypeId\":" + (Arrays.asList("Recharge", "Transfer", "Revert", "Money Transfer").indexOf(e.kind) + 1)
						+ ",\"UserName\":" + q(me.name) + ",\"MobileNo\":" + q(me.mobile) + ",\"RechargeId\":" + (e.kind.equals("Recharge") ? e.id : "null")
						+ ",\"PayTrfId\":" + (e.kind.equals("Recharge") ? 0 : e.id) + "}");
			} else if (cmd.equals("RechargeReport")) {
				if (e.kind.equals("Recharge"))
					rows.add("{\"ServiceName\":" + q(service(e.type)) + ",\"MobileNo\":" + q(e.number) + ",\"OpeningBal\":" + q(money(e.opening)) + ",\"Amount\":"
							+ q(money(-e.amount)) + ",\"ClosingBal\":" + q(money(e.closing)) + ",\"Commission\":\"0.00\",\"Surcharge\":\"0.00\",\"PSurcharge\":\"0.00\""
							+ ",\"Incentive\":\"0.00\",\"RechargeType\":" + q(e.operator) + ",\"RequestDate\":" + q(date(e.time)) + ",\"Id\":" + q("" + e.id)
							+ ",\"TransactionId\":" + q("OP" + e.id) + ",\"ClientTxid\":" + q("CL" + e.id) + ",\"Source\":" + q(e.source) + ",\"Circle\":\"NA\",\"Status\":\"SUCCESS\"}");
			} else {
				Map<String, Double> day = days.get(d);
				if (day == null) {
					days.put(d, day = new HashMap<String, Double>());
					day.put("CreatedDate", (double) d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
					day.put("OpeningBal", e.opening);
				}
				day.put(e.column, Math.abs(e.amount) + (day.containsKey(e.column) ? day.get(e.column) : 0));
				day.put("ClosingBal", e.closing);
			}
		}
		for (Map<String, Double> day : days.values()) {
			StringBuilder sb = new StringBuilder("{\"CreatedDate\":" + q(date(day.get("CreatedDate").longValue())));
			for (String c : "OpeningBal CompayIn CompayOut BookingIn SurchargeIn SurchargeOut PaymentIn PaymentOut RevertIn RevertOut RefundIn RefundOut ClosingBal".split(" "))
				sb.append(",\"" + c + "\":" + q(money(day.containsKey(c) ? day.get(c) : 0)));
			rows.add(sb + "}");
		}
		return "[" + String.join(",", rows) + "]";
	}

	private Entry book(Account a, String kind, String column, double amount, String other, String remark) {
		Entry e = new Entry();
		e.id = nextId++;
		e.time = System.currentTimeMillis();
		e.account = a;
		e.kind = kind;
		e.column = column;
		e.other = other;
		e.remark = remark;
		e.opening = a.balance;
		e.amount = amount;
		a.balance += amount;
		e.closing = a.balance;
		ledger.add(e);
		return e;
	}

	private Account child(Account me, String mobile) {
		Account a = accounts.get(mobile);
		return a != null && a.parent.equals(me.mobile) ? a : null;
	}

	private static String service(String type) {
		int i = Arrays.asList(SERVICE).indexOf(type);
		return i < 0 ? type : SERVICE[i + 1];
	}

	private static double amount(String text) {
		try {
			return Double.parseDouble(text);
		} catch (Exception e) {
			return 0;
		}
	}

	private static LocalDate day(String text) {
		return LocalDate.parse(String.valueOf(text).trim().split(" ")[0]);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static String time(long t) {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(t));
	}

	private static String date(long t) {
		return "/Date(" + t + "+0530)/";
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
