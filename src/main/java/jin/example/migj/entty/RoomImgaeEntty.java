/*
 * Serializable image record; the fixed serialVersionUID keeps stored or passed instances readable
 * across builds.
 */
package jin.example.migj.entty;

import java.io.Serializable;

/**
 * 房间图片，随 RoomEntty 一起序列化
 */
public class RoomImgaeEntty implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String thumb_url; //缩略图
    public String url;
    public String suites_id;
}
