/*
 * Declares a PopupWindow subclass that adds no fields, constructors or methods.
 */
package jin.example.migj.activity.photoview;

import android.widget.PopupWindow;

public class SelectPicPopupWindow  extends PopupWindow{
}
