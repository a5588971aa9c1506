/*
 * Checks whether a string is a mainland mobile number, using one precompiled pattern.
 */
package jin.example.migj;

import java.util.regex.Pattern;

public class MyTool {
    // 大陆手机号：1开头，第二位3-9，共11位数字
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 验证手机号格式
     */
    public static boolean isMobileNO(String mobiles) {
        // Matcher cannot take null, so null returns false here.
        if (mobiles == null) {
            return false;
        }
        return MOBILE.matcher(mobiles).matches();
    }
}
