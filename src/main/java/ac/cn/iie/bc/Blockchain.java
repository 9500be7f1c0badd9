/*
 * Client for a remote evidence-storage service. Hashes, strings and file contents are turned into
 * bytes and sent by HTTPS POST with mutual TLS, and the answers become upload, query or check
 * response objects. Each public method converts its input and delegates to upload, query or check,
 * which all go through request and then read its Answer. The SSL socket factory built once in the
 * constructor is the only state the calls share, while every request opens its own connection. A
 * null response means the server could not be reached or the exchange failed with an IOException.
 */
package ac.cn.iie.bc;

import ac.cn.iie.bc.params.BlockchainDecryptionItem;
import ac.cn.iie.bc.params.BlockchainEncryptionItem;
import ac.cn.iie.bc.response.BlockchainCheckResponse;
import ac.cn.iie.bc.response.BlockchainQueryResponse;
import ac.cn.iie.bc.response.BlockchainUploadResponse;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

/**
 * 区块链存证服务的SDK：哈希、结构化数据以及非结构化数据（文件）的上链、查询和校核
 * 协议：POST https://终端地址/upload、/query/访问令牌、/check/访问令牌，
 * 请求头 SecretID、SecretKey 为应用的ID号以及密钥号，请求体为原始数据
 */
public class Blockchain {

    // 加密算法：NULL 不加密
    public enum Algorithm { NULL }

    // 上链模式：DIRECT 直接上链
    public enum Mode { DIRECT }

    // 服务器应答：状态码以及响应内容
    private record Answer(int code, byte[] body) {
        /**
         * Only status 200 counts as success, so any other code, including other 2xx codes, takes
         * the failure branch in upload, query and check.
         */
        boolean ok() {
            return code == HttpsURLConnection.HTTP_OK;
        }

        /**
         * Decodes the body as UTF-8 text; the access token, error messages, query text and the
         * check result are all read this way.
         */
        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final String endpoint;
    /**
     * Built once from both key stores and set on every connection, so each request presents the
     * application certificate and accepts only servers trusted by the root store.
     */
    private final SSLSocketFactory socketFactory;

    /**
     * @param endpoint HTTPS服务器地址（主机:端口）
     * @param caPath   服务器根证书（JKS）
     * @param certPath 应用证书（JKS）
     * @param caPwd    根证书密码
     * @param certPwd  应用证书密码
     */
    public Blockchain(String endpoint, String caPath, String certPath, String caPwd, String certPwd) throws Exception {
        this.endpoint = endpoint;
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The root store alone decides which server certificates are accepted during the
        // handshake.
        tmf.init(loadStore(caPath, caPwd));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The key entries are unlocked with the same password as the store, so the entries in the
        // application store must be protected by certPwd or this init fails.
        kmf.init(loadStore(certPath, certPwd), certPwd.toCharArray());
        // 双向认证：用根证书校验服务器，用应用证书向服务器证明身份
        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use its default source of randomness.
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        this.socketFactory = context.getSocketFactory();
    }

