package com.telladex.lite.pfsrd;

public final class BuildConfig {
	   public final static boolean DEBUG = false;
}
