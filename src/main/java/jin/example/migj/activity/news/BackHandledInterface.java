/*
 * Implemented by a host that records which BackHandledFragment is currently selected, through its
 * single setter.
 */
package jin.example.migj.activity.news;

import jin.example.migj.activity.news.fragment.BackHandledFragment;

/**
 * 显示着的Fragment告诉所在的Activity：返回键先交给它处理
 */
public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
