/*
 * Merges two lists, each expected to be sorted by comparator, into one new ArrayList in a single
 * pass, as an RxJava BiFunction. Each side keeps an iterator and one current value, and null
 * stands for "this side is exhausted", so a null element is read as the end of its list.
 */
package app.support;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import io.reactivex.functions.BiFunction;

public final class SortedListMerger<T> implements BiFunction<List<T>, List<T>, List<T>> {

	public final Comparator<? super T> comparator;

	public SortedListMerger(Comparator<? super T> comparator) {
		this.comparator = comparator;
	}

	@Override
	public List<T> apply(List<T> input1, List<T> input2) throws Exception {
		final int input1Size = input1.size();
		final int input2Size = input2.size();
		final int mergeSize = input1Size + input2Size;

		// Both inputs empty gives a fresh empty list instead of allocating and running the loop.
		if (mergeSize == 0) {
			return new ArrayList<>();
		}

		List<T> result = new ArrayList<>(mergeSize);

		Iterator<T> iterator1 = input1.iterator();
		Iterator<T> iterator2 = input2.iterator();
		T value1 = iterator1.hasNext() ? iterator1.next() : null;
		T value2 = iterator2.hasNext() ? iterator2.next() : null;

		while (value1 != null && value2 != null) {
			final int result_flag = comparator.compare(value1, value2);
			// Only a strictly smaller input1 value goes first, so ties take from input2. For
			// example, [1,3] and [1,2] give 1 from input2, then 1 from input1, then 2, then 3.
			if (result_flag < 0) {
				result.add(value1);
				value1 = iterator1.hasNext() ? iterator1.next() : null;
			} else { // result_flag >= 0
				result.add(value2);
				value2 = iterator2.hasNext() ? iterator2.next() : null;
			}
		}

		// The loop stops when one side runs out. The side still holding a value appends that value
		// and then its remaining elements in their existing order.
		if (value1 != null) {
			result.add(value1);
			while (iterator1.hasNext()) {
				value1 = iterator1.next();
				result.add(value1);
			}
		} else { // if value2 != null
			result.add(value2);
			while (iterator2.hasNext()) {
				value2 = iterator2.next();
				result.add(value2);
			}
		}

		return result;
	}
}
