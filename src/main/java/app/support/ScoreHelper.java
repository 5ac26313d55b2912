/*
 * Builds the comparison rows from the score categories. Each category that has children becomes a
 * parent row holding this device's category score and the other device's total, with one sub row
 * per child score. Categories without children are left out.
 */
package app.support;

import android.content.Context;

import com.example.benchmark.ui.rank.model.DeviceScoreDetails;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the score comparison: one per test group of the result screen (CPU, GPU, MEM, UX) with a sub row
 * per score, this device's score on the left and the other device's on the right.
 */
public final class ScoreHelper {
    private ScoreHelper() {
    }

    public static List<AbstractFlexibleItem> getCompareItems(Context context, DeviceScoreDetails other) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (ScoreListRepository.ScoreItem category : ScoreListRepository.getScoreCategories(context)) {
            if (category.getChildren().isEmpty()) {
                continue; // the total, shown above the list
            }
            ScoreCompareAdapter.ScoreCompareItem item = new ScoreCompareAdapter.ScoreCompareItem(category.getId(),
                    category.getNameRes(), category.getScore(), 0);
            for (ScoreListRepository.ScoreItem child : category.getChildren()) {
                // Example: if the other device scores 100 and 250 on the two children, the row's
                // right score is 350.
                item.rightScore += other.getScoreAt(child.getId());
                item.addSubItem(new ScoreCompareAdapter.ScoreCompareSubItem(child.getId(), child.getNameRes(),
                        child.getScore(), other.getScoreAt(child.getId())));
            }
            items.add(item);
        }
        return items;
    }
}
