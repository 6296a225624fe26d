// Stand-in for the call platform's HTTP API (authenticate, agent login, call reports) on 127.0.0.1; it
// serves its Janus websocket through JanusSipServer.
package com.sytenix.callplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Accounts are added with {@link #addAccount}. authenticate checks the account, its md5 password,
 * the timestamp and the sign md5(enterpriseId + crmId + timestamp + md5(password)), then hands out
 * the agent's cno, its SIP extension and password, the websocket URL and a fresh api secret. Agent
 * login checks the same sign and the cno, and binds the phone. Reports are kept.
 */
public class CallPlatform {
    public static class Account {
        public final String enterpriseId, crmId, password, cno, exten, extenPassword;
        public volatile String bindTel;

        Account(String enterpriseId, String crmId, String password, String cno) {
            this.enterpriseId = enterpriseId;
            this.crmId = crmId;
            this.password = password;
            this.cno = cno;
            this.exten = "8" + cno;
            this.extenPassword = UUID.randomUUID().toString().substring(0, 8);
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final List<JSONObject> reports = new ArrayList<>();
    public final JanusSipServer janus;
    private final HttpServer http;

    /** Listens on the given port (0: any free one). */
    public CallPlatform(int port) throws Exception {
        janus = new JanusSipServer();
        janus.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/interface/v10/", this::handle);
        http.start();
        janus.awaitStarted();
    }

    /** For BridgeExample: http://127.0.0.1:18090 with enterprise 7000001, crmId crm01, password pw01, cno 1001. */
    public static void startExample() throws Exception {
        new CallPlatform(18090).addAccount("7000001", "crm01", "pw01", "1001");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Account addAccount(String enterpriseId, String crmId, String password, String cno) {
        Account account = new Account(enterpriseId, crmId, password, cno);
        accounts.put(enterpriseId + "/" + crmId, account);
        janus.addSipAccount(enterpriseId + crmId, account.extenPassword);
        return account;
    }

    public void stop() throws Exception {
        http.stop(0);
        janus.stop(1000);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The account when the sign (and for authenticate the password) is right, else null. */
    private Account signed(Map<String, String> p, boolean withPassword) {
        Account account = accounts.get(p.get("enterpriseId") + "/" + p.get("crmId"));
        if (account == null || p.get("timestamp") == null) return null;
        if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(p.get("timestamp"))) > 300) return null;
        String md5Password = md5(account.password);
        if (withPassword && !md5Password.equals(p.get("password"))) return null;
        String sign = md5(account.enterpriseId + account.crmId + p.get("timestamp") + md5Password);
        return sign.equals(p.get("sign")) ? account : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = query(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/app/authenticate")) {
                Account account = signed(p, true);
                if (account == null) {
                    answer.put("result", 1).put("description", "authentication failed");
                } else {
                    String secret = UUID.randomUUID().toString().replace("-", "");
                    janus.setApiSecret(account.enterpriseId, secret);
                    answer.put("result", 0).put("description", "ok").put("data", new JSONObject().put("cno", account.cno)
                            .put("extenNumber", account.exten).put("extenPassword", account.extenPassword)
                            .put("wssUrl", janus.url()).put("apiSecret", secret));
                }
            } else if (path.endsWith("/agent/login")) {
                Account account = signed(p, false);
                if (account == null || !account.cno.equals(p.get("cno")) || p.get("bindTel") == null || p.get("bindTel").isEmpty()) {
                    answer.put("result", 1).put("description", "agent login refused");
                } else {
                    account.bindTel = p.get("bindTel");
                    answer.put("result", 0).put("description", "ok");
                }
            } else if (path.endsWith("Report") && "POST".equals(exchange.getRequestMethod())) {
                JSONObject report = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (reports) {
                    reports.add(report.put("path", path));
                }
                answer.put("result", 0);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
