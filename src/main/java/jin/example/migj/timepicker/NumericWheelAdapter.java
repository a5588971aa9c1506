/*
 * Supplies a run of consecutive integers to WheelView as text, index i mapping to minValue + i; an
 * out-of-range index gives null, which WheelView draws as an empty slot.
 */
package jin.example.migj.timepicker;

/**
 * 滚轮的数字数据：从minValue到maxValue（都包含），第index项是minValue + index
 */
public class NumericWheelAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }
}
