package com.fenbetec.nexttrain.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenbetec.nexttrain.utils.StaticTool;

public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    protected FragmentManager mFragmentManager = null;
    protected FragmentTransaction mFragmentTransaction = null;

    /**
     * Static and shared by every fragment. newInstance sets it, and checkPermission reads it, so
     * newInstance must run first.
     */
    static Context context;
    public static boolean isChecked;

    /**
     * Interface for callback when the check permission request is complete
     */
    public interface OnCheckPermissionResultCallback {
        void onCheckPermissionResult(boolean isAllow);
    }

    // Constant : request code
    protected final int MY_PERMISSIONS_ACCESS_FINE_LOC = 22;
    /**
     * Set only on the branch that actually requests the permission. The dialog branches never call
     * the callback.
     */
    private OnCheckPermissionResultCallback mOnCheckPermissCallback = null;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * newInstance : return the fragment instance
     *
     * @param typeName: String
     * @return the fragment for the given type name, or null if the type is unknown
     */

    public static BaseFragment newInstance(Context thisContext, String typeName) {
        // Overwrites the shared context on every call, even when the type name matches nothing.
        context = thisContext;
        // TextUtils.equals accepts null. A null or unknown type name falls through to return null.
        if (TextUtils.equals(typeName, "line"))
            return new LineFragment();
        else if (TextUtils.equals(typeName, "map"))
            return new MapFragment();
        else if (TextUtils.equals(typeName, "bookmark"))
            return new BookmarkFragment();
        else if (TextUtils.equals(typeName, "contact"))
            return new ContactFragment();
        else if (TextUtils.equals(typeName, "updateMode"))
            return new UpdateModeFragment();
        else if (TextUtils.equals(typeName, "termUse"))
            return new TermFragment();
        else if (TextUtils.equals(typeName, "update"))
            return new CheckUpdateFragment();
        else
            return null;
    }

    /**
     * showToast : Show Msg with Toast on screen
     *
     * @param context
     * @param msg
     */

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * startActivity : start an activity
     *
     * @param cls
     */
    protected void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * startActivity : start an activity and pass some data
     *
     * @param cls
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        // getActivity is null while the fragment is detached, so call this only while attached.
        intent.setClass(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Check Permission of ACCESS_FINE_LOCATION
     */
    public void checkPermissionAccessFineLoc(OnCheckPermissionResultCallback callback) {
        checkPermissionAccessFineLoc(callback, false);
    }

    /**
     * Check Permission of ACCESS_FINE_LOCATION
     */
    public void checkPermissionAccessFineLoc(OnCheckPermissionResultCallback callback, boolean isHideRefuseMsg) {
        // Both fine and coarse location are requested, but only the first one, fine location,
        // decides whether to request or report success.
        String[] permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        checkPermission(permissionList[0], permissionList, MY_PERMISSIONS_ACCESS_FINE_LOC, callback, isHideRefuseMsg);
    }

    /**
     * checkPermission: checking the Permission
     *
     * @param checkedPermission: (i.e. "Manifest.permission.WRITE_CALENDAR")
     * @param permissionList:   the list of permission to request
     *                          (i.e. new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR})
     * @param requestCode:      the request code mentioned which permission was requested
     * @param isHideRefuseMsg:  true to skip the dialog shown when the permission cannot be requested
     */
    public void checkPermission(final String checkedPermission, String[] permissionList, final int requestCode, OnCheckPermissionResultCallback callback, final boolean isHideRefuseMsg) {
        // Uses the static context, not getActivity, for the grant check.
        if (ContextCompat.checkSelfPermission(context, checkedPermission)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Checked Permission: " + checkedPermission + "\nStatus: NOT PERMISSION_GRANTED");

            // Below Android 6 there is no runtime request, so a missing permission can only be
            // changed outside the app. Only a dialog is shown, and the callback is not called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (!isHideRefuseMsg) {
                    StaticTool.showSamsungGPSPermissionDialog(getActivity(), null);
                }
            } else if (StaticTool.isClickedPermissionNeverAskAgsin(getActivity(), checkedPermission)) {
                // The permission can no longer be requested, so show a dialog instead.
                if (!isHideRefuseMsg) {
                    StaticTool.showAos6GPSPermissionDialog(getActivity(), null);
                }
            } else {
                // No explanation needed, we can request the permission.
                mOnCheckPermissCallback = callback;

                // The result arrives in the activity's onRequestPermissionsResult, not this
                // fragment's; MainActivity hands it on to onRequestPermissionsResult below.
                ActivityCompat.requestPermissions(getActivity(), permissionList,
                        requestCode);
            }
        } else {
            Log.d(TAG, "Checked Permission: " + checkedPermission + "\nStatus: PERMISSION_GRANTED");
            // Already granted: the callback runs right away, on the caller's thread, with true.
            if (callback != null) {
                callback.onCheckPermissionResult(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mOnCheckPermissCallback != null) {
            mOnCheckPermissCallback.onCheckPermissionResult(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
