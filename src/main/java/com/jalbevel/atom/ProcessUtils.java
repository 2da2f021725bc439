package com.jalbevel.atom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 실행중인 프로세스 목록을 조사한다.
 */
class ProcessUtils {
    private static final String TAG = "com.jalbevel.atom.AppCheck";

    /**
     * 지정하는 패키지가 실행중이면 true를 아니면 false를 반환한다.
     *
     * @param context Application context
     * @param pkgName 패키지 이름
     * @return 실행중이면 true, 아니면 false
     */
    static boolean isRunning(Context context, String pkgName) {
        Log.v(TAG, "isRunning() method is called.");

        List<ActivityManager.RunningAppProcessInfo> procInfos = getRunningAppProcessInfo(context);

        boolean isRunning = false;
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(pkgName)) {
                isRunning = true;
                break;
            }
        }
        Log.v(TAG, "Reward app is running? :" + pkgName + ", " + (isRunning ? "RUNNING." : "NOT RUNNING."));

        return isRunning;
    }

    /**
     * 실행중인 프로세스 목록을 반환한다.
     *
     * @param context Application Context
     * @return 실행중인 프로세스 정보 목록
     */
    static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        ActivityManager actMng = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        return actMng.getRunningAppProcesses();
    }

    /**
     * 지정하는 패키지가 설치되었는지 확인한다. 설치되었으면 true를 아니면 false를 반환한다.
     *
     * @param context 현재 context
     * @param packageName 설치여부를 확인하고자하는 앱의 패키지이름
     */
    static boolean isInstalled(Context context, String packageName){
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }catch(PackageManager.NameNotFoundException ignore) {
        }

        return app_installed;
    }

}
