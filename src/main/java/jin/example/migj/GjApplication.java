/*
 * Startup work for the app plus a registry of open Activities. onCreate sets the static instance,
 * opens the shared preference file and starts the image loader once. Screens register themselves
 * through addActivity, and hasActivity and exit read the same list, so exit closes everything
 * registered.
 */
package jin.example.migj;

import android.app.Activity;

import com.calretor.bt.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jin.example.migj.http.SharedPreferencesMgr;

/**
 * 应用的Application：保存打开过的Activity，exit()时全部关闭；初始化图片加载
 */
public class GjApplication extends MyApplication {
    private static GjApplication instance;
    /**
     * Holds references until addActivity prunes them or exit clears the list.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        // super.onCreate stores the static Context in MyApplication first.
        super.onCreate();
        instance = this;
        // 各页面读写的偏好文件，登录页之外的页面也可能先打开
        SharedPreferencesMgr.init(this, "preference");
        // 图片加载只初始化一次
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public static GjApplication getInstance() {
        return instance;
    }

    // 添加Activity到容器中，顺便去掉已经关闭的
    public void addActivity(Activity activity) {
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    // 某个界面是否还开着（添加过且没有关闭）
    public boolean hasActivity(Class<?> cls) {
        for (Activity activity : activityList) {
            // The class must match exactly; a subclass of cls does not count.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    // 关闭所有添加过的Activity，退出应用
    public void exit() {
        for (Activity activity : activityList) {
            // finish only asks each Activity to close. The list is cleared right after, so later
            // addActivity calls start a new list.
            activity.finish();
        }
        activityList.clear();
    }
}
