/*
 * Result of a query call; its fields are set only by the constructors. The three constructors
 * share status, statusCode and statusContent and differ in payload: none, a String in data, or
 * bytes in buffer. Whichever payload is not set stays null, so getData returns null for a
 * byte-array response and getBuffer returns null for a string one.
 */
package ac.cn.iie.bc.response;

public class BlockchainQueryResponse {

    private boolean status;
    private int statusCode;
    private String statusContent;
    // 查询结果：可以是hash、结构化直接返回、结构化公钥加密的直接返回、结构化私钥解密
    private String data;
    private byte[] buffer;

    /**
     * Status-only form, in which data and buffer both stay null.
     */
    public BlockchainQueryResponse(boolean status, int statusCode, String statusContent) {
        this.status = status;
        this.statusCode = statusCode;
        this.statusContent = statusContent;
    }

    public BlockchainQueryResponse(boolean status, int statusCode, String statusContent, String data) {
        this.status = status;
        this.statusCode = statusCode;
        this.statusContent = statusContent;
        this.data = data;
    }

    /**
     * The array is stored as given and getBuffer returns that same reference.
     */
    public BlockchainQueryResponse(boolean status, int statusCode, String statusContent, byte[] buffer) {
        this.status = status;
        this.statusCode = statusCode;
        this.statusContent = statusContent;
        this.buffer = buffer;
    }

    public boolean getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public String getStatusContent() {
        return statusContent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
