/*
 * Pairs a Blockchain.Algorithm with a policy string for upload calls; Main passes Algorithm.NULL
 * with a null policy.
 */
package ac.cn.iie.bc.params;

import ac.cn.iie.bc.Blockchain;

public class BlockchainEncryptionItem {
    public Blockchain.Algorithm algorithm;
    public String policy;

    public BlockchainEncryptionItem(Blockchain.Algorithm alg, String policy) {
        this.algorithm = alg;
        this.policy = policy;
    }

}
