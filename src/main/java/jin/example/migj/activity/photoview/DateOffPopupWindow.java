/*
 * Declares an empty class with no fields, methods or base type.
 */
package jin.example.migj.activity.photoview;

public class DateOffPopupWindow   {
}
