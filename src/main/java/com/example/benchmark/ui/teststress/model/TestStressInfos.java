/*
 * Collects one stress run's samples in a list guarded by the object's lock, so add, clear and
 * toJson never see it half changed; toJson writes the samples in the order they were added.
 */
package com.example.benchmark.ui.teststress.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The samples of one stress run, added from the run's two threads; stored as a JSON array.
 */
public class TestStressInfos {
    private final List<TestStressInfo> infos = new ArrayList<>();

    public synchronized void add(TestStressInfo info) {
        infos.add(info);
    }

    public synchronized void clear() {
        infos.clear();
    }

    public synchronized String toJson() {
        StringBuilder json = new StringBuilder("[");
        for (TestStressInfo info : infos) {
            // A comma goes before every item but the first, because the builder is longer than "["
            // only once an item is written: no samples give "[]", and two give "[a,b]".
            json.append(json.length() > 1 ? "," : "").append(info.toJsonString());
        }
        return json.append("]").toString();
    }
}
