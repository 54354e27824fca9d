/*
 * Headless fragment that makes a permission request on behalf of a FragmentActivity and receives
 * the system's answer. attach finds or adds the single instance by tag, then starts
 * PermissionManager's request with the fragment as owner. onRequestPermissionsResult forwards the
 * answer through PermissionHelper.dispatchResult to PermissionRequester.
 */
package com.pelrizo.support.permission;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PermissionFragment extends Fragment {

    private static final String FRAGMENT_TAG = "clpermission.simple_report_fragment_tag";

    public static void attach(FragmentActivity fragmentActivity) {
        PermissionFragment permissionFragment;
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            permissionFragment = new PermissionFragment();
            fragmentManager.beginTransaction().add(permissionFragment, FRAGMENT_TAG).commit();
            // Runs the add at once so the fragment is attached, and getActivity is set, before the
            // request below asks through it.
            fragmentManager.executePendingTransactions();
        } else {
            permissionFragment = (PermissionFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        }
        PermissionManager.getInstance().request(permissionFragment);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that arrive after the fragment has left its activity are dropped without
        // notifying any listener.
        if(getActivity() == null) return;
        PermissionHelper.dispatchResult(getActivity(), requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
