package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * Gson beans of the adviser ("投顾") JSON the news tab checks for news of the user's advisers:
 * the user's state and advisers (InvestUser) and the advisers' latest entries (InvestList).
 */
public class WisdomInvestVo {

    /** {data:{state:[{value}], tgArr:[{tgid}]}}. */
    public static class InvestUser {
        public UserData data;
    }

    public static class UserData {
        public List<StateItem> state;
        public List<TouguItem> tgArr;
    }

    public static class StateItem {
        public String value;
    }

    /** One adviser the user follows. */
    public static class TouguItem {
        public String tgid;
    }

    /** {data:{tougu:[{i, s}]}}. */
    public static class InvestList {
        public ListData data;
    }

    public static class ListData {
        public List<ListItem> tougu;
    }

    /** An adviser (i = id) and the stamp of his latest entry (s). */
    public static class ListItem {
        public String i;
        public String s;
    }
}
