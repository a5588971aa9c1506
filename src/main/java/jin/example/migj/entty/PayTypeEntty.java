/*
 * Public-field holder for one payment option shown in a list.
 */
package jin.example.migj.entty;

/**
 * 支付方式
 */
public class PayTypeEntty {
    public String name; //显示的名称
    public String type; //weixin、alipay、xianxia...
    public int id;
    public boolean click__status; //是否默认选中
}
