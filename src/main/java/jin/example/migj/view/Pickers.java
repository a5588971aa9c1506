/*
 * Holds one picker row's text, id and position. Only the text, which PickerScrollView draws, and
 * the position are readable, and nothing changes after construction.
 */
package jin.example.migj.view;

/**
 * PickerScrollView的一项：显示的文字、对应的id和在列表中的位置
 */
public class Pickers {

    private String showConetnt;
    private String showId;
    private int posion;

    public Pickers(String showConetnt, String showId, int posion) {
        this.showConetnt = showConetnt;
        this.showId = showId;
        this.posion = posion;
    }

    public String getShowConetnt() {
        return showConetnt;
    }

    public int getposion() {
        return posion;
    }
}
