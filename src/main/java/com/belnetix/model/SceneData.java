package com.belnetix.model;

import com.belnetix.fight.FighterState2;
import com.belnetix.fight.MatchPhase;
import com.belnetix.fight.Side;

public class SceneData {
    public Side info;
    public FighterState2 style;
    public MatchPhase theme;

    /**
     * Stores the three references as given, with no null checks.
     */
    public SceneData(Side info, FighterState2 style, MatchPhase theme) {
        this.info = info;
        this.style = style;
        this.theme = theme;
    }
}
