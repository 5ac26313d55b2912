package app.support;

import java.lang.reflect.Array;

/**
 * Fixed-capacity buffer of nodes that can be ranked by priority.
 */
public final class PriorityNodeBuffer<T extends PriorityNodeBuffer.Node> {
	/** The number of items to keep in the buffer. */
	public static final int CAPACITY = 256;
	/** The array of items. */
	public final T[] nodes;
	/** The number of items in use. */
	public int size;
	
	/**
	 * Create a fix-capacity buffer with the specified item type.
	 * @param itemType the item type
	 */
	@SuppressWarnings("unchecked")
	public PriorityNodeBuffer(Class<T> itemType) {
		this.size = 0;
		// Every slot is filled up front. Only the first size entries are live, and slots are
		// reused, never reallocated.
		this.nodes = (T[]) Array.newInstance(itemType, CAPACITY);
		try {
			for (int i = 0; i < nodes.length; i++) {
				// itemType needs an accessible no-arg constructor, or construction fails with
				// IllegalStateException.
				nodes[i] = itemType.newInstance();
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
	/** Recompute the priorities. */
	public void recomputePriorities() {
		for (int i = 0; i < size; i++) {
			int key = nodes[i].key;
			// base priority from the key's primary part
			int p = 0;
			// Integer division, so a smaller weight gives a larger base. weightOf must never
			// return 0 here, or this throws ArithmeticException.
			p += 20000 / NodeWeights.weightOf(NodeTypes.resolve(KeyParts.primary(key)));
			
			// bonus from the secondary part when it is valid
			int hk = KeyParts.secondary(key);
			if (NodeTypes.isValid(hk)) {
				// For example, a primary weight of 50 and a valid secondary weight of 3 give
				// 20000/50 + 3*10 = 430.
				p += NodeWeights.weightOf(NodeTypes.resolve(hk)) * 10;
			}

			nodes[i].priority = p;
		}
	}
	/**
	 * Sort the buffer by priority in descending order.
	 * Ensure call recompute before.
	 */
	public void sortByPriority() {
		for (int i = 1; i < size; i++) {
			T cur = nodes[i];
			int j = i;
			// The strict < keeps nodes with equal priority in their current order, so the sort is
			// stable.
			while (j > 0 && nodes[j - 1].priority < cur.priority) {
				nodes[j] = nodes[j - 1];
				j--;
			}
			nodes[j] = cur;
		}
	}
	
	
	public static class Node {
		public int key = 857341949;
		public int priority = 100000 * 3;
	}
	
	public static final class NodeWithHistory extends Node {
		public final IntStack history = new IntStack();
	}
	public static final class IntStack {
		public final int[] values = new int[CAPACITY];
		public int count;
	}
}
