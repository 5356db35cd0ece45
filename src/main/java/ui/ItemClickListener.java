/*
 * Single-method callback, usable as a lambda, that receives the tapped label.
 */
package ui;

/** 选项卡点击，参数为所点选项的文字。 */
public interface ItemClickListener {
    void onItemClick(String label);
}
