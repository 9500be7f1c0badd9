/*
 * Tests the client end to end against an in-process BlockchainServer started once on a free port
 * with a fixed ID and key, through one shared Blockchain instance. Each data test uploads a hash,
 * a string or a file, queries it back and checks both the same and different data using the token
 * its own upload returned, since all tests share one ledger. The remaining tests cover the failure
 * paths: a wrong key gives 401, an unknown token 404, and an unreachable server a null response.
 */
package ac.cn.iie.bc;

import ac.cn.iie.bc.params.BlockchainDecryptionItem;
import ac.cn.iie.bc.params.BlockchainEncryptionItem;
import ac.cn.iie.bc.response.BlockchainQueryResponse;
import ac.cn.iie.bc.response.BlockchainUploadResponse;
import com.sun.net.httpserver.HttpsServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.BlockchainServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 通过 Blockchain 对 stubs/ 中的替身服务器测试上链、查询和校核
 */
class BlockchainTest {

    /**
     * Must match the pair given to the server in start, which refuses any other pair with 401.
     */
    private static final String ID = "testapp";
    private static final String KEY = "secret";

    private static HttpsServer server;
    private static Blockchain blockchain;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server pick a free port, which is read back from its address on the next
        // line.
        server = BlockchainServer.start(0, ID, KEY);
        blockchain = connect(server.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        // A delay of zero stops the server without waiting for open exchanges.
        server.stop(0);
    }

    // 与 Main 相同的密钥文件及密码
    private static Blockchain connect(int port) throws Exception {
        // The key store paths are relative, so the tests must run from the project root directory.
        return new Blockchain("localhost:" + port, "stubs/ca.jks", "stubs/testapp.jks",
                "<CA_TRUSTSTORE_PASSWORD>", "<APP_KEYSTORE_PASSWORD>");
    }

    @Test
    void hash() {
        String hash = "0x1234567812345678123456781234567812345678123456781234567812345678";
        String accessid = blockchain.uploadHash(ID, KEY, hash).getAccessid();
        assertEquals(hash, blockchain.queryHash(ID, KEY, accessid).getData());
        assertTrue(blockchain.checkHash(ID, KEY, hash, accessid).getResult());
        assertFalse(blockchain.checkHash(ID, KEY, "0x5678", accessid).getResult());
    }

    @Test
    void string() {
        // The non-ASCII characters check that UTF-8 encoding on upload and decoding on query
        // round-trip.
        String data = "你好，世界！hello world!";
        BlockchainEncryptionItem encryptionItem = new BlockchainEncryptionItem(Blockchain.Algorithm.NULL, (String) null);
        String accessid = blockchain.uploadString(ID, KEY, data, Blockchain.Mode.DIRECT, encryptionItem).getAccessid();
        BlockchainQueryResponse response = blockchain.queryString(ID, KEY, accessid, Blockchain.Mode.DIRECT, new BlockchainDecryptionItem(""));
        assertEquals(data, response.getData());
        assertTrue(blockchain.checkString(ID, KEY, data, accessid).getResult());
        assertFalse(blockchain.checkString(ID, KEY, "hello", accessid).getResult());
    }

    @Test
    void file(@TempDir Path dir) throws Exception {
        // Bytes such as 0xff and 0xe4 are not valid UTF-8 on their own, so equality below proves
        // queryFile writes raw bytes rather than decoded text.
        byte[] content = {0, (byte) 0xff, (byte) 0xe4, 10, 37, 80, 68, 70};
        File ufile = Files.write(dir.resolve("test.pdf"), content).toFile();
        File other = Files.write(dir.resolve("other.pdf"), new byte[]{1}).toFile();
        // This file does not exist yet; queryFile creates it.
        File qfile = dir.resolve("output").toFile();
        BlockchainEncryptionItem encryptionItem = new BlockchainEncryptionItem(Blockchain.Algorithm.NULL, (String) null);
        String accessid = blockchain.uploadFile(ID, KEY, ufile, Blockchain.Mode.DIRECT, encryptionItem).getAccessid();
        assertTrue(blockchain.queryFile(ID, KEY, accessid, qfile, Blockchain.Mode.DIRECT, new BlockchainDecryptionItem("")).getStatus());
        assertArrayEquals(content, Files.readAllBytes(qfile.toPath()));
        assertTrue(blockchain.checkFile(ID, KEY, ufile, accessid).getResult());
        // The other file holds a single byte, so it differs from the stored eight bytes and the
        // check returns false.
        assertFalse(blockchain.checkFile(ID, KEY, other, accessid).getResult());
    }

    @Test
    void wrongKeyIsRefused() {
        BlockchainUploadResponse response = blockchain.uploadHash(ID, "wrong", "0x1234");
        assertFalse(response.getStatus());
        // The server checks the credentials before looking at the path, so even an upload is
        // refused with 401.
        assertEquals(401, response.getStatusCode());
        assertEquals("应用ID号或密钥号错误", response.getStatusContent());
        assertNull(response.getAccessid());
    }

    @Test
    void unknownAccessidIsNotFound() {
        // Server tokens are "0x" plus 64 hex digits of a SHA-256, so "0x00" can never be in the
        // ledger.
        BlockchainQueryResponse response = blockchain.queryHash(ID, KEY, "0x00");
        assertFalse(response.getStatus());
        assertEquals(404, response.getStatusCode());
    }

    @Test
    void noServerGivesNull() throws Exception {
        int port;
        // Binding port 0 reserves a free port, and closing the socket leaves nothing listening
        // there, so the connection is refused, request catches the IOException and the upload
        // returns null.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertNull(connect(port).uploadHash(ID, KEY, "0x1234"));
    }
}
