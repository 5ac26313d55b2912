/*
 * Times a fixed series of numeric loops: floating-point vector mixing, integer branching and
 * permutation, array copies, and chains of trig, square root, log and exp calls. The caller sets
 * multiplier, which scales each loop's iteration count, and repeatCount, the number of full
 * passes. runBenchmark then runs every pass between timer start and stop and returns the elapsed
 * reading. All working values live in fields, so one instance can run only one benchmark at a
 * time.
 */
package app.support;

public class CpuBenchmark {

    public final double decayFactor = 0.4999750000000000;
    public final double growthFactor = 0.50025;
    public final double divisor = 2.0;
    /**
     * repeatCount and multiplier start at 0, so runBenchmark runs no passes until a setter or
     * addRepeatCount has been called.
     */
    public int repeatCount;
    public int multiplier;
    public double stateR;
    public double stateS;
    public double stateT;
    public double stateU;
    public double angleW;
    public double angleV;
    public double[] vector;
    public double[] accumulator;
    public int loopIndex;
    public int phaseCount;
    public int mixCount;
    public int innerCount;
    public int zeroCount;
    public int runIndex;
    public int phaseA;
    public int phaseB;
    public int phaseC;
    public int permCount;
    public int atanCount;
    public int halfCount;
    public int swapCount;
    public int fibCount;
    public int rootCount;
    public long startNanos;
    public long endNanos;
    public NanoTimer timer = null;

    public CpuBenchmark() {
        // vector holds the four mixing components and is also indexed by the integer tests;
        // accumulator is the one-slot output of computeHalfStep.
        this.vector = new double[4];
        this.accumulator = new double[1];
        this.timer = new NanoTimer();
    }

    /**
     * The slots are copied in sequence, so the third copy reads a slot that has already been
     * overwritten. With indices 0, 1, 2 and values 1, 2, 3, the first call gives 2, 3, 2, and
     * later calls alternate between 3, 2, 3 and 2, 3, 2.
     */
    private void swapVectorSlots() {
        this.vector[this.phaseA] = this.vector[this.phaseB];
        this.vector[this.phaseB] = this.vector[this.phaseC];
        this.vector[this.phaseC] = this.vector[this.phaseA];
    }

    /**
     * Writes its result through the array, not as a return value. The arguments are never changed,
     * so the same inputs store the same value each time: for 1.0 and 1.0 it stores about
     * 0.9999375.
     */
    private void computeHalfStep(double angleW, double angleV, double[] accumulator) {
        double temp1 = (angleW + angleV) * 0.4999750000000000;
        double temp2 = (angleV + temp1) * 0.4999750000000000;
        accumulator[0] = (temp1 + temp2) / 2.0;
    }

    /**
     * Six in-place passes; each component reads the components already updated earlier in the same
     * pass.
     */
    private void mixVector(double[] vector) {
        int i = 0;
        do {
            vector[0] = (vector[0] + vector[1] + vector[2] - vector[3]) * 0.4999750000000000;
            vector[1] = (vector[0] + vector[1] - vector[2] + vector[3]) * 0.4999750000000000;
            vector[2] = (vector[0] - vector[1] + vector[2] + vector[3]) * 0.4999750000000000;
            // Unlike the other components, and unlike Test 2, the last component is divided by 2.0
            // rather than scaled by the constant.
            vector[3] = (-vector[0] + vector[1] + vector[2] + vector[3]) / 2.0;
            i++;
        } while (i < 6);
    }

