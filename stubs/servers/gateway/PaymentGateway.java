/*
 * Stand-in for the eMobile payment gateway, which can't be had here (see stubs/ in the README).
 * Plain Java on the JDK alone. It listens on TCP_IP:TCP_PORT of res/raw/emobile, reads the service
 * codes from there too, and keeps its users, accounts, bills and merchants in gateway-data.txt, in
 * memory while it runs. Every answer is computed from that data and the requests.
 *
 * Start: java stubs/servers/gateway/PaymentGateway.java [res/raw/emobile] [gateway-data.txt]
 */
package gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PaymentGateway {

	/** One user: the bank PIN and accounts, and the e-purse with its own password. */
	static class User {
		String phone, pin, defaultAccount, epurse, epursePassword;
		final List<String> accounts = new ArrayList<>();
	}

	static class Bill {
		String provider, phone, id, code, month;
		long amount;
		boolean paid;
	}

	/** A request as it came in, for whoever watches the gateway. */
	public static class Request {
		public String commandCode, phone, service;
		public int langId;
		public final Map<Integer, String> fields = new HashMap<>();
	}

	/** The answer's fields, in the order ResponseMessage reads them. */
	static class Answer {
		String code = "0", type = "INFO", message = "", transNumber = "", deviceId = "", phone = "";

		static Answer of(String type, String code, String message) {
			Answer a = new Answer();
			a.type = type;
			a.code = code;
			a.message = message;
			return a;
		}
	}

	private final Properties config = new Properties();
	private final Path dataFile;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Long> balances = new HashMap<>();
	private final Map<String, List<String>> history = new HashMap<>();
	private final List<Bill> bills = new ArrayList<>();
	private final Set<String> merchants = new HashSet<>();
	private final Set<String> megaCodes = new HashSet<>();
	private final Map<String, Supplier<Answer>> pending = new HashMap<>();
	private final Map<String, String> pendingOwner = new HashMap<>();
	private final Map<String, String[]> purchases = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int transCounter;
	private ServerSocket server;

	public final List<Request> requests = new ArrayList<>();

	public PaymentGateway(Path configFile, Path dataFile) throws IOException {
		try (InputStream in = Files.newInputStream(configFile)) {
			config.load(in);
		}
		this.dataFile = dataFile;
		reset();
	}

	/** Reloads the data file and forgets every request and pending transaction. */
	public synchronized void reset() throws IOException {
		users.clear(); balances.clear(); history.clear(); bills.clear(); merchants.clear();
		megaCodes.clear(); pending.clear(); pendingOwner.clear(); purchases.clear(); requests.clear();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			switch (w[0]) {
			case "mega-codes":
				megaCodes.addAll(Arrays.asList(w).subList(1, w.length));
				break;
			case "user": {
				User u = new User();
				u.phone = w[1]; u.pin = w[2]; u.defaultAccount = w[3];
				users.put(u.phone, u);
				break;
			}
			case "account":
				users.get(w[1]).accounts.add(w[2]);
				balances.put(w[2], Long.parseLong(w[3]));
				break;
			case "epurse": {
				User u = users.get(w[1]);
				u.epurse = w[2]; u.epursePassword = w[3];
				balances.put(w[2], Long.parseLong(w[4]));
				break;
			}
			case "history":
				history.computeIfAbsent(w[1], k -> new ArrayList<>())
						.add(money(Long.parseLong(w[2])) + " " + line.trim().split("\\s+", 4)[3]);
				break;
			case "bill": {
				Bill bill = new Bill();
				bill.provider = w[1]; bill.phone = w[2]; bill.id = w[3]; bill.code = w[4]; bill.month = w[5];
				bill.amount = Long.parseLong(w[6]);
				bills.add(bill);
				break;
			}
			case "merchant":
				merchants.add(w[1]);
				break;
			}
		}
	}

	public synchronized long balance(String account) {
		return balances.get(account);
	}

	public synchronized boolean isPaid(String billId) {
		for (Bill b : bills) if (b.id.equals(billId)) return b.paid;
		return false;
	}

	public synchronized Request lastRequest() {
		return requests.get(requests.size() - 1);
	}

	// ------------------------------------------------------------------------------------------
	// TCP: a 4-digit length, then the body; the answer is framed the same way.

	public PaymentGateway start() throws IOException {
		server = new ServerSocket(Integer.parseInt(config.getProperty("TCP_PORT")), 50,
				InetAddress.getByName(config.getProperty("TCP_IP")));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] head = new byte[4];
					in.readFully(head);
					byte[] body = new byte[Integer.parseInt(new String(head, StandardCharsets.US_ASCII))];
					in.readFully(body);
					byte[] answer = handle(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
					OutputStream out = s.getOutputStream();
					out.write((String.format("%04d", answer.length) + new String(answer, StandardCharsets.UTF_8))
							.getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (IOException | RuntimeException e) {
					if (!server.isClosed()) System.err.println("gateway: " + e);
				}
			}
		}, "payment-gateway");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	// ------------------------------------------------------------------------------------------
	// Requests: <cmd> <encryptID> <randomID> <langID> <len> [<phone> ]<content>#<crc>#

	public synchronized String handle(String text) {
		String[] t = text.split(" ");
		if (t.length < 6 || t.length > 7) return error("", "0", "0", "", "Invalid message format.");
		String cmd = t[0], rid = t[2], lang = t[3];
		String phone = t.length == 7 ? t[5] : "";
		String[] signed = t[t.length - 1].split("#");
		if (signed.length != 2 || signed[0].length() != Integer.parseInt(t[4]))
			return error(cmd, rid, lang, "", "Invalid message length.");
		CRC32 crc = new CRC32();
		crc.update(signed[0].getBytes(StandardCharsets.UTF_8));
		if (!Integer.toHexString((int) crc.getValue()).equals(signed[1]))
			return error(cmd, rid, lang, "", "Invalid checksum.");

		User user = users.get(phone);
		if (user == null) return error(cmd, rid, lang, "", "Unknown mobile number.");
		boolean mega = megaCodes.contains(cmd);
		String secret = mega ? user.epursePassword : user.pin;
		Request req = new Request();
		req.commandCode = cmd; req.phone = phone; req.langId = Integer.parseInt(lang);
		requests.add(req);
		try {
			byte[] data = Base64.getDecoder().decode(signed[0]);
			String content = "1".equals(t[1]) ? decrypt(data, secret, rid) : new String(data, StandardCharsets.UTF_8);
			String[] parts = content.split("#");
			req.service = parts[0];
			for (int i = 1; i < parts.length; i++) {
				String[] kv = parts[i].split("\\|", 2);
				if (kv.length == 2) req.fields.put(Integer.parseInt(kv[0]), kv[1]);
			}
		} catch (Exception e) {
			return error(cmd, rid, lang, "", mega ? "Wrong e-purse password." : "Wrong PIN.");
		}
		// A request packed without encryption carries its password as field 1.
		if ("0".equals(t[1]) && req.fields.containsKey(1) && !secret.equals(req.fields.get(1)))
			return error(cmd, rid, lang, req.service, mega ? "Wrong e-purse password." : "Wrong PIN.");

		Answer a;
		try {
			a = serve(req, user, mega);
		} catch (IllegalStateException | NumberFormatException e) {
			a = Answer.of("ERRO", "1", e.getMessage());
		}
		return pack(cmd, rid, lang, req.service, a);
	}

	private Answer serve(Request req, User user, boolean mega) {
		String s = req.service;
		String own = mega ? user.epurse : user.defaultAccount;
		String debit = field(req, 3, own);
		long amount = req.fields.containsKey(5) ? Long.parseLong(req.fields.get(5)) : 0;
		if (s.equals(code("SERV_SYNT_ACTIVATION"))) {
			Answer a = Answer.of("ACTI", "0", "Activated.");
			a.phone = user.phone;
			a.deviceId = field(req, 9, "");
			return a;
		}
		if (s.equals(code("SERV_SYNT_BALANCE"))) {
			owned(user, debit);
			return Answer.of("INFO", "0", "Balance of " + debit + ": " + money(balances.get(debit)));
		}
		if (s.equals(code("SERV_SYNT_STATEMENT"))) {
			owned(user, debit);
			List<String> h = history.getOrDefault(debit, new ArrayList<>());
			List<String> last = h.subList(Math.max(0, h.size() - 5), h.size());
			return Answer.of("INFO", "0", "Statement of " + debit + ": " + String.join("; ", last)
					+ ". Balance " + money(balances.get(debit)));
		}
		if (s.equals(code("SERV_SYNT_CHANGE_PASS"))) {
			if (mega) user.epursePassword = req.fields.get(2); else user.pin = req.fields.get(2);
			return Answer.of("INFO", "0", "Password changed.");
		}
		if (s.equals(code("SERV_SYNT_CHANGE_ACCOUNT"))) {
			if (!debit.equals(own)) {
				owned(user, debit);
				user.defaultAccount = debit;
			}
			return Answer.of("INFO", "0", "Default account: " + debit + ".");
		}
		if (s.equals(code("SERV_SYNT_INNER_TRANSFER"))) {
			String credit = req.fields.get(4);
			owned(user, debit);
			if (!balances.containsKey(credit)) throw new IllegalStateException("Unknown account " + credit + ".");
			return confirm(user, amount, () -> {
				move(debit, credit, amount, "Transfer");
				return Answer.of("INFO", "0", "Transferred " + money(amount) + " from " + debit + " to "
						+ credit + ". Balance " + money(balances.get(debit)));
			});
		}
		if (s.equals(code("SERV_SYNT_PAY_IN")) || s.equals(code("SERV_SYNT_WITHDRAW"))) {
			boolean payIn = s.equals(code("SERV_SYNT_PAY_IN"));
			String from = field(req, 3, payIn ? user.defaultAccount : user.epurse);
			String to = field(req, 4, payIn ? user.epurse : user.defaultAccount);
			owned(user, from);
			owned(user, to);
			return confirm(user, amount, () -> {
				move(from, to, amount, payIn ? "Pay in" : "Withdraw");
				return Answer.of("INFO", "0", (payIn ? "Paid in " : "Withdrew ") + money(amount) + " from "
						+ from + " to " + to + ". Balance " + money(balances.get(from)));
			});
		}
		if (s.equals(code("SERV_SYNT_TOPUP"))) {
			String mobile = field(req, 8, user.phone);
			owned(user, debit);
			return confirm(user, amount, () -> {
				move(debit, null, amount, "Top-up " + mobile);
				return Answer.of("INFO", "0", "Topped up " + money(amount) + " to " + mobile + ".");
			});
		}
		if (s.equals(code("SERV_SYNT_SOFTPIN"))) {
			int quantity = Integer.parseInt(req.fields.get(19));
			String provider = req.fields.get(18);
			owned(user, debit);
			return confirm(user, amount * quantity, () -> {
				move(debit, null, amount * quantity, "Softpin " + provider);
				List<String> pins = new ArrayList<>();
				for (int i = 0; i < quantity; i++) pins.add(String.format("%012d", random.nextLong(1000000000000L)));
				return Answer.of("INFO", "0", quantity + " " + provider + " card(s) of " + money(amount)
						+ ": " + String.join(", ", pins));
			});
		}
		if (s.equals(code("SERV_SYNT_TRANS_ACCEPT"))) {
			String number = req.fields.get(7);
			if (!user.phone.equals(pendingOwner.get(number)))
				throw new IllegalStateException("Unknown transaction " + number + ".");
			pendingOwner.remove(number);
			return pending.remove(number).get();
		}
		if (s.equals(code("SERV_SYNT_QUERY_BILLS"))) {
			// No provider code means all providers.
			String provider = field(req, 13, null);
			List<String> list = new ArrayList<>();
			for (Bill b : bills)
				if (!b.paid && b.phone.equals(user.phone) && (provider == null || b.provider.equals(provider)))
					list.add("40/" + b.id + "$11/" + b.code + "$13/" + b.provider + "$14/" + b.amount + "$12/" + b.month);
			if (list.isEmpty()) return Answer.of("INFO", "0", "No unpaid bill of " + provider + ".");
			return Answer.of("BILL", "0", String.join("*", list));
		}
		if (s.equals(code("SERV_SYNT_BILL_PAYMENT"))) {
			Bill bill = null;
			for (Bill b : bills)
				if (!b.paid && (req.fields.containsKey(40) ? b.id.equals(req.fields.get(40))
						: b.provider.equals(req.fields.get(43)) && b.code.equals(req.fields.get(11)))) bill = b;
			if (bill == null) throw new IllegalStateException("Bill not found.");
			if (!req.fields.containsKey(40) && amount != bill.amount)
				throw new IllegalStateException("The amount is not the bill's " + money(bill.amount) + ".");
			owned(user, debit);
			move(debit, null, bill.amount, "Bill " + bill.code);
			bill.paid = true;
			return Answer.of("BILL", "0", "40/" + bill.id + "$50/0$51/Paid bill " + bill.code + " " + bill.month
					+ ": " + money(bill.amount) + "$11/" + bill.code);
		}
		if (s.equals(code("SERV_SYNT_PURCHASE_ITEMS"))) {
			String merchant = req.fields.get(43);
			if (!merchants.contains(merchant)) throw new IllegalStateException("Unknown merchant " + merchant + ".");
			String otp = String.format("%06d", random.nextInt(1000000));
			purchases.put(otp, new String[] {user.phone, merchant, field(req, 11, ""), String.valueOf(amount)});
			Answer a = Answer.of("INFO", "0", "Payment code " + otp + " for " + money(amount) + " to " + merchant + ".");
			a.transNumber = otp;
			return a;
		}
		if (s.equals(code("SERV_SYNT_CONFIRM_PAYMENT"))) {
			String[] p = purchases.get(req.fields.get(7));
			if (p == null || !p[0].equals(user.phone)) throw new IllegalStateException("Wrong or used payment code.");
			owned(user, debit);
			move(debit, null, Long.parseLong(p[3]), "Purchase " + p[1]);
			purchases.remove(req.fields.get(7));
			return Answer.of("INFO", "0", "Paid " + money(Long.parseLong(p[3])) + " to " + p[1] + ". Balance "
					+ money(balances.get(debit)));
		}
		throw new IllegalStateException("Unknown service " + s + ".");
	}

	/** Holds a transaction until SERV_SYNT_TRANS_ACCEPT brings its number back. */
	private Answer confirm(User user, long amount, Supplier<Answer> action) {
		if (amount <= 0) throw new IllegalStateException("Invalid amount.");
		String number = "T" + (++transCounter);
		pending.put(number, action);
		pendingOwner.put(number, user.phone);
		Answer a = Answer.of("CONF", "0", "");
		a.transNumber = number;
		return a;
	}

	private void move(String from, String to, long amount, String text) {
		if (balances.get(from) < amount) throw new IllegalStateException("Insufficient balance in " + from + ".");
		balances.put(from, balances.get(from) - amount);
		history.computeIfAbsent(from, k -> new ArrayList<>()).add("-" + money(amount) + " " + text);
		if (to != null) {
			balances.put(to, balances.get(to) + amount);
			history.computeIfAbsent(to, k -> new ArrayList<>()).add(money(amount) + " " + text);
		}
	}

	private void owned(User user, String account) {
		if (!user.accounts.contains(account) && !account.equals(user.epurse))
			throw new IllegalStateException("Account " + account + " not found.");
	}

	private String code(String key) {
		return config.getProperty(key);
	}

	private static String field(Request req, int n, String otherwise) {
		String v = req.fields.get(n);
		return v == null || v.isEmpty() ? otherwise : v;
	}

	static String money(long amount) {
		return String.format(Locale.US, "%,d", amount);
	}

	// ------------------------------------------------------------------------------------------
	// Crypto and packing, as the app's RequestMessage and ResponseMessage do them.

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	static String decrypt(byte[] data, String secret, String randomId) throws Exception {
		byte[] key = md5(md5(secret) + randomId).substring(0, 24).getBytes(StandardCharsets.US_ASCII);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	private String error(String cmd, String rid, String lang, String service, String message) {
		return pack(cmd, rid, lang, service, Answer.of("ERRO", "1", message));
	}

	static String pack(String cmd, String rid, String lang, String service, Answer a) {
		Map<Integer, String> f = new LinkedHashMap<>();
		f.put(100, a.code); f.put(101, a.type); f.put(102, a.message);
		f.put(103, a.transNumber); f.put(104, a.deviceId); f.put(105, a.phone);
		StringBuilder content = new StringBuilder(service);
		for (Map.Entry<Integer, String> e : f.entrySet())
			if (!e.getValue().isEmpty()) content.append('#').append(e.getKey()).append('|').append(e.getValue());
		String body = Base64.getEncoder().encodeToString(content.toString().getBytes(StandardCharsets.UTF_8));
		CRC32 crc = new CRC32();
		crc.update(body.getBytes(StandardCharsets.UTF_8));
		return cmd + " 0 " + rid + " " + lang + " " + body.length() + " " + body + "#"
				+ Integer.toHexString((int) crc.getValue()) + "#";
	}

	public static void main(String[] args) throws Exception {
		Path config = Path.of(args.length > 0 ? args[0] : "res/raw/emobile");
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/servers/gateway/gateway-data.txt");
		PaymentGateway gateway = new PaymentGateway(config, data).start();
		System.out.println("Payment gateway stand-in on " + gateway.server.getLocalSocketAddress());
		Thread.currentThread().join();
	}
}
