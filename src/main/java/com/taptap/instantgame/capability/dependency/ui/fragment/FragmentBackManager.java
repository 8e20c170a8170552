/*
 * Singleton helpers for back-press handling and fragment teardown in a FragmentActivity's support
 * fragment manager. handleBackPressed scans the fragments from last to first and calls, through
 * reflection, a public no-argument onBackPressed on each one that is added and visible. The first
 * call that returns true ends the scan, and the press counts as consumed. cleanFragment removes
 * every current fragment in one immediate transaction and then pops the back stack.
 */
package com.taptap.instantgame.capability.dependency.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Method;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentBackManager {
    public static final FragmentBackManager INSTANCE = new FragmentBackManager();

    private FragmentBackManager() {
    }

    private final Fragment findFragmentThatCanConsumeBack(FragmentActivity activity) {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");

        List<Fragment> fragments = supportFragmentManager.getFragments();
        Intrinsics.checkNotNullExpressionValue(fragments, "getFragments(...)");

        // Walk from the topmost fragment down, asking each visible one via reflection whether it consumes back
        for (int i = fragments.size() - 1; -1 < i; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                try {
                    // getMethod finds only public methods, inherited ones included; a fragment
                    // without onBackPressed throws NoSuchMethodException, which is swallowed, so
                    // the scan moves on to the next fragment.
                    Method method = fragment.getClass().getMethod("onBackPressed", new Class[0]);
                    Object invoke = method.invoke(fragment);
                    // A null or non-Boolean return counts as not consumed.
                    Boolean consumed = invoke instanceof Boolean ? (Boolean) invoke : null;
                    if (consumed != null ? consumed.booleanValue() : false) {
                        return fragment;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    public final void cleanFragment(FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        Intrinsics.checkNotNullExpressionValue(fragments, "getFragments(...)");

        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        // Commit the removals immediately allowing state loss, then pop the whole back stack
        transaction.commitNowAllowingStateLoss();
        supportFragmentManager.popBackStack();
    }

    public final boolean handleBackPressed(FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The chosen fragment's onBackPressed already ran during the search, so only whether one
        // was found matters here.
        Fragment fragment = findFragmentThatCanConsumeBack(activity);
        if (fragment != null) {
            return true;
        }
        return false;
    }
}
