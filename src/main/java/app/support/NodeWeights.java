/*
 * Maps a piece type to its weight; every type other than CANNON weighs 0.
 */
package app.support;

/**
 * Material weight of a piece type, for ranking moves: take the heaviest victim with the lightest attacker first.
 */
public final class NodeWeights {
    private NodeWeights() {
    }

    public static int weightOf(int type) {
        return type == NodeTypes.CANNON ? Cannon.value : 0;
    }
}
