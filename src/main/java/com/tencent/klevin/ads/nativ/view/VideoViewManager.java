/*
 * Holds one shared video player, its controller, the parent it came from, and its size, autoplay
 * flag and screen mode in static fields, so a player can leave its parent and later be put back.
 * setParentGroup and setVideoView store the parent and the player, and setVideoView also takes the
 * player's layout params. restoreViews reads these fields and passes them to attachViews.
 * attachViews takes each view out of any current parent, then either re-adds both at once or posts
 * an AttachTask 50 ms later. reset returns every field to its default.
 */
package com.tencent.klevin.ads.nativ.view;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.tencent.klevin.ads.widget.video.KlevinTextureVideoView;
import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;
import com.tencent.klevin.utils.ThreadUtils;

import java.lang.ref.WeakReference;

/**
 * 播放器的管理工具
 */
public class VideoViewManager {

    /**
     * attachViews calls this after it adds both views itself; when it defers the adding, the
     * callback goes to AttachTask instead.
     */
    public interface RestoreCallback {
        void onRestored();
    }

    /**
     * Held weakly so the stored parent's view tree is not kept alive; getParentGroup returns null
     * if the parent was never set or has been collected.
     */
    private static WeakReference<ViewGroup> parentRef;
    private static KlevinTextureVideoView videoView;
    private static ViewGroup.LayoutParams videoLayoutParams;
    private static KlevinVideoControllerView controllerView;
    private static KlevinVideoControllerView.ControllerListener controllerListener;
    private static int videoWidth;
    private static int videoHeight;
    private static boolean autoPlay = true;
    private static int screenMode = Configuration.ORIENTATION_PORTRAIT;

    public static void setParentGroup(ViewGroup parentGroup){
        parentRef = new WeakReference<>(parentGroup);
    }

    /**
     * Layout params are read at this moment, so the view should already sit in its parent; a null
     * argument clears the view but keeps the previous params.
     */
    public static void setVideoView(KlevinTextureVideoView videoView){
        VideoViewManager.videoView = videoView;
        if(VideoViewManager.videoView != null){
            videoLayoutParams = videoView.getLayoutParams();
        }
    }

    public static KlevinVideoControllerView.ControllerListener getControllerListener() {
        return controllerListener;
    }

    public static KlevinVideoControllerView getControllerView() {
        return controllerView;
    }

    public static ViewGroup getParentGroup(){
        return null == parentRef?null:parentRef.get();
    }

    public static int getVideoHeight() {
        return videoHeight;
    }

    public static KlevinTextureVideoView getVideoView(){
        return videoView;
    }

    public static int getVideoWidth() {
        return videoWidth;
    }

    public static boolean isAutoPlay() {
        return autoPlay;
    }

    public static void reset(){
        parentRef = null;
        videoView = null;

        videoLayoutParams = null;

        controllerView = null;
        controllerListener = null;
        videoWidth = 0;
        videoHeight = 0;
        autoPlay = true;
        screenMode = Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Autoplay means silent playback: with autoPlay true the player is muted, otherwise it is
     * unmuted. The controller gets mode 0 and the stored listener, which may be null.
     */
    public static void applyPlaybackState() {
        if (null != videoView) {
            videoView.setDisableChangeControllerVisibility(true);
            // 判断，当前状态
            if (isAutoPlay()) {
                videoView.mute();
            } else {
                videoView.unmute();
            }
        }
        if (null != controllerView) {
            controllerView.setControlMode(0);
            controllerView.setControllerListener(getControllerListener());
        }
    }

    public static void setControllerView(KlevinVideoControllerView controllerView) {
        VideoViewManager.controllerView = controllerView;
    }

    public static void setVideoWidth(int videoWidth) {
        VideoViewManager.videoWidth = videoWidth;
    }

    public static void setControllerListener(KlevinVideoControllerView.ControllerListener controllerListener) {
        VideoViewManager.controllerListener = controllerListener;
    }


    public static void setVideoHeight(int videoHeight) {
        VideoViewManager.videoHeight = videoHeight;
    }

    public static void setAutoPlay(boolean isAutoPlay) {
        VideoViewManager.autoPlay = isAutoPlay;
    }

    public static int getScreenMode(){
        return screenMode;
    }

    public static void setScreenMode(int screenMode){
        VideoViewManager.screenMode = screenMode;
    }

    public static boolean isCurrentVideo(KlevinTextureVideoView videoView) {
        return videoView == VideoViewManager.videoView;
    }

   /**
    * Returns without calling callback if parent, player or controller is null. The player is added
    * before the controller, so the controller draws above it.
    */
   public static void attachViews(ViewGroup parent, KlevinTextureVideoView videoView,
                                   ViewGroup.LayoutParams layoutParams,
                                   KlevinVideoControllerView controllerView, RestoreCallback callback) {
        if (parent == null || videoView == null || controllerView == null) {
            return;
        }
        boolean detached = false;
        if (videoView.getParent() instanceof ViewGroup) {
            ViewGroup fromParent = (ViewGroup) videoView.getParent();
            fromParent.removeView(videoView);
            detached = true;
        }

        if (controllerView.getParent() instanceof ViewGroup) {
            ViewGroup fromParent = (ViewGroup) controllerView.getParent();
            fromParent.removeView(controllerView);
            detached = true;
        }

       // When either view had to leave a parent, adding waits 50 ms in an AttachTask given the
       // same arguments.
       if(detached){
           ThreadUtils.postDelayed(new AttachTask(parent, videoView, layoutParams, controllerView, callback), 50);
       }else {
           if (layoutParams != null) {
               parent.addView(videoView, layoutParams);
           } else {
               parent.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT,
                       ViewGroup.LayoutParams.MATCH_PARENT);
           }
           parent.addView(controllerView, ViewGroup.LayoutParams.MATCH_PARENT,
                   ViewGroup.LayoutParams.MATCH_PARENT);
           if (callback != null) {
               callback.onRestored();
           }
       }
    }

    /**
     * With no live parent, all state is reset and nothing is attached; otherwise the saved player,
     * params and controller go back with a ResetTask as callback.
     */
    public static void restoreViews() {
        ViewGroup parent = getParentGroup();
        if (null == parent) {
            reset();
            return;
        }

        KlevinTextureVideoView videoView = getVideoView();
        ViewGroup.LayoutParams layoutParams = videoLayoutParams;
        KlevinVideoControllerView controllerView = getControllerView();
        RestoreCallback callback = new ResetTask();
        attachViews(parent, videoView, layoutParams, controllerView, callback);
    }
}
