// Stand-in for MMKV's MMKVLogLevel.
package com.tencent.mmkv;

public enum MMKVLogLevel { LevelDebug, LevelWarning }
