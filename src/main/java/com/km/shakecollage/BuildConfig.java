package com.km.shakecollage;

public final class BuildConfig {

	public static final boolean DEBUG = false;

}
