/*
 * Each factory builds its buffers and helpers once and returns a Workload whose round repeats the
 * same fixed job and reports its units. BenchmarkTests can therefore turn rounds per second into a
 * rate. Rounds that check their own results throw when the check fails, which makes run score the
 * test 0. Every factory call creates fresh state, so rateOnAllCores can give each thread its own
 * copy.
 */
package com.example.utils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.support.BoardScorer;
import app.support.CpuBenchmark;

/**
 * The processor tests' work, one round at a time; each round returns the units of work it did.
 */
final class CpuWorkloads {
    /** Results land here so that no round's work can be optimised away. */
    static volatile long sink;

    private CpuWorkloads() {
    }

    /** Test 3 (and 10 on every core): CpuBenchmark's floating-point kernels; units are kernel passes. */
    static BenchmarkTests.Workload floatingPoint() {
        CpuBenchmark kernels = new CpuBenchmark();
        // Each round therefore counts 10 × 10 = 100 passes.
        kernels.setMultiplier(10);
        kernels.setRepeatCount(10);
        return () -> {
            kernels.runBenchmark();
            // angleV is folded into sink so that the kernels' output is used.
            sink += (long) (kernels.angleV * 1000);
            return (long) kernels.getMultiplier() * kernels.getRepeatCount();
        };
    }

    /** Test 4: sieve of Eratosthenes below 2^20; units are numbers sieved. The count of primes there is 82025. */
    static BenchmarkTests.Workload integer() {
        byte[] composite = new byte[1 << 20];
        return () -> {
            // The buffer is reused across rounds, so it must be cleared each time.
            Arrays.fill(composite, (byte) 0);
            int primes = 0;
            for (int i = 2; i < composite.length; i++) {
                if (composite[i] == 0) {
                    primes++;
                    // j is a long because i * i overflows an int once i passes 46340: 46341² is
                    // 2,147,488,281, which is above Integer.MAX_VALUE.
                    for (long j = (long) i * i; j < composite.length; j += i) {
                        composite[(int) j] = 1;
                    }
                }
            }
            // A wrong count throws, so a device that computes wrongly scores 0 instead of getting
            // credit for a fast wrong result.
            if (primes != 82025) {
                throw new IllegalStateException("sieve counted " + primes);
            }
            return composite.length;
        };
    }

    /** Test 5: a game of five-in-a-row that BoardScorer plays against itself; units are moves chosen. */
    static BenchmarkTests.Workload gomoku() {
        return () -> {
            // BoardScorer is used through static members, so rounds on different threads take
            // turns here.
            synchronized (BoardScorer.class) {
                int size = BoardScorer.size;
                String[][] board = new String[size][size];
                // X opens in the centre and O moves next, so moves starts at 1.
                board[size / 2][size / 2] = "X";
                String mover = "O";
                int moves = 1;
                // The game stops when the board is full, when the scorer returns an occupied cell,
                // or after a win. On a board of size 15, at most 225 stones are counted.
                while (moves < size * size) {
                    int[] move = BoardScorer.findBestMove(board, mover);
                    if (board[move[0]][move[1]] != null) {
                        break;
                    }
                    board[move[0]][move[1]] = mover;
                    moves++;
                    if (BoardScorer.isWinningMove(board, mover)) {
                        break;
                    }
                    mover = "X".equals(mover) ? "O" : "X";
                }
                return moves;
            }
        };
    }

    /** Test 7: deflate and inflate the data benchmarkInit loaded, checking the round trip; units are bytes. */
    static BenchmarkTests.Workload compression(byte[] corpus) {
        // There is room for output a tenth larger than the input plus 64 bytes; data that deflates
        // to more than that throws.
        byte[] packed = new byte[corpus.length + corpus.length / 10 + 64];
        byte[] unpacked = new byte[corpus.length];
        return () -> {
            // A new Deflater and Inflater are made every round and each is ended to release its
            // native memory, so no state carries between rounds.
            Deflater deflater = new Deflater();
            deflater.setInput(corpus);
            deflater.finish();
            int packedLength = deflater.deflate(packed);
            boolean whole = deflater.finished();
            deflater.end();
            if (!whole) {
                throw new IllegalStateException("deflate output overflows");
            }
            Inflater inflater = new Inflater();
            inflater.setInput(packed, 0, packedLength);
            int length;
            try {
                length = inflater.inflate(unpacked);
            } catch (DataFormatException e) {
                throw new IllegalStateException(e);
            } finally {
                inflater.end();
            }
            if (length != corpus.length || !Arrays.equals(corpus, unpacked)) {
                throw new IllegalStateException("inflated data differs");
            }
            // The units count the input once, even though it is both deflated and inflated.
            return corpus.length;
        };
    }

