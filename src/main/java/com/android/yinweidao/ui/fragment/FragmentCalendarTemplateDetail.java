/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.android.yinweidao.ui.fragment;

public class FragmentCalendarTemplateDetail {

}
