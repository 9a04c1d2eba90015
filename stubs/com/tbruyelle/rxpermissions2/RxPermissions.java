// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, not served): runtime permission requests as RxJava 2 Observables.
package com.tbruyelle.rxpermissions2;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final RxPermissionsFragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        mFragment = fragment;
    }

    /**
     * One answer: true only if every permission is granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> results) {
                for (Permission permission : results) {
                    if (!permission.granted) {
                        return false;
                    }
                }
                return true;
            }
        }).toObservable();
    }

    /**
     * One answer per permission.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // This asks at once, not on subscription as the library does; an empty list isn't
        // rejected.
        return mFragment.request(permissions);
    }
}
