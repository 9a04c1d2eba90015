// Stand-in for the speaker's account server (api.speaker.example:6699), a sign-in service that can't be had.
// Plain: keeps accounts, check codes and session tokens in memory; listens on 127.0.0.1 only.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountServer {

    static class Account {
        String userId, mobile, password, nickName, avatarUrl = "", token;
        int platform;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> checkCodes = new HashMap<>();
    private final Map<String, Boolean> verified = new HashMap<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private HttpServer server;

    public AccountServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The code "sent by SMS" to this mobile, for the person (or test) who reads it. */
    public synchronized String checkCode(String mobile) {
        return checkCodes.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(Http.read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(path, form, exchange.getRequestHeaders().getFirst("token"));
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        Http.send(exchange, reply == null ? 404 : 200, "application/json;charset=utf-8", body);
    }

    private Map<String, Object> answer(String path, Map<String, String> f, String token) {
        String mobile = f.get("mobile");
        Account account = mobile == null ? null : accounts.get(mobile);
        switch (path) {
            case "/user/checkCode":
                if ("1".equals(f.get("type")) && account != null) return result(-4, "registered");
                if ("2".equals(f.get("type")) && account == null) return result(-5, "not registered");
                String code = String.format("%06d", random.nextInt(1000000));
                checkCodes.put(mobile, code);
                System.out.println("[account server] check code for " + mobile + ": " + code);
                return result(0, "");
            case "/user/register":
                if (account != null) return result(-4, "registered");
                if (!codeMatches(mobile, f.get("checkCode"))) return result(-3, "wrong check code");
                account = new Account();
                account.userId = String.valueOf(accounts.size() + 1);
                account.mobile = mobile;
                account.nickName = mobile;
                account.password = f.get("password");
                accounts.put(mobile, account);
                return result(0, "");
            case "/user/login":
                // a wrong mobile or password is refused without a message: the app shows its own
                if (account == null || !account.password.equals(f.get("password"))) return result(-2, null);
                return login(account);
            case "/user/thirdparty/login":
                String key = f.get("platform") + ":" + f.get("platformUserId");
                account = accounts.get(key);
                if (account == null) {
                    account = new Account();
                    account.userId = String.valueOf(accounts.size() + 1);
                    account.platform = Integer.parseInt(f.get("platform"));
                    accounts.put(key, account);
                }
                account.nickName = f.get("userNick");
                account.avatarUrl = f.get("avatarUrl");
                return login(account);
            case "/user/password/verify":
                if (account == null || !codeMatches(mobile, f.get("checkCode"))) return result(-3, "wrong check code");
                verified.put(mobile, true);
                return result(0, "");
            case "/user/password/reset":
                if (account == null || verified.remove(mobile) == null) return result(-3, "not verified");
                account.password = f.get("password");
                return result(0, "");
            case "/user/password/modify":
                Account byId = byUserId(f.get("userId"));
                if (byId == null || !byId.password.equals(f.get("oldPassword"))) return result(-2, "wrong password");
                byId.password = f.get("password");
                return result(0, "");
            case "/user/logout":
                // the token header names the session that ends (the userId field is the Taobao id, if any)
                for (Account a : accounts.values()) {
                    if (token != null && token.equals(a.token)) {
                        a.token = null;
                        return result(0, "");
                    }
                }
                return result(-6, "not logged in");
            default:
                return null;
        }
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(checkCodes.get(mobile)) && checkCodes.remove(mobile) != null;
    }

    private Account byUserId(String userId) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) return a;
        return null;
    }

    private Map<String, Object> login(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", account.userId);
        data.put("token", account.token);
        data.put("mobile", account.mobile);
        data.put("nickName", account.nickName);
        data.put("avatarUrl", account.avatarUrl);
        data.put("platform", account.platform);
        Map<String, Object> reply = result(0, "");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> result(int ret, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", ret);
        if (msg != null) reply.put("msg", msg);
        return reply;
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
