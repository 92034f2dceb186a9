/*
 * Mutable holder grouping a fighter's side, state and match phase, all set by the constructor and
 * publicly writable.
 */
package com.belnetix.model;

import com.belnetix.fight.FighterState;
import com.belnetix.fight.MatchPhase;
import com.belnetix.fight.Side;

public class SceneData {
    public Side side;
    public FighterState state;
    public MatchPhase phase;

    public SceneData(Side side, FighterState state, MatchPhase phase) {
        this.side = side;
        this.state = state;
        this.phase = phase;
    }
}
