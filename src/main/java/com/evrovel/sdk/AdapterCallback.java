package com.evrovel.sdk;

/**
 * Implemented on the Unity side and handed to UnityInit.
 */
public interface AdapterCallback
{
    /** The plugin is ready: the init configuration as JSON text, or null without a valid init. */
    void OnReady(String config);
}
