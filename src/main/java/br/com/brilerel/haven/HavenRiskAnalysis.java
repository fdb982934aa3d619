/*
 * Scores the device from a fixed series of environment, integrity, debugger and permission checks,
 * and reports the total through at most one RiskAnalysis callback per call. Each check that passes
 * adds to riskScore. Several checks add one of two amounts, chosen by the parity of two static
 * counters that every call and every instance shares and advances. The final score is bucketed: 0
 * is no risk, 1 to 10 low, 11 to 100 medium, and above 100 high.
 */
package br.com.brilerel.haven;

import LanleRex.DebugDetector;
import LanleRex.IntegrityChecks;
import LanleRex.PermissionChecker;
import LanleRex.SecurityChecks;

import android.content.Context;

public class HavenRiskAnalysis {
    /**
     * Passed to the context and permission checks; the constructor sets it once.
     */
    Context context;

    // Call counters; the parity of their sums selects the score step applied for each check.
    private static int lastResult = 1;
    private static int seedValue = 0;


    /**
     * Receives the outcome; analyze calls one of these methods once the score is complete.
     */
    public interface RiskAnalysis {
        void noRisk();
        void lowRisk();
        void mediumRisk();
        void highRisk();
    }

    public HavenRiskAnalysis(Context context) {
        this.context = context;
    }

    public void analyze(RiskAnalysis riskAnalysis) {
        int riskScore;

        // Worked trace: with seedValue 0 on a first call, step is 103 and lastResult is 103. If
        // checkContext passes, step becomes 106, which is even, so the score starts at 1, and
        // seedValue ends as (103 + 99) % 128 = 74.
        int step = seedValue + 103;
        lastResult = step % 128;

        if(SecurityChecks.checkContext(context)) {
            int previous = lastResult;
            step = previous + 3;
            seedValue = step % 128;
            if (step % 2 != 0) {
                riskScore = 91;
            } else {
                riskScore = 1;
            }
            // Overwrites the seed stored just above, so later checks see a value derived from
            // previous rather than from step.
            seedValue = (previous + 99) % 128;
        } else {
            // A failed context check contributes nothing, so a device that passes no check ends at
            // 0.
            riskScore = 0;
        }

        if(IntegrityChecks.verifyIntegrity()) {
            step = seedValue + 85;
            lastResult = step % 128;
            if (step % 2 == 0) {
                riskScore += 93;
            } else {
                riskScore += 1;
            }
        }

        if(DebugDetector.isDebuggerAttached()) {
            step = seedValue + 111;
            lastResult = step % 128;
            if (step % 2 == 0) {
                riskScore += 37;
            } else {
                riskScore += 1;
            }
        }

        if (PermissionChecker.hasCoreLocationAccess(context)) {
            int previous = lastResult;
            step = previous + 77;
            seedValue = step % 128;
            if (step % 2 != 0) {
                riskScore += 28;
            } else {
                riskScore += 10;
            }
            seedValue = (previous + 109) % 128;
        }

        if (PermissionChecker.hasStoragePermissions(context)) {
            seedValue = (lastResult + 63) % 128;
            // Storage access adds 50 whatever the counters hold, so on its own it lands in the
            // medium band.
            riskScore += 50;
        }

        if(PermissionChecker.isDeviceReady()) {
            step = seedValue + 5;
            lastResult = step % 128;
            if (step % 2 == 0) {
                riskScore += 68;
            } else {
                riskScore += 50;
            }
        }

        if (PermissionChecker.hasPhoneStatePermissions(context)) {
            step = seedValue + 55;
            lastResult = step % 128;
            if (step % 2 == 0) {
                riskScore += 124;
            } else {
                riskScore += 50;
            }
        }

        // flagged ends up true if either checkState or runCheck reports true.
        boolean flagged = SecurityChecks.checkState();
        if (!flagged) {
            step = seedValue + 19;
            lastResult = step % 128;
            if (step % 2 == 0) {
                SecurityChecks.runCheck();
                throw new NullPointerException();
            }
            flagged = SecurityChecks.runCheck();
        }
        if(flagged) {
            // 500 alone is past the high-risk threshold of 100, so a flagged state always reports
            // high risk.
            riskScore += 500;
            seedValue = (lastResult + 27) % 128;
        }

        // Every step only adds, so the score is never negative and these branches cover every
        // value.
        if(riskScore == 0) {
            lastResult = (seedValue + 95) % 128;
            riskAnalysis.noRisk();
            seedValue = (lastResult + 43) % 128;
        } else if(riskScore > 10) {
            if(riskScore <= 100) {
                seedValue = (lastResult + 105) % 128;
                riskAnalysis.mediumRisk();
                lastResult = (seedValue + 81) % 128;
            } else {
                riskAnalysis.highRisk();
                lastResult = (seedValue + 27) % 128;
            }
        } else {
            lastResult = (seedValue + 23) % 128;
            riskAnalysis.lowRisk();
            seedValue = (lastResult + 125) % 128;
        }

        step = seedValue + 13;
        lastResult = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Advances the shared counters before delegating to Object.clone.
        int step = seedValue + 39;
        lastResult = step % 128;
        Object copy = super.clone();
        if (step % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        lastResult = (seedValue + 123) % 128;
        return copy;
    }
}
