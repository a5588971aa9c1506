/*
 * Plain holder for one chat message. Both content fields and the time are kept as strings, and
 * Flag is a string too, so it is compared with "1" or "0" as text, not as a number.
 */
package jin.example.migj.entty;

/**
 * 聊天的一条消息，Flag 1:左侧（对方） 0:右侧（自己）
 */
public class ChatEntty {
    private String LeftContent;
    private String RightContent;
    private String ChatTime;
    private String Flag;

    public String getLeftContent() {
        return LeftContent;
    }

    public void setLeftContent(String leftContent) {
        LeftContent = leftContent;
    }

    public String getRightContent() {
        return RightContent;
    }

    public void setRightContent(String rightContent) {
        RightContent = rightContent;
    }

    public String getChatTime() {
        return ChatTime;
    }

    public void setChatTime(String chatTime) {
        ChatTime = chatTime;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }
}
