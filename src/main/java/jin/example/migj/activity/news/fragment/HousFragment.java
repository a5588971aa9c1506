/*
 * Reuses the web tab with another preference key and link activity; the constructor values replace
 * the superclass defaults before onCreateView reads them.
 */
package jin.example.migj.activity.news.fragment;

import jin.example.migj.activity.news.HouseWebViewActivity;

/**
 * 房源tab：同活动tab，显示房源页（偏好 house），链接在HouseWebViewActivity打开
 */
public class HousFragment extends DynamicFrament {

    public HousFragment() {
        mUrlKey = "house";
        mWebActivity = HouseWebViewActivity.class;
    }
}
