/*
 * Builds ShareSDK share parameters from the shared ResourcesManager values and sends them to one
 * platform. Each public method picks a share type and copies the matching values at call time,
 * then share attaches the listener and starts the share.
 */
package com.alrilix.share.manager;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alrilix.share.entity.ResourcesManager;

/**
 * Shares the content of ResourcesManager on one platform; the platform answers the listener.
 */
public class ShareTypeManager {
    private final Platform mPlatform;
    private final PlatformActionListener mListener;
    private final ResourcesManager mResources;

    public ShareTypeManager(Context context, Platform platform, PlatformActionListener listener) {
        mPlatform = platform;
        mListener = listener;
        // Only the singleton is kept, so the share methods read the values set before each call,
        // not those present at construction.
        mResources = ResourcesManager.getInstance(context);
    }

    public void shareMiniProgram() {
        Platform.ShareParams params = new Platform.ShareParams();
        // A mini-program share carries a path and a program type but no URL.
        params.setShareType(Platform.SHARE_WXMINIPROGRAM);
        params.setTitle(mResources.getTitle());
        params.setText(mResources.getText());
        params.setImageUrl(mResources.getImageUrl());
        params.setWxPath(mResources.getWxPath());
        params.setWxMiniProgramType(mResources.getWxMiniProgramType());
        share(params);
    }

    public void shareWebPage() {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(mResources.getTitle());
        params.setText(mResources.getText());
        // The URL is set only for web-page shares.
        params.setUrl(mResources.getUrl());
        params.setImageUrl(mResources.getImageUrl());
        share(params);
    }

    private void share(Platform.ShareParams params) {
        // The listener is attached right before each share, so that this call's outcome reaches
        // mListener.
        mPlatform.setPlatformActionListener(mListener);
        mPlatform.share(params);
    }
}
