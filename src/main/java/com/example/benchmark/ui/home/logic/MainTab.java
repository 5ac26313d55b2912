/*
 * Plain constants without fields; NONE is declared first, so its ordinal is 0.
 */
package com.example.benchmark.ui.home.logic;

/**
 * The bottom tabs of ActivityMain, kept as each tab's tag and passed as the open_page extra;
 * NONE opens no tab.
 */
public enum MainTab {
    NONE, HOME, RANKING, PICK, NEWS, ME
}
