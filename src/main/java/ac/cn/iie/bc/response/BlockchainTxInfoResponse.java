package ac.cn.iie.bc.response;

import ac.cn.iie.bc.entity.TransactionInfo;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 交易信息查询的返回类型，包含交易的具体信息
 */
@AllArgsConstructor
@Data
public class BlockchainTxInfoResponse {
    // 请求是否成功
    private boolean status;
    // 返回的状态码信息，如果有错误的话
    private int statusCode;
    // 返回的状态信息，如果有错误的话是具体错误信息
    private String statusContent;
    // 交易信息
    private TransactionInfo transactionInfo;
}
