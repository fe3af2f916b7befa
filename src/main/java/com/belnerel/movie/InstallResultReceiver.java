/*
 * Handles the status broadcast that PackageInstaller returns for an update install and turns each
 * outcome into user feedback. A pending-action status opens the system confirmation screen carried
 * in the intent. Success and generic failures close the UpdateManager progress and show a toast. A
 * blocked install posts an explanatory TaskDispatcher to UpdateManager's main handler.
 */
package com.belnerel.movie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

import app.auth.UpdateManager;
import app.dispatch.TaskDispatcher;

public final class InstallResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra yields -1, which matches no case and falls into the default
        // failure branch.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                boolean started = false;
                if (confirm != null) {
                    // The receiver's context is not an activity, so the confirmation screen needs
                    // a new task to start.
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(confirm);
                        started = true;
                    } catch (Throwable t) {
                        started = false;
                    }
                }
                // Progress is dismissed only when the prompt could not be shown; otherwise it
                // stays until the next status broadcast arrives.
                if (!started) {
                    UpdateManager.dismissProgress();
                    Toast.makeText(context, "无法打开安装界面，请重试", Toast.LENGTH_LONG).show();
                }
                break;
            case PackageInstaller.STATUS_SUCCESS:
                UpdateManager.dismissProgress();
                Toast.makeText(context, "更新完成", Toast.LENGTH_LONG).show();
                break;
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                // 常见：三星 One UI「自动拦截程序」拦截覆盖安装
                UpdateManager.mainHandler.post(new TaskDispatcher("系统拦下了这次安装", 18,
                        "手机的安全策略阻止了覆盖安装，最常见的原因是三星 One UI 的"
                        + "「自动拦截程序」（One UI 6.0 起默认开启）。\n\n"
                        + "① 设置 → 安全和隐私 → 自动拦截程序 → 先关掉\n"
                        + "② 回到「我的」重新点检查更新\n\n"
                        + "装完不用管，One UI 8.5 会在 30 分钟后自动恢复拦截。"));
                break;
            default:
                UpdateManager.dismissProgress();
                String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                Toast.makeText(context, "安装未完成（" + status + "）："
                        + (msg != null ? msg : "未知错误"), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
