package com.obvanix.pd.common;

public class TimerConfig { // SKELETON
    public static long getSubmitInterval() { return 3000L; }
}
