/*
 * Finds the activity that handles the box authorization action through the package manager. find
 * returns the first match for the implicit action, and loadIcon and findIntentTarget reuse it.
 * findExplicitTarget instead pins the intent to the box package, so it matches only that app.
 * Every lookup queries the package manager again; nothing is cached.
 */
package box;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

/** 找到安装的盒子 App（能处理授权登录动作的应用）及其图标和授权页面。 */
public final class BoxAppLocator {
    public static final String ACTION_BOX_AUTH = "com.dalrenex.app.action.BOX_AUTH";
    public static final String BOX_PACKAGE = "com.dalrenex.app";

    private BoxAppLocator() {
    }

    /** 处理授权动作的页面；没有安装盒子 App 时为 null。 */
    public static Object find(Context context) {
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentActivities(new Intent(ACTION_BOX_AUTH), PackageManager.MATCH_DEFAULT_ONLY);
        // When several apps handle the action, only the first resolved activity is used.
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    public static Drawable loadIcon(Context context) {
        // The cast holds because find returns either null or a ResolveInfo.
        ResolveInfo info = (ResolveInfo) find(context);
        return info == null ? null : info.loadIcon(context.getPackageManager());
    }

    /** 盒子 App 自己的授权页面；它未安装时为 null。 */
    public static Intent findExplicitTarget(Activity activity) {
        Intent intent = new Intent(ACTION_BOX_AUTH).setPackage(BOX_PACKAGE);
        // resolveActivity returns null when no activity in that package handles the action, and
        // then no intent is returned.
        return intent.resolveActivity(activity.getPackageManager()) == null ? null : intent;
    }

    /** 任一能处理授权动作的页面，带上它的组件名。 */
    public static Intent findIntentTarget(Context context) {
        ResolveInfo info = (ResolveInfo) find(context);
        if (info == null) {
            return null;
        }
        // Setting the component makes the intent explicit, so launching it goes straight to the
        // found activity without a chooser.
        return new Intent(ACTION_BOX_AUTH)
                .setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }
}
