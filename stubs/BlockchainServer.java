/*
 * 替身：区块链存证服务的简易替代品（并非真实服务），只供本SDK的运行与测试使用。
 * 真实服务在此无法获得；本替身在内存中保存账本，要求双向TLS认证，
 * 只接受启动时给定的应用ID号以及密钥号。
 * 启动：PORT=8443 SECRET_ID=... SECRET_KEY=... java stubs/BlockchainServer.java（在项目根目录下）
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class BlockchainServer {

    // 替身自己的密钥库：自己的密钥对，以及所信任的应用证书
    private static final String KEYSTORE = "stubs/server.jks";
    private static final String KEYSTORE_PWD = "<SERVER_KEYSTORE_PASSWORD>";

    // 账本：访问令牌 -> 上链数据
    private final Map<String, byte[]> ledger = new HashMap<>();
    private String lastId = "";
    private final String appSecretID;
    private final String appSecretKey;

    private BlockchainServer(String appSecretID, String appSecretKey) {
        this.appSecretID = appSecretID;
        this.appSecretKey = appSecretKey;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getenv("PORT"));
        start(port, System.getenv("SECRET_ID"), System.getenv("SECRET_KEY"));
        System.out.println("区块链替身服务已启动，端口 " + port);
    }

    // 启动替身服务，port 为 0 时取空闲端口
    public static HttpsServer start(int port, String appSecretID, String appSecretKey) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            store.load(in, KEYSTORE_PWD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, KEYSTORE_PWD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                // 要求客户端证书
                SSLParameters sslParams = context.getDefaultSSLParameters();
                sslParams.setNeedClientAuth(true);
                params.setSSLParameters(sslParams);
            }
        });
        BlockchainServer ledgerServer = new BlockchainServer(appSecretID, appSecretKey);
        server.createContext("/", ledgerServer::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!appSecretID.equals(exchange.getRequestHeaders().getFirst("SecretID"))
                    || !appSecretKey.equals(exchange.getRequestHeaders().getFirst("SecretKey"))) {
                reply(exchange, 401, "应用ID号或密钥号错误");
                return;
            }
            String[] path = exchange.getRequestURI().getPath().split("/");
            if (path.length == 2 && path[1].equals("upload")) {
                lastId = "0x" + HexFormat.of().formatHex(sha256(lastId, body));
                ledger.put(lastId, body);
                reply(exchange, 200, lastId);
                return;
            }
            byte[] stored = path.length == 3 ? ledger.get(path[2]) : null;
            if (null == stored) {
                reply(exchange, 404, "访问令牌不存在");
            } else if (path[1].equals("query")) {
                reply(exchange, 200, stored);
            } else if (path[1].equals("check")) {
                reply(exchange, 200, String.valueOf(Arrays.equals(stored, body)));
            } else {
                reply(exchange, 404, "未知接口");
            }
        }
    }

    // 新的访问令牌：上一访问令牌与上链数据的SHA-256
    private static byte[] sha256(String previousId, byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(previousId.getBytes(StandardCharsets.UTF_8));
            return digest.digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
