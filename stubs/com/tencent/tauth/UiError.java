package com.tencent.tauth;

/**
 * Stand-in for Tencent's QQ SDK UiError: why a QQ sign-in failed. The stand-in sign-in either completes or is
 * cancelled, so it makes none.
 */
public class UiError {
}
