/*
 * Result of an upload call; its fields are set once in the constructor and read through getters.
 * Main copies accessid only when getStatus is true, then passes it to the matching query and check
 * calls.
 */
package ac.cn.iie.bc.response;

/**
 * 上链接口的返回类型
 */
public class BlockchainUploadResponse {
    // 请求是否成功
    private boolean status;
    // 返回的状态码信息，如果有错误的话
    private int statusCode;
    // 返回的状态信息，如果有错误的话是具体错误信息
    private String statusContent;
    // 上链的交易哈希号
    private String accessid;

    public BlockchainUploadResponse(boolean status, int statusCode, String statusContent, String accessid){
        this.status = status;
        this.statusCode = statusCode;
        this.statusContent = statusContent;
        this.accessid = accessid;
    }

    public boolean getStatus(){
        return status;
    }
    public int getStatusCode(){
        return statusCode;
    }
    public String getStatusContent(){
        return statusContent;
    }
    public String getAccessid(){
        return accessid;
    }
}
