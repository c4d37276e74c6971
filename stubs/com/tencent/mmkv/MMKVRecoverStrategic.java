// Stand-in for MMKV's MMKVRecoverStrategic: a damaged file is always discarded.
package com.tencent.mmkv;

public enum MMKVRecoverStrategic { OnErrorDiscard }
