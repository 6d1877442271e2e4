package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's load or render error.
 */
public class CSJAdError {
}