    /** Test 8 (and 11 on every core): a Chinese-chess game-tree search; units are nodes visited. */
    static BenchmarkTests.Workload xiangqi() {
        XiangqiSearch search = new XiangqiSearch();
        return () -> {
            sink += search.run();
            return search.nodes;
        };
    }

    /**
     * Test 9: rigid-body physics, 64 balls falling in a box, bouncing off the walls and off each other (every pair
     * is tested each step); units are pair tests.
     */
    static BenchmarkTests.Workload physics() {
        int n = 64;
        int steps = 100;
        double radius = 0.5;
        double dt = 0.01;
        double[] x = new double[n];
        double[] y = new double[n];
        double[] vx = new double[n];
        double[] vy = new double[n];
        return () -> {
            // Positions are reset every round so that each round simulates the same fall: an 8 × 8
            // grid, 1.5 apart from (1, 1), with x speeds of -1, 0 or 1.
            for (int i = 0; i < n; i++) {
                x[i] = 1 + (i % 8) * 1.5;
                y[i] = 1 + (i / 8) * 1.5;
                vx[i] = (i % 3) - 1;
                vy[i] = 0;
            }
            for (int s = 0; s < steps; s++) {
                for (int i = 0; i < n; i++) {
                    vy[i] -= 9.81 * dt;
                    x[i] += vx[i] * dt;
                    y[i] += vy[i] * dt;
                    // The box spans 0 to 13 in x, with a floor at the radius and no ceiling. The
                    // walls reflect the x speed and clamp the position, and the floor keeps 90% of
                    // the y speed.
                    if (x[i] < radius || x[i] > 13 - radius) {
                        vx[i] = -vx[i];
                        x[i] = Math.max(radius, Math.min(13 - radius, x[i]));
                    }
                    if (y[i] < radius) {
                        vy[i] = -vy[i] * 0.9;
                        y[i] = radius;
                    }
                }
                for (int i = 0; i < n; i++) {
                    for (int j = i + 1; j < n; j++) {
                        double dx = x[j] - x[i];
                        double dy = y[j] - y[i];
                        double d2 = dx * dx + dy * dy;
                        // Overlap means the centres are closer than 2r, so d2 < 1 here; d2 > 0
                        // avoids dividing by zero for balls at the same spot.
                        if (d2 < 4 * radius * radius && d2 > 0) {
                            // equal masses: exchange the velocity components along the line between the centres
                            double d = Math.sqrt(d2);
                            double nx = dx / d;
                            double ny = dy / d;
                            double along = (vx[i] - vx[j]) * nx + (vy[i] - vy[j]) * ny;
                            // along > 0 means i is moving toward j along the normal, so pairs
                            // already separating are left alone.
                            if (along > 0) {
                                vx[i] -= along * nx;
                                vy[i] -= along * ny;
                                vx[j] += along * nx;
                                vy[j] += along * ny;
                            }
                        }
                    }
                }
            }
            sink += (long) (y[0] * 1000);
            // 100 steps × 64 × 63 / 2 pairs gives 201,600 units per round.
            return (long) steps * n * (n - 1) / 2;
        };
    }

    /** Test 6: SHA-256 of a buffer and an AES-CTR encrypt and decrypt of it, checking the round trip; units are bytes. */
    static BenchmarkTests.Workload security() throws Exception {
        // The seed is fixed, so the data, key and IV are the same on every run and every device.
        Random random = new Random(6L);
        byte[] data = new byte[1 << 18];
        byte[] keyBytes = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(data);
        random.nextBytes(keyBytes);
        random.nextBytes(iv);
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        return () -> {
            sink += sha.digest(data)[0];
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(data);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            if (!Arrays.equals(data, cipher.doFinal(sealed))) {
                throw new IllegalStateException("decrypted data differs");
            }
            // Hashing, encrypting and decrypting each pass over the 262,144 bytes, giving 786,432
            // units per round.
            return 3L * data.length;
        };
    }
}
