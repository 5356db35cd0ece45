/*
 * Holds the views of one deduction toggle row, so the row can be updated after it is built.
 */
package ui;

import android.widget.LinearLayout;
import android.widget.TextView;

/** 订单确认页上一行抵扣开关的视图。 */
public class DiscountState {
    public LinearLayout container;
    public LinearLayout row;
    /** 勾选框，第一个子视图是显示对勾的 TextView。 */
    public LinearLayout checkBox;
    public TextView label;
    public TextView valueView;
    public TextView arrowView;
}
