package com.ixderex;

/**
 * The app's look shared by screens that draw their own title bar.
 */
public class AppStyle {

    /** Background of the title bar (the same one main_actionbar uses). */
    public static int getActionBarStyleResource() {
        return R.color.base_actionbar_bg;
    }
}
