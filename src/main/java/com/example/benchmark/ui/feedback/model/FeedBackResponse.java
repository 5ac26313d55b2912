/*
 * getValue and setValue pass the single number through unchecked, so a negative value is kept as
 * given.
 */
package com.example.benchmark.ui.feedback.model;

/**
 * The feedback server's answer: the number it gives a stored message, 0 while none was stored.
 */
public class FeedBackResponse {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
