/*
 * Runs a demonstration in three rounds against the Blockchain client. A hash, a text string and a
 * file are each uploaded, read back by the accessid the upload returned, and checked against the
 * original value. Every call takes appSecretID and appSecretKey as its first two arguments. In
 * each round the upload must come first, because the query and check steps reuse the accessid it
 * stores. A Thread.sleep of DURATION milliseconds separates the steps, and any exception ends the
 * whole run.
 */
package ac.cn.iie.bc;

import ac.cn.iie.bc.params.BlockchainDecryptionItem;
import ac.cn.iie.bc.params.BlockchainEncryptionItem;
import ac.cn.iie.bc.response.BlockchainCheckResponse;
import ac.cn.iie.bc.response.BlockchainQueryResponse;
import ac.cn.iie.bc.response.BlockchainUploadResponse;

import java.io.File;

/**
 * 使用说明：
 * SDK初始化，直接就算终端地址、密钥文件
 * 后续访问接口，第一个参数需要提供应用的ID号以及密钥号
 */ 
public class Main {

    public static void main(String[] args) {
        // 请替换终端地址以及密钥文件路径等配置信息

        // HTTPS服务器地址
        String endpoint = System.getenv("ENDPOINT");
        // 服务器根证书
        String caPath = "ca.jks";
        // 应用证书
        String certPath = "testapp.jks";
        // 根证书密码
        String caPwd = "<CA_TRUSTSTORE_PASSWORD>";
        // 应用证书密码
        String certPwd = "<APP_KEYSTORE_PASSWORD>";
        // 应用ID号
        String appSecretID = System.getenv("SECRET_ID");
        // 应用密钥号
        String appSecretKey = System.getenv("SECRET_KEY");
        // 测试间隔时间（上链和查询以及校核之间停顿一段时间）
        int duration = Integer.parseInt(System.getenv("DURATION"));

        // Fixed 0x-prefixed hex value that is uploaded in the hash round and passed again to its
        // check step.
        String hash = "0x1234567812345678123456781234567812345678123456781234567812345678";
        // DURATION is parsed before this try, so a missing or non-numeric value ends main with an
        // uncaught NumberFormatException; everything after that point shares the single catch
        // below.
        try {
            // 实例化Blockchain类，需要传入入参数
            Blockchain blockchain = new Blockchain(endpoint, caPath, certPath, caPwd, certPwd);

            // Stays null until an upload succeeds. A failed upload keeps the previous round's
            // accessid, or null in the first round, and the query and check steps still run with
            // that value.
            String accessid = null;

            // 哈希上链、查询以及校验接口示例
            System.out.println("【哈希测试】");

            // 哈希上链
            BlockchainUploadResponse response1 = blockchain.uploadHash(appSecretID, appSecretKey, hash);
            // A null response and a false status are reported separately; in neither case is
            // accessid updated.
            if (null != response1) {
                if (response1.getStatus()) {
                    // 上链成功
                    accessid = response1.getAccessid();
                    System.out.println(response1.getStatusContent());
                    System.out.println("访问令牌：" + accessid);
                } else {
                    System.out.println("上链失败");
                    System.out.println(response1.getStatusContent());
                }
            } else {
                System.out.println("请求响应为空");
            }
            
            // duration is in milliseconds, as Thread.sleep takes it, so DURATION=2000 waits two
            // seconds; a negative value makes sleep throw IllegalArgumentException, which the
            // catch below handles.
            Thread.sleep(duration);

            // 哈希查询，通过哈希地址可以查找上链哈希数值
            BlockchainQueryResponse response2 = blockchain.queryHash(appSecretID, appSecretKey, accessid);
            // Only a successful query prints anything; a null response or a false status is
            // skipped silently, unlike the upload step.
            if (null != response2) {
                if (response2.getStatus()) {
                    String retrievedHash = response2.getData();
                    System.out.println(response2.getStatusContent());
                    System.out.println("链上数据：" + retrievedHash);
                }
            }
            
            Thread.sleep(duration);

            // 哈希校核，输入哈希数值和哈希地址，返回校核结果
            BlockchainCheckResponse response3 = blockchain.checkHash(appSecretID, appSecretKey, hash, accessid);
            // status tells whether the request succeeded and result tells whether the hash matched
            // what is stored under accessid, so result is read only after status is true.
            if (null != response3) {
                if (response3.getStatus()) {
                    boolean verifyResult = response3.getResult();
                    System.out.println(response3.getStatusContent());
                    System.out.println("校核结果：" + verifyResult);
                }
            }

            Thread.sleep(duration);

            System.out.println("");

            // 结构化数据上链、查询以及校验接口示例
            System.out.println("【结构化数据测试】");


            // 直接上链，不加密，区块链系统直接实现上链、查询和校核
            BlockchainEncryptionItem encryptionItem = new BlockchainEncryptionItem(Blockchain.Algorithm.NULL, null);

            // 结构化数据上链
            String data = "你好，世界！hello world!";

            // Same reporting pattern as the hash upload, now in DIRECT mode with the
            // NULL-algorithm item; on success this string's token replaces the hash round's
            // accessid.
            response1 = blockchain.uploadString(appSecretID, appSecretKey, data, Blockchain.Mode.DIRECT, encryptionItem);
            if (null != response1) {
                if (response1.getStatus()) {
                    // 上链成功
                    accessid = response1.getAccessid();
                    System.out.println(response1.getStatusContent());
                    System.out.println("访问令牌：" + accessid);
                } else {
                    System.out.println("上链失败");
                    System.out.println(response1.getStatusContent());
                }
            } else {
                System.out.println("请求响应为空");
            }
            
            Thread.sleep(duration);
            
            // An empty sk goes with the DIRECT query, paired with the NULL-algorithm upload above.
            BlockchainDecryptionItem decryptionItem = new BlockchainDecryptionItem("");

            // 结构化数据查询
            response2 = blockchain.queryString(appSecretID, appSecretKey, accessid, Blockchain.Mode.DIRECT, decryptionItem);
            if (null != response2) {
                if (response2.getStatus()) {
                    // 查询成功
                    String resultData = response2.getData();
                    System.out.println(response2.getStatusContent());
                    System.out.println("链上数据：" + resultData);
                }
            }

            Thread.sleep(duration);

            // 结构化数据校核
            response3 = blockchain.checkString(appSecretID, appSecretKey, data, accessid);
            // Checks the same data literal that was uploaded, so any change to data must happen
            // before the upload.
            if (null != response3) {
                if (response3.getStatus()) {
                    boolean verifyResult = response3.getResult();
                    System.out.println(response3.getStatusContent());
                    System.out.println("校核结果：" + verifyResult);
                }
            }
            
            System.out.println("");

            Thread.sleep(duration);
            
            // 非结构化数据上链、查询以及校验接口示例
            System.out.println("【非结构化数据测试】");

            // A fresh item with the same values as the string round is built for the file round.
            encryptionItem = new BlockchainEncryptionItem(Blockchain.Algorithm.NULL, null);
            
            // 上传文件
            File ufile = new File("test.pdf");
            // test.pdf resolves against the working directory; the same File object is reused by
            // the check step below.
            response1 = blockchain.uploadFile(appSecretID, appSecretKey, ufile, Blockchain.Mode.DIRECT, encryptionItem);
            if (null != response1) {
                if (response1.getStatus()) {
                    // 上链成功
                    accessid = response1.getAccessid();
                    System.out.println(response1.getStatusContent());
                    System.out.println("访问令牌：" + accessid);
                } else {
                    System.out.println("上链失败");
                    System.out.println(response1.getStatusContent());
                }
            } else {
                System.out.println("请求响应为空");
            }
            
            Thread.sleep(duration);

            // 非结构化数据查询，返回状态信息，具体文件数据在指定路径上
            decryptionItem = new BlockchainDecryptionItem("");
            // Relative path resolved against the working directory; nothing here reads the file
            // back, and only the status content is printed.
            File qfile = new File("output");
            BlockchainQueryResponse response4 = blockchain.queryFile(appSecretID, appSecretKey, accessid, qfile, Blockchain.Mode.DIRECT, decryptionItem);
            if (null != response4) {
                if (response4.getStatus()) {
                    // 下载成功
                    System.out.println(response4.getStatusContent());
                }
            }
            
            Thread.sleep(duration);

            // 非结构化数据校核，输入校核的文件以及访问令牌
            response3 = blockchain.checkFile(appSecretID, appSecretKey, ufile, accessid);
            // checkFile receives the original ufile, not the downloaded output, so it checks the
            // uploaded file itself against accessid.
            if (null != response3) {
                if (response3.getStatus()) {
                    boolean verifyResult = response3.getResult();
                    System.out.println(response3.getStatusContent());
                    System.out.println("校核结果：" + verifyResult);
                }
            }

            System.out.println("");

            Thread.sleep(duration);
        } catch (Exception e) {
            // Printing the stack trace is the only handling, and every step after the failing one
            // is skipped.
            e.printStackTrace();
        }
    }
}
