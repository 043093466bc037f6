/*
 * Stand-in for the parts of Android that run tabs, activity groups and search, for the app run
 * under Robolectric (test class path only). Robolectric's own shadows of TabHost, TabSpec, TabActivity
 * and ActivityGroup are fakes that never start a tab's content; the empty shadows below let
 * Android's real code run instead. Android's LocalActivityManager cannot start a child activity
 * under Robolectric, so LocalActivityManagerShadow starts it as Android would: built from its
 * intent, its parent set, taken to resumed, and its window handed back. SearchManagerShadow gives
 * the searchable activity that the manifest names, which Robolectric's SearchManager never does.
 */
package com.telladex.lite.pfsrd.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public class AndroidHost {

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(SearchManager.class)
	public static class SearchManagerShadow {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName activity) {
			Context context = RuntimeEnvironment.getApplication();
			try {
				ActivityInfo info = context.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA);
				return SearchableInfo.getActivityMetaData(context, info, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {
		@RealObject
		private LocalActivityManager realObject;
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> controller = started.get(id);
			// Only FLAG_ACTIVITY_CLEAR_TOP restarts an id here. Any other intent, even a different
			// one, reuses the running activity without calling onNewIntent, whereas Android's
			// LocalActivityManager finishes and restarts it when the intent differs.
			if (controller != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				controller.pause().stop().destroy();
				controller = null;
			}
			if (controller == null) {
				Class<? extends Activity> activityClass;
				try {
					activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				controller = Robolectric.buildActivity(activityClass, intent);
				Activity parent = ReflectionHelpers.getField(realObject, "mParent");
				Shadows.shadowOf(controller.get()).setParent(parent);
				// an embedded window, as Activity.attach makes it for a child: no title, no action bar
				controller.get().getWindow().setContainer(parent.getWindow());
				started.put(id, controller);
				controller.create().start().postCreate(null).resume();
			}
			current = controller.get();
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}
	}
}
