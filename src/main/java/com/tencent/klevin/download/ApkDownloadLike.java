/*
 * Module lifecycle hook that exposes the ApkDownloadManager singleton through ModuleRouter under
 * the IApkDownloader key while the module runs, and removes that registration when the module
 * stops.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.download.apk.IApkDownloader;

/**
 * 下载模块生命周期，注册/注销IApkDownloader
 */
public class ApkDownloadLike implements IModuleLike {

    @Override
    public void onStart() {
        // 注册下载服务
        ModuleRouter.getInstance().register(IApkDownloader.class, ApkDownloadManager.getInstance());
    }

    @Override
    public void onStop() {
        // 注销下载服务
        ModuleRouter.getInstance().unregister(IApkDownloader.class);
    }
}
