package com.obvanix.pd.common;

/**
 * How long a submit button stays blocked after a tap.
 */
public class TimerConfig {
    public static long getSubmitInterval() { return 3000L; }
}
