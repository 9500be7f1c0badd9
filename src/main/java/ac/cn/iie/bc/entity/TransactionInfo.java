package ac.cn.iie.bc.entity;

/**
 * 交易信息
 */
public class TransactionInfo {
}
