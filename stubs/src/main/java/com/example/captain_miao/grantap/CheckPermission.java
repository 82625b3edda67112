/*
 * Stand-in for CheckPermission of captain_miao's grantap, because no registry serves it.
 * check() calls permissionGranted at once when every permission is held. Otherwise a headless
 * Fragment added to the activity asks Android for them (first showing the rationale text as a
 * toast if Android says the user refused before) and reports the answer; a refusal shows the
 * denied message as a toast and calls permissionDenied.
 */
package com.example.captain_miao.grantap;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import com.example.captain_miao.grantap.listeners.PermissionListener;

public class CheckPermission {
    private final Context context;
    private String[] permissions = new String[0];
    private String rationaleConfirmText;
    private String deniedMsg;
    private PermissionListener listener;

    private CheckPermission(Context context) {
        this.context = context;
    }

    public static CheckPermission from(Context context) {
        return new CheckPermission(context);
    }

    public CheckPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public CheckPermission setRationaleConfirmText(String rationaleConfirmText) {
        this.rationaleConfirmText = rationaleConfirmText;
        return this;
    }

    public CheckPermission setDeniedMsg(String deniedMsg) {
        this.deniedMsg = deniedMsg;
        return this;
    }

    public CheckPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        if (granted()) {
            listener.permissionGranted();
        } else if (context instanceof Activity) {
            Asker asker = new Asker();
            asker.request = this;
            ((Activity) context).getFragmentManager().beginTransaction().add(asker, "grantap").commitAllowingStateLoss();
        } else {
            denied();
        }
    }

    private boolean granted() {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void denied() {
        if (deniedMsg != null) Toast.makeText(context, deniedMsg, Toast.LENGTH_LONG).show();
        listener.permissionDenied();
    }

    /** Asks for the permissions of one check and hands the answer back. Only reached on Android 6+. */
    public static class Asker extends Fragment {
        CheckPermission request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // re-created with its activity: that activity's own check asks again
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            for (String permission : request.permissions) {
                if (request.rationaleConfirmText != null && shouldShowRequestPermissionRationale(permission)) {
                    Toast.makeText(getActivity(), request.rationaleConfirmText, Toast.LENGTH_LONG).show();
                    break;
                }
            }
            requestPermissions(request.permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request.granted()) request.listener.permissionGranted();
            else request.denied();
        }
    }
}
