/*
 * Base for fragments that may consume the back key. Whichever instance becomes visible, on start
 * or when shown, registers itself with the host through setSelectedFragment, and subclasses answer
 * onBackPressed. The host activity must implement BackHandledInterface, because getActivity() is
 * cast to it.
 */
package jin.example.migj.activity.news.fragment;

import android.support.v4.app.Fragment;

import jin.example.migj.activity.news.BackHandledInterface;

/**
 * 能处理返回键的Fragment：显示时把自己设为所在Activity的当前Fragment
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * 处理返回键
     *
     * @return true 已处理，Activity不再处理
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        // 隐藏着的tab也会onStart，只有显示的才设为当前
        if (!isHidden()) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainActivity切换tab时用show/hide
        if (!hidden) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