    /**
     * A missing file or wrong password throws here and so aborts the constructor; the stream is
     * closed by try-with-resources either way.
     */
    private static KeyStore loadStore(String path, String pwd) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, pwd.toCharArray());
        }
        return store;
    }

    // 哈希上链
    public BlockchainUploadResponse uploadHash(String appSecretID, String appSecretKey, String hash) {
        // The hash string is sent as its UTF-8 text bytes, not decoded from hex, so "0x12" goes
        // out as four bytes.
        return upload(appSecretID, appSecretKey, hash.getBytes(StandardCharsets.UTF_8));
    }

    // 哈希查询
    public BlockchainQueryResponse queryHash(String appSecretID, String appSecretKey, String accessid) {
        return query(appSecretID, appSecretKey, accessid, false);
    }

    // 哈希校核
    public BlockchainCheckResponse checkHash(String appSecretID, String appSecretKey, String hash, String accessid) {
        // The same UTF-8 encoding as uploadHash is used, so the check matches only when the string
        // is exactly the one uploaded.
        return check(appSecretID, appSecretKey, hash.getBytes(StandardCharsets.UTF_8), accessid);
    }

    // 结构化数据上链，DIRECT 模式、NULL 算法下原样上链
    public BlockchainUploadResponse uploadString(String appSecretID, String appSecretKey, String data, Mode mode, BlockchainEncryptionItem encryptionItem) {
        return upload(appSecretID, appSecretKey, data.getBytes(StandardCharsets.UTF_8));
    }

    // 结构化数据查询
    public BlockchainQueryResponse queryString(String appSecretID, String appSecretKey, String accessid, Mode mode, BlockchainDecryptionItem decryptionItem) {
        return query(appSecretID, appSecretKey, accessid, false);
    }

    // 结构化数据校核
    public BlockchainCheckResponse checkString(String appSecretID, String appSecretKey, String data, String accessid) {
        return check(appSecretID, appSecretKey, data.getBytes(StandardCharsets.UTF_8), accessid);
    }

    // 非结构化数据上链
    public BlockchainUploadResponse uploadFile(String appSecretID, String appSecretKey, File file, Mode mode, BlockchainEncryptionItem encryptionItem) throws IOException {
        // The whole file is read into memory before sending.
        return upload(appSecretID, appSecretKey, Files.readAllBytes(file.toPath()));
    }

    // 非结构化数据查询，文件数据写入指定路径
    public BlockchainQueryResponse queryFile(String appSecretID, String appSecretKey, String accessid, File file, Mode mode, BlockchainDecryptionItem decryptionItem) throws IOException {
        // Passing true keeps the answer as raw bytes, so binary content survives.
        BlockchainQueryResponse response = query(appSecretID, appSecretKey, accessid, true);
        // The file is written only on success; on a null or failed response it is left untouched,
        // while an existing file is truncated and overwritten.
        if (null != response && response.getStatus()) {
            Files.write(file.toPath(), response.getBuffer());
        }
        return response;
    }

    // 非结构化数据校核
    public BlockchainCheckResponse checkFile(String appSecretID, String appSecretKey, File file, String accessid) throws IOException {
        return check(appSecretID, appSecretKey, Files.readAllBytes(file.toPath()), accessid);
    }

    /**
     * On success the response text is the access token; on failure the server text becomes the
     * status content and the token is null.
     */
    private BlockchainUploadResponse upload(String appSecretID, String appSecretKey, byte[] data) {
        Answer answer = request("/upload", appSecretID, appSecretKey, data);
        if (null == answer) {
            return null;
        }
        if (!answer.ok()) {
            return new BlockchainUploadResponse(false, answer.code(), answer.text(), null);
        }
        return new BlockchainUploadResponse(true, answer.code(), "上链成功", answer.text());
    }

    // 查询：文件返回原始字节，其余返回文本
    private BlockchainQueryResponse query(String appSecretID, String appSecretKey, String accessid, boolean file) {
        // The access token is appended to the path as it is and the body is empty, so "0xab" is
        // posted to /query/0xab with zero bytes.
        Answer answer = request("/query/" + accessid, appSecretID, appSecretKey, new byte[0]);
        if (null == answer) {
            return null;
        }
        if (!answer.ok()) {
            return new BlockchainQueryResponse(false, answer.code(), answer.text());
        }
        // Raw bytes are needed because decoding as text would replace bytes such as 0xff that are
        // not valid UTF-8.
        if (file) {
            return new BlockchainQueryResponse(true, answer.code(), "下载成功", answer.body());
        }
        return new BlockchainQueryResponse(true, answer.code(), "查询成功", answer.text());
    }

    private BlockchainCheckResponse check(String appSecretID, String appSecretKey, byte[] data, String accessid) {
        Answer answer = request("/check/" + accessid, appSecretID, appSecretKey, data);
        if (null == answer) {
            return null;
        }
        if (!answer.ok()) {
            return new BlockchainCheckResponse(false, answer.code(), answer.text(), false);
        }
        // parseBoolean gives true only for "true" in any letter case, so any other text, such as
        // "false" or an empty body, reads as a failed match.
        return new BlockchainCheckResponse(true, answer.code(), "校核成功", Boolean.parseBoolean(answer.text()));
    }

    // 发送请求，服务器无应答时返回 null
    private Answer request(String path, String appSecretID, String appSecretKey, byte[] body) {
        // Every IOException, whether a refused connection, a failed TLS handshake or a read or
        // write error, becomes null, so callers cannot tell these cases apart.
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL("https://" + endpoint + path).openConnection();
            conn.setSSLSocketFactory(socketFactory);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("SecretID", appSecretID);
            conn.setRequestProperty("SecretKey", appSecretKey);
            // Needed before getOutputStream; even a query writes its zero-length body this way.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Sends the request and blocks until the status line is read.
            int code = conn.getResponseCode();
            // For non-200 codes the body comes from the error stream, which can be null when the
            // server sent none, hence the empty-array fallback.
            try (InputStream in = code == HttpsURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream()) {
                return new Answer(code, null == in ? new byte[0] : in.readAllBytes());
            }
        } catch (IOException e) {
            return null;
        }
    }
}
