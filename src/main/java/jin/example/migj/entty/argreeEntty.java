/*
 * Public-field holder for one feedback type, with chex as its selection flag.
 */
package jin.example.migj.entty;

/**
 * 意见反馈类型
 */
public class argreeEntty {
    public String message; //类型名称
    public String feedbaceId; //类型id
    public boolean chex; //是否选中
}
