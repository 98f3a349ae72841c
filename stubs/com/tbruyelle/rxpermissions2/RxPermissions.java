/*
 * Stand-in for the RxPermissions library: request() emits true when every permission is granted
 * already; otherwise it asks the activity for the missing ones and emits false.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxPermissions {

    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    // The check checkSelfPermission makes, available on every API level; below
                    // API 23 every permission is granted at install time.
                    if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
                            != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (!missing.isEmpty()) {
                    activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
                }
                return missing.isEmpty();
            }
        });
    }
}
