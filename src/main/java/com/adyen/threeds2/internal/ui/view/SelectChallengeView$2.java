/*
 * Maps each ChallengeType ordinal to a case number for the switch in SelectChallengeView:
 * SINGLE_SELECT gives 1, MULTI_SELECT gives 2, and every other type keeps the default 0.
 */
package com.adyen.threeds2.internal.ui.view;

import com.adyen.threeds2.internal.api.challenge.model.type.ChallengeType;

final class SelectChallengeView$2 {
    static final int[] $SwitchMap$com$adyen$threeds2$internal$api$challenge$model$type$ChallengeType = new int[ChallengeType.values().length];

    static
    {
        // Each slot is guarded on its own, so a missing constant leaves only that slot at 0.
        try {
            $SwitchMap$com$adyen$threeds2$internal$api$challenge$model$type$ChallengeType[ChallengeType.SINGLE_SELECT.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {

        }
        try {
            $SwitchMap$com$adyen$threeds2$internal$api$challenge$model$type$ChallengeType[ChallengeType.MULTI_SELECT.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {

        }
    }
}
