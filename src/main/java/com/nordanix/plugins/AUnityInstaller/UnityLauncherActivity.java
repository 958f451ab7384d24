package com.nordanix.plugins.AUnityInstaller;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity launcher activity that game activities such as GlucnWrapperActivity extend.
 */
public class UnityLauncherActivity extends UnityPlayerActivity
{
}
