/*
 * Plain holder for user-center display data. Strings start empty and options starts as an empty
 * mutable list, so readers need no null checks.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/** 用户中心信息。 */
public class UserCenterInfo {
    public String accountName = "";
    public String subAccountName = "";
    public String avatarUrl = "";
    public String coinBalance = "";
    public String coinName = "";
    public String bindBalance = "";
    public String bindCoinName = "";
    public String phone = "";
    public List<OptionItem> options = new ArrayList<OptionItem>();
}
