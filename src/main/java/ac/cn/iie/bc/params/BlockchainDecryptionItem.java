/*
 * Carries the sk value that query calls take; Main passes an empty one.
 */
package ac.cn.iie.bc.params;

public class BlockchainDecryptionItem {
    public String sk;
    public BlockchainDecryptionItem(String sk) {
        this.sk = sk;
    }
    
}
