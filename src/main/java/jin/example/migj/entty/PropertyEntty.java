/*
 * Public-field holder for one notice; status and stytle are codes kept as strings.
 */
package jin.example.migj.entty;

/**
 * 物业通知/系统消息
 */
public class PropertyEntty {
    public String messageId;
    public String message; //标题
    public String time;
    public String status; //1:未读 2:已读
    public String stytle; //1:物管通知 其他:系统消息
    public String content;
}