    public double runBenchmark() {
        // Ten sub-tests, each with its own iteration count scaled by the multiplier
        // Test 1: 0 iters, Test 2: 12, Test 3: 14, Test 4: 345,
        // Test 5: 210, Test 6: 32, Test 7: 899, Test 8: 616, Test 9: 0, Test 10: 93
        zeroCount = 0 * multiplier;
        // Counts are int products, so with multiplier 10 Test 7 runs 8990 iterations per pass; a
        // multiplier above 2,388,748 overflows the largest count.
        innerCount = 12 * multiplier;
        mixCount = 14 * multiplier;
        phaseCount = 345 * multiplier;
        permCount = 210 * multiplier;
        atanCount = 32 * multiplier;
        halfCount = 899 * multiplier;
        swapCount = 616 * multiplier;
        fibCount = 0 * multiplier;
        rootCount = 93 * multiplier;
        // Zeroed here, so the returned value equals the timer's elapsed reading and any earlier
        // setStartNanos value is overwritten.
        startNanos = 0;
        timer.reset();
        timer.start();

        // Each test resets its starting values inside the pass, so every pass repeats the same
        // computation.
        for (runIndex = 1; runIndex <= repeatCount; ++runIndex) {
            // Test 1: scalar mixing
            stateR = 1.0;
            stateU = -1.0;
            stateT = -1.0;
            stateS = -1.0;
            loopIndex = 1;
            while (loopIndex <= zeroCount) {

                double r = stateR;
                double s = stateS;
                double t = stateT;
                double u = stateU;
                stateR = (r + s + t - u) * 0.4999750000000000;
                stateS = (stateR + s - t + u) * 0.4999750000000000;
                stateT = (stateR - stateS + t + u) * 0.4999750000000000;
                stateU = (-stateR + stateS + stateT + u) * 0.4999750000000000;
                loopIndex++;
            }

            // Test 2: 4-component vector mixing
            vector[0] = 1.0;
            vector[3] = vector[2] = vector[1] = -1.0;
            loopIndex = 1;
            // v0 to v3 keep the old values, but each later line also reads components already
            // updated above it.
            while (loopIndex <= innerCount) {
                double v0 = vector[0];
                double v1 = vector[1];
                double v2 = vector[2];
                double v3 = vector[3];
                vector[0] = (v0 + v1 + v2 - v3) * 0.4999750000000000;
                vector[1] = (vector[0] + v1 - v2 + v3) * 0.4999750000000000;
                vector[2] = (vector[0] - vector[1] + v2 + v3) * 0.4999750000000000;
                vector[3] = (-vector[0] + vector[1] + vector[2] + v3) * 0.4999750000000000;
                loopIndex++;
            }

            // Test 3: 6 iterations of mix each with divisor
            loopIndex = 1;
            while (loopIndex <= mixCount) {
                mixVector(vector);
                loopIndex++;
            }

            // Test 4: conditional counter
            phaseA = 1;
            loopIndex = 1;
            // phaseA ends as 0 after odd iterations and 1 after even ones: from 1 it goes to 2,
            // then 1, then 0; from 0 it goes to 3, then 0, then 1.
            while (loopIndex <= phaseCount) {
                if (phaseA == 1) {
                    phaseA = 2;
                } else {
                    phaseA = 3;
                }
                if (phaseA > 2) {
                    phaseA = 0;
                } else {
                    phaseA = 1;
                }
                if (phaseA < 1) {
                    phaseA = 1;
                } else {
                    phaseA = 0;
                }
                loopIndex++;
            }

            // Test 5: permutation with array updates
            phaseA = 1;
            phaseB = 2;
            phaseC = 3;
            loopIndex = 1;
            // Starting from 1, 2, 3 the products give tempA 1, tempB 2 and tempC 3, so the phases
            // never change and each iteration writes 6 to vector[1] and vector[0]. The array
            // indices stay in range only because of this fixed point.
            while (loopIndex <= permCount) {
                int tempA = phaseA * (phaseB - phaseA) * (phaseC - phaseB);
                phaseA = tempA;
                int tempB = phaseC * phaseB - (phaseC - tempA) * phaseB;
                phaseB = tempB;
                int tempC = (phaseC - tempB) * (tempB + tempA);
                phaseC = tempC;
                vector[tempC - 2] = tempA + tempB + tempC;
                vector[tempB - 2] = tempA * tempB * tempC;
                loopIndex++;
            }

            // Test 6: atan/cos transcendental
            angleW = 0.5;
            angleV = 0.5;
            loopIndex = 1;
            // angleV updates first and angleW reads the new angleV, so the two statements must
            // keep this order to produce the same sequence.
            while (loopIndex <= atanCount) {
                angleV = Math.atan(Math.sin(angleV) * 2.0 * Math.cos(angleV)
                        / (Math.cos(angleV + angleW) + Math.cos(angleV - angleW) - 1.0))
                        * 0.4999750000000000;
                angleW = Math.atan(Math.sin(angleW) * 2.0 * Math.cos(angleW)
                        / (Math.cos(angleV + angleW) + Math.cos(angleV - angleW) - 1.0))
                        * 0.4999750000000000;
                loopIndex++;
            }

            // Test 7: sub-routine computing half-steps
            accumulator[0] = 1.0;
            angleW = 1.0;
            angleV = 1.0;
            loopIndex = 1;
            // angleV and angleW are not changed inside this loop, so every call repeats the same
            // computation.
            while (loopIndex <= halfCount) {
                computeHalfStep(angleV, angleW, accumulator);
                loopIndex++;
            }

            // Test 8: vector swap patterns 
            phaseA = 0;
            phaseB = 1;
            phaseC = 2;
            vector[0] = 1.0;
            vector[1] = 2.0;
            vector[2] = 3.0;
            loopIndex = 1;
            while (loopIndex <= swapCount) {
                swapVectorSlots();
                loopIndex++;
            }

            // Test 9: integer add/subtract sequence
            phaseA = 2;
            phaseB = 3;
            loopIndex = 1;
            while (loopIndex <= fibCount) {
                int tempA = phaseA + phaseB;
                phaseA = tempA;
                int tempB = phaseB + tempA;
                phaseB = tempB;
                int tempC = tempB - tempA;
                phaseA = tempC;
                phaseB = tempB - tempC - tempC;
                loopIndex++;
            }
            
            // Test 10: sqrt/log/exp transcendental
            angleV = 0.75;
            loopIndex = 1;
            // Dividing the log by growthFactor slightly more than doubles it and the square root
            // halves it back, so from 0.75 the value stays positive and drifts slowly toward 1,
            // which keeps log defined.
            while (loopIndex <= rootCount) {
                angleV = Math.sqrt(Math.exp(Math.log(angleV) / growthFactor));
                loopIndex++;
            }
        }

        // Only the passes between start and stop are timed; the count setup above is not.
        timer.stop();
        endNanos = timer.elapsed();
        return endNanos - startNanos;
    }

    /**
     * Adds to the pass count instead of replacing it.
     */
    public void addRepeatCount(int n) {
        repeatCount += n;
    }

    public long getStartNanos() {
        return startNanos;
    }
    
    public long getEndNanos() {
        return endNanos;
    }
    
    public int getMultiplier() {
        return multiplier;
    }
    
    public int getRepeatCount() {
        return repeatCount;
    }
    
    public void setStartNanos(long v) {
        startNanos = v;
    }
    
    public void setEndNanos(long v) {
        endNanos = v;
    }
    
    public void setMultiplier(int v) {
        multiplier = v;
    }
    
    public void setRepeatCount(int v) {
        repeatCount = v;
    }
}
