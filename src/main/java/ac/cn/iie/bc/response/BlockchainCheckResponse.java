/*
 * Result of a check call. The constructor sets all four values once, and they are read only
 * through getters. status reports whether the request itself succeeded, while result reports
 * whether the check matched, so callers such as Main read result only after status is true.
 */
package ac.cn.iie.bc.response;

/**
 * 校核接口的返回类型
 */
public class BlockchainCheckResponse {

    // 请求是否成功
    private boolean status;
    // 返回的状态码信息，如果有错误的话
    private int statusCode;
    // 返回的状态信息，如果有错误的话是具体错误信息
    private String statusContent;
    // 校核结果是对是错
    private boolean result;

    public BlockchainCheckResponse(boolean status, int statusCode, String statusContent, boolean result) {
        this.status = status;
        this.statusCode = statusCode;
        this.statusContent = statusContent;
        this.result = result;
    }

    public boolean getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusContent() {
        return statusContent;
    }

    public boolean getResult() {
        return result;
    }

}
