/*
 * Both ints read 0 until filled and only getters are offered; a status other than 1 means the rank
 * carries nothing.
 */
package com.example.benchmark.ui.rank.model;

/**
 * The top-list answer of the ranking server: status 1 when it holds data, and this device's place among the
 * devices ranked by score (1 is best, 0 when the request carried no score).
 */
public class RankResponse {
    private int status;
    private int rank;

    public int getStatus() {
        return status;
    }

    public int getRank() {
        return rank;
    }
}
