/*
 * Runs runtime permission requests through a headless fragment that is found or added under a
 * fixed tag on first use and then cached. ensureEach first passes its work through an optional
 * guideline screen reached by reflection. If a shared-preferences flag shows a request was made
 * before, the observer gets onComplete("") and onGranted with no check. Otherwise requestEach
 * reports granted or revoked permissions through onNext, queues the rest on the fragment to be
 * asked, and the flag is set right away, before the user answers.
 */
package com.u2020.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obmenia.sdk.utils.SPUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class Permissions {
    private final static String FRAGMENT_TAG = "permissions";
    /**
     * Stays null when the Fragment constructor runs below API 17, since the child fragment manager
     * needs that level.
     */
    LazyValue<PermissionsFragment> fragmentSupplier;

    public Permissions(Activity activity) {
        fragmentSupplier = createFragmentSupplier(activity.getFragmentManager());
    }

    public Permissions(Fragment fragment) {
        if (isJellyBeanMR1())
            fragmentSupplier = createFragmentSupplier(fragment.getChildFragmentManager());
    }

    public void ensureEach(final PermissionsObserver observer, final String... permissions) {
        // This first get() creates and attaches the fragment, so getActivity has a value before
        // the guideline is shown.
        final Activity activity = fragmentSupplier.get().getActivity();
        showGuidelineThenRun(activity, new Runnable() {
            @Override
            public void run() {
                Activity activity = fragmentSupplier.get().getActivity();
                // The flag is stored per app under "PermissionsRequested" and never cleared here,
                // so once set, every later call skips the real request.
                if (isRequested(activity)) {
                    observer.onComplete("");
                    observer.onGranted();
                } else {
                    requestEach(observer, permissions);
                    // Set as soon as the request is sent, before the user answers, so a denial
                    // still counts as requested.
                    setRequested(fragmentSupplier.get().getActivity());
                }
            }
        });
    }

    /**
     * Below M, where permissions are granted at install time, reports onComplete("") and
     * onGranted. Returns without calling the observer at all when permissions is empty.
     * Permissions that are already granted or revoked are reported through onNext one by one.
     */
    private void requestEach(PermissionsObserver observer, String... permissions) {
        if (!isMarshMallow()) {
            if (observer != null) {
                observer.onComplete("");
                observer.onGranted();
            }
            return;
        }
        if (permissions == null || permissions.length == 0){
            return;
        }
        if (observer != null) {
            // The fragment keeps the observer so it can report the user's answers after the system
            // dialog closes.
            fragmentSupplier.get().setObserver(observer);
        }
        List<String> missingPermissions = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (String permission : permissions) {
            fragmentSupplier.get().log("Requesting permission " + permission);
            if (isGranted(permission)) {
                Permission permissionObj = new Permission(permission, true, false);
                if (observer != null) {
                    observer.onNext(permissionObj);
                }
            } else {
                if (stringBuilder.length() == 0)
                    stringBuilder.append(permission);
                else
                    stringBuilder.append(",").append(permission);
                if (isRevoked(permission)) {
                    fragmentSupplier.get().log("Requesting permission isRevoked" + permission);
                    if (observer != null) {
                        observer.onNext(new Permission(permission, true, false));
                    }
                } else {
                    // A permission already queued on the fragment is not queued again, so two
                    // calls before an answer produce a single request.
                    if (!fragmentSupplier.get().containsPermission(permission)) {
                        missingPermissions.add(permission);
                        fragmentSupplier.get().addPermission(permission);
                    }
                }
            }
        }

        // Empty when every permission was granted, revoked or already pending on the fragment.
        if (missingPermissions.isEmpty()) {
            // Nothing left to request, inform complete request.
            if (observer != null) {
                observer.onComplete("");
                observer.onGranted();
            }
        } else {
            requestPermissionsFromFragment(missingPermissions.toArray(new String[missingPermissions.size()]));
        }
    }

    // Android M requesting permission
    private void requestPermissionsFromFragment(String[] missingPermissions) {
        // Repeats the API check and guards against the supplier left null by the Fragment
        // constructor.
        if (isMarshMallow() && fragmentSupplier != null) {
            fragmentSupplier.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", missingPermissions));
            fragmentSupplier.get().requestPermissions(missingPermissions);
        }
    }

    // Suppliers
    private LazyValue<PermissionsFragment> createFragmentSupplier(final FragmentManager manager) {
        return new LazyValue<PermissionsFragment>() {
            private PermissionsFragment cached;

            @Override
            public PermissionsFragment get() {
                return getFragment();
            }

            // Synchronized so two first calls at the same time create and add only one fragment.
            synchronized PermissionsFragment getFragment() {
                if (cached == null) {
                    cached = findOrAddFragment(manager);
                    cached.setLogging(true);
                }
                return cached;
            }
        };
    }

    private PermissionsFragment findOrAddFragment(FragmentManager manager) {
        // A fragment restored by the manager under the same tag, for example after a configuration
        // change, is reused rather than added twice.
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            final FragmentTransaction transaction = manager.beginTransaction().add(fragment, FRAGMENT_TAG);
            // On API 24 and up the add runs synchronously; earlier levels commit and then flush
            // pending transactions, so either way the fragment is attached before use. The
            // state-loss variants let this run even after the activity state was saved.
            if (isNougat()) {
                transaction.commitNowAllowingStateLoss();
            } else {
                // Execute pending transactions.
                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
        }
        return fragment;
    }

    public boolean isGranted(String permission) {
        // Below API 23 permissions come with the install, so every permission counts as granted
        // and none as revoked.
        return !isMarshMallow() || fragmentSupplier.get().isGranted(permission);
    }

    public boolean isRevoked(String permission) {
        return isMarshMallow() && fragmentSupplier.get().isRevoked(permission);
    }

    /**
     * Android M
     */
    public static boolean isMarshMallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Android N
     */
    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Android 4.2
     */
    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }


    public static boolean isRequested(Context context){
        // The stored value comes back as an Object and is cast to Boolean, with false when nothing
        // has been stored.
        return (Boolean) SPUtils.get(context, "PermissionsRequested", false);
    }

    public static void setRequested(Context context){
        SPUtils.put(context, "PermissionsRequested", true);
    }

    @FunctionalInterface
    public interface LazyValue<V> {
        V get();
    }

    /**
     * Calls the static showOnlyBySdk(Activity, Runnable) by reflection and passes runnable behind
     * a proxy. If the call fails, runnable runs straight away, as it does when no guideline is
     * shown.
     */
    private void showGuidelineThenRun(Activity activity, Runnable runnable) {
        try {
            Class<?> protocolGuidelineCls = Class.forName("com.obmenia.sdk.permission.ProtocolGuideline");
            Class<?> runnableCls = Class.forName("java.lang.Runnable");
            Method method = protocolGuidelineCls.getMethod("showOnlyBySdk", Activity.class, runnableCls);
            // null is passed as the target because showOnlyBySdk is static; the proxy runs the
            // given runnable for any method called on it and returns null.
            method.invoke(null, activity, Proxy.newProxyInstance(this.getClass().getClassLoader(),
                    new Class<?>[]{runnableCls}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            runnable.run();
                            return null;
                        }
                    }));
        } catch (Throwable e) {
            // Any failure, such as the class or method not being present, falls back to running
            // the work straight away.
            runnable.run();
        }
    }

}
