/*
 * Plain holder for one entry of extended attributes. It has six String fields, each with a setter
 * and getter that do no checks. No constructor is declared, so the default one builds an entry
 * whose fields all stay null until they are set.
 */
package ac.cn.iie.bc.params;

/**
 * 扩展属性中的单个条目
 */
public class ExtItem {
    // 业务员
    private String YWY;
    // 业务系统
    private String YWXT;
    // 业务名称
    private String YWMC;
    // 数据编码
    private String SJBM;
    // 管理人ID号
    private String GLFID;
    // 当前环节
    private String DQHJ;

    public void setSJBM(String SJBM) {
        this.SJBM = SJBM;
    }

    public void setYWMC(String YWMC) {
        this.YWMC = YWMC;
    }

    public void setYWXT(String YWXT) {
        this.YWXT = YWXT;
    }

    public void setYWY(String YWY) {
        this.YWY = YWY;
    }

    public void setDQHJ(String DQHJ) {
        this.DQHJ = DQHJ;
    }

    public void setGLFID(String GLFID) {
        this.GLFID = GLFID;
    }
    
    public String getSJBM() {
        return SJBM;
    }

    public String getYWMC() {
        return YWMC;
    }

    public String getYWXT() {
        return YWXT;
    }

    public String getYWY() {
        return YWY;
    }

    public String getDQHJ() {
        return DQHJ;
    }

    public String getGLFID() {
        return GLFID;
    }
    
}
